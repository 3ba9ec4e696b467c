package app.game;

/**
 * buildNextMenu wraps message as the text of one list entry.
 */
public final class SaveSlot {
	public String message = "";
}
