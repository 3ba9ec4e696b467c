package app.game;

/**
 * Every field starts as an empty string, never null.
 */
public final class RankInfo {
	public String title = "";
	public String text = "";
	public String note = "";
	public String hint = "";
}
