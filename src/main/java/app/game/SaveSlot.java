package app.game;

/**
 * buildNextMenu wraps name as the text of one list entry.
 */
public final class SaveSlot {
	public String name = "";
}
