package app.game;

/**
 * recordsForKey matches parentId; a record's leaderboardId is the key its children carry.
 */
public final class LevelInfo {
	public String title = "";
	public String type = "";
	public String parentId = "";
	public String leaderboardId = "";
}
