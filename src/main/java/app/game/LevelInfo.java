package app.game;

/**
 * recordsForKey matches province; a record's city is the key its children carry.
 */
public final class LevelInfo {
	public String label = "";
	public String subtitle = "";
	public String province = "";
	public String city = "";
}
