/*
 * Plain holder of four string fields, each defaulting to empty.
 */
package app.game;

public final class RankInfo {
	public String name = "";
	public String imageUrl = "";
	public String userCount = "";
	public String detailsUrl = "";
}
