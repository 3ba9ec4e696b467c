/*
 * Data holder for one player's leaderboard entry; buildRankMenu reads rank, userName, gameId and
 * score from it.
 */
package app.game;

public final class PlayerRecord{

	public String userId = null; //用户ID
	public String token = null; //游戏Token
	public String userName = ""; //用户名（昵称）
	public String province = ""; //省份ID
	public String city = ""; //城市ID
	public String avatarUrl; //用户头像Url
	public String signature = "开心"; //个性签名
	private String gameName = ""; //游戏名称
	public int score; //积分
	public int rank; //排名
	public String gameFeint = ""; //备用字段
	public String gameId = "";
	
	/**
	 * Debug text of the fields; the achievement and online values are always printed as 0 and
	 * false.
	 */
	public final String toString(){		
		return 	"User name "+userName
				+" province "+province+"  city "+city
				+" profilePictureUrl  "+this.avatarUrl
				+" sig "+this.signature
				+" gameName "+gameName
				+" achieve "+0
				+" score "+score
				+" rank "+rank
				+" online "+false
				+"  gameFeint "+this.gameFeint;
	}
	
}
