// A plain stand-in for the game-center server that GameCenter talks to. It keeps its state (users,
// nicknames, scores, movements) in memory only, and listens on 127.0.0.1 alone.
// Run: java stubs/server/center/CenterServer.java [port] [secret]   (defaults 18780, bw-secret-2026)
package center;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.IntFunction;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CenterServer implements HttpHandler {
    public static final int DEFAULT_PORT = 18780;
    public static final String DEFAULT_SECRET = "bw-secret-2026";
    private static final String OPS = "/cmgcenter/op/games/", IMAGES = "/cmgcenter/img/";
    // The region tree: leaderboardId, parent, type (0 nation, 1 province, 2 city), title.
    private static final String[][] REGIONS = {{"0", "-1", "0", "全国排行"},
            {"11", "-1", "1", "北京"}, {"1101", "11", "2", "北京市"},
            {"44", "-1", "1", "广东"}, {"4401", "44", "2", "广州"}, {"4403", "44", "2", "深圳"}};
    private static final String[] CITIES = {"1101", "4401", "4403"};
    // The game catalog: name, players of its own. The first is the bowling game itself.
    private static final String[][] GAMES = {{"保龄球", "1280"}, {"台球高手", "860"},
            {"极速飞车", "2315"}, {"五子棋", "574"}};
    // The response element of each op.
    private static final Map<String, String> TAGS = Map.of("auto_reg", "userResponse",
            "up_nick_name", "nickNameResponse", "leaderboards/", "scoreResponse",
            "leaderboards/high_scores", "highScoresResponse",
            "leaderboards/game_type_leaderboard_list", "gameLeaderboardListResponse",
            "game_movement", "movementResponse", "gameStore/recommended_game_list", "gameListResponse");
    private static volatile String secret = DEFAULT_SECRET;

    private static final class User {
        final String uid, city;
        String name, token;

        User(String uid, String city) {
            this.uid = uid;
            this.city = city;
            name = "玩家" + uid;
        }
    }

    private record Score(User user, int value, String appId, long order) {
    }

    private record Movement(String uid, String name, String message) {
    }

    private final HttpServer server; // its one dispatcher thread handles the requests in turn
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, Map<String, Score>> boards = new HashMap<>();
    private final List<Movement> movements = new ArrayList<>(); // newest first
    private long order;

    private CenterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server with empty state on 127.0.0.1:port (0 picks a free port). */
    public static CenterServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new CenterServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The signing secret, the same for every appId. */
    public static void setSecret(String newSecret) {
        secret = newSecret;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1)
            setSecret(args[1]);
        CenterServer center = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("游戏中心替身已启动: http://127.0.0.1:" + center.port() + "/cmgcenter");
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
        String outcome = "404";
        try {
            String[] parts = path.startsWith(OPS) ? path.substring(OPS.length()).split("/", 2) : new String[0];
            int image = path.matches(IMAGES + "\\d\\.png") ? path.charAt(IMAGES.length()) - '0' : 0;
            if (parts.length == 2 && TAGS.containsKey(parts[1])) {
                String tag = TAGS.get(parts[1]), signedPath = path.substring(path.indexOf("/op/"));
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><" + tag + ">"
                        + answer(ex, signedPath, parts[0], parts[1], query) + "</" + tag + "></response>";
                send(ex, "application/octet-stream", xml.getBytes(UTF_8));
                outcome = "status " + xml.substring(xml.indexOf("<status>") + 8, xml.indexOf("</status>"));
            } else if (image >= 1 && image <= GAMES.length) {
                send(ex, "image/png", icon(Color.getHSBColor(image / 5f, 0.7f, 0.8f)));
                outcome = "image";
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
            String uri = path + (query == null ? "" : "?" + query);
            System.out.println(ex.getRequestMethod() + " " + uri + " -> " + outcome);
        }
    }

    /** status, message and payload for an op; signedPath is the path without /cmgcenter. */
    private String answer(HttpExchange ex, String signedPath, String appId, String op, String query) {
        List<String> pairs = new ArrayList<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&"))
            pairs.add(URLDecoder.decode(pair, UTF_8));
        pairs.sort(Comparator.comparing(pair -> pair.split("=", 2)[0]));
        Map<String, String> p = new HashMap<>();
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String signature = sha1(signedPath + "+" + secret + "+GET+" + String.join("&", pairs) + secret + "&");
        if (!signature.equals(ex.getRequestHeaders().getFirst("X-OF-Signature")))
            return result(1001, "签名校验失败", "");
        if (op.equals("auto_reg"))
            return register(ex.getRequestHeaders().getFirst("UID"));
        // The catalog is public: the offline center asks for it without logging in.
        User user = tokens.get(ex.getRequestHeaders().getFirst("UB"));
        if (user == null && !op.equals("gameStore/recommended_game_list"))
            return result(1003, "登录已失效,请重新登录", "");
        switch (op) {
            case "up_nick_name": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty())
                    return result(1002, "昵称不能为空", "");
                movement(user, user.name + "将昵称改为" + name);
                user.name = name;
                return result(0, "昵称修改成功", "");
            }
            case "leaderboards/": {
                String board = p.get("leaderboard_id"), score = p.getOrDefault("score", "");
                if (region(board) == null)
                    return result(1004, "排行榜不存在", "");
                if (!score.matches("\\d{1,9}"))
                    return result(1002, "成绩格式错误", "");
                Map<String, Score> scores = boards.computeIfAbsent(board, k -> new HashMap<>());
                Score best = scores.get(user.uid);
                if (best == null || Integer.parseInt(score) > best.value())
                    scores.put(user.uid, best = new Score(user, Integer.parseInt(score), appId, order++));
                movement(user, user.name + "在保龄球中得到" + score + "分");
                int rank = ranked(board).indexOf(best) + 1;
                return result(0, "成绩" + score + "分上传成功,当前排名第" + rank + "名", "");
            }
            case "leaderboards/high_scores": {
                String type = p.get("leaderboard_type"), id = p.get("leaderboard_id");
                List<Score> list = ranked("0");
                list.removeIf(s -> "1".equals(type) && !region(s.user().city)[1].equals(id)
                        || "2".equals(type) && !s.user().city.equals(id));
                return result(0, "查询成功", page("highScores", list.size(), p, i -> "<highScore>"
                        + element("rank", i + 1) + element("name", list.get(i).user().name)
                        + element("score", list.get(i).value()) + element("completeDate", list.get(i).appId())
                        + "</highScore>"));
            }
            case "leaderboards/game_type_leaderboard_list": {
                StringBuilder list = new StringBuilder("<leaderboards>");
                for (String[] r : REGIONS)
                    list.append("<leaderboard leaderboardId=\"" + r[0] + "\" parent=\"" + r[1] + "\">"
                            + element("title", r[3]) + element("type", r[2]) + "</leaderboard>");
                return result(0, "查询成功", list.append("</leaderboards>").toString());
            }
            case "game_movement":
                return result(0, "查询成功", page("movements", movements.size(), p, i -> "<movement>"
                        + element("uid", movements.get(i).uid()) + element("name", movements.get(i).name())
                        + element("message", movements.get(i).message()) + "</movement>"));
            default: // gameStore/recommended_game_list
                return result(0, "查询成功", page("gameList", GAMES.length, p, i -> "<game>"
                        + element("productId", i == 0 ? appId : 9000 + i) + element("productName", GAMES[i][0])
                        + element("gameImgUrl", "http://center.example" + IMAGES + (i + 1) + ".png")
                        + element("userNum", Integer.parseInt(GAMES[i][1]) + (i == 0 ? users.size() : 0))
                        + element("gameDetailsUrl", "http://center.example/cmgcenter/game/" + (i + 1)) + "</game>"));
        }
    }

    /** Logs in the user named by uid, or a new one, with a fresh token. */
    private String register(String uid) {
        User user = users.get(uid);
        if (user == null) {
            user = new User(String.valueOf(10001 + users.size()), CITIES[users.size() % CITIES.length]);
            users.put(user.uid, user);
            movement(user, user.name + "加入了游戏中心");
        }
        tokens.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        String[] city = region(user.city);
        return result(0, "登录成功", "<user>" + element("uid", user.uid) + element("ub", user.token)
                + element("name", user.name) + element("province", region(city[1])[3]) + element("city", city[3])
                + "</user>");
    }

    private void movement(User user, String message) {
        movements.add(0, new Movement(user.uid, user.name, message));
    }

    /** The scores of a leaderboard, best first; equal scores in the order they were reached. */
    private List<Score> ranked(String board) {
        List<Score> list = new ArrayList<>(boards.getOrDefault(board, Map.of()).values());
        list.sort(Comparator.comparingInt(Score::value).reversed().thenComparingLong(Score::order));
        return list;
    }

    private static String[] region(String id) {
        for (String[] r : REGIONS)
            if (r[0].equals(id))
                return r;
        return null;
    }

    /** The page pageNo (clamped) of pageSize items, in a tag carrying pagecount and currentPage. */
    private static String page(String tag, int count, Map<String, String> p, IntFunction<String> item) {
        int size = number(p.get("pageSize"), 10), pages = Math.max(1, (count + size - 1) / size);
        int current = Math.min(number(p.get("pageNo"), 1), pages);
        StringBuilder b = new StringBuilder("<" + tag + " pagecount=\"" + pages + "\" currentPage=\"" + current + "\">");
        for (int i = (current - 1) * size; i < Math.min(count, current * size); i++)
            b.append(item.apply(i));
        return b.append("</" + tag + ">").toString();
    }

    /** A positive number, or the fallback. */
    private static int number(String text, int fallback) {
        return text != null && text.matches("0*[1-9]\\d{0,8}") ? Integer.parseInt(text) : fallback;
    }

    private static String result(int status, String message, String payload) {
        return element("status", status) + element("message", message) + payload;
    }

    private static String element(String name, Object text) {
        return "<" + name + ">" + String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 32x32 PNG: a square of the color. */
    private static byte[] icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
