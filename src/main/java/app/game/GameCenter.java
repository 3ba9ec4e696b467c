/*
 * Runs an online game center on top of a MIDlet. start or startOffline puts a GameThread canvas on
 * the display and attaches one GameCenter, whose starting state (99 online, 100 offline) makes
 * update() start a login or load thread. Each network method builds a path under the app id and
 * sends it through requestWithRetry and sendRequest, which sign the request and route it via the
 * gateway. The XML reply is then parsed by pull-parser helpers into PlayerRecord, RankInfo,
 * LevelInfo or SaveSlot objects. Static state ties these calls together: credentials, loginInfo,
 * page counters, the last-request memory and the busy flag.
 */
package app.game;

import com.emag.open.Session;

import engine.BaseCanvas;
import engine.GameThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Extends BaseCanvas so start can attach it to GameThread, and listens for choices only to handle
 * the nickname input screen.
 */
public final class GameCenter extends BaseCanvas implements ChoiceListener {
    /**
     * appKey goes out as the X-OF-Key header, encodeKey is used only inside sign, and appId is
     * placed in every request path; until setAppCredentials runs, paths carry the default id 0.
     */
    private static String appKey = "";
    private static String encodeKey = "";
    private static int appId = 0;
    /**
     * Sent as x-up-calling-line-id only when it is non-null and not empty.
     */
    private static String callingLineId = "";
    /**
     * Holds the result of the latest login attempt and is null after a failed one; its token and
     * userId are attached to each later request as the UB and UID headers.
     */
    public static PlayerRecord loginInfo;
    static GameThread gameThread;
    public static MIDlet midlet;
    /**
     * Captured just before the center takes over the display, so restoreDisplay can hand the
     * screen back.
     */
    private static Displayable previousDisplayable;
    /**
     * True from start until restoreDisplay; showToast does nothing while it is false.
     */
    public static boolean active = false;
    public static boolean hasSignal = false;

    /**
     * isGameList records which root tag loadLeaderboardTypes found, and singleMode is true after
     * start and false after startOffline.
     */
    public static boolean isGameList = true, singleMode = true, started = false;
    /**
     * update() waits for homeScreen (login path) or gameScreen (offline path) to become non-null;
     * they are assigned outside the code shown here.
     */
    GameMenuScreen homeScreen;
    GameScreen gameScreen;
    public static GameCenter instance;
    /**
     * Two slots: index 0 holds the main screen and index 1 the message box from showToast.
     * Painting runs from low to high index, so the message box is drawn on top, and input goes to
     * the highest visible slot.
     */
    public static Screen[] screens;
    /**
     * pulseStep runs 0 to 4 and picks the position and size of the busy square; pulseTick counts
     * busy paints so the step moves on every second paint.
     */
    private int pulseStep, pulseTick;
    /**
     * While set, update() skips screen updates and soft-key dispatch, and paintOverlay draws the
     * loading square.
     */
    private static boolean busy;
    /**
     * parseGameList resets both to 1 on each call, then takes their values from the pagecount and
     * currentPage attributes of a list element.
     */
    public static int pageCount = 1, currentPage = 1;
    /**
     * Memory of the last request sent, used by sendRequest to drop a repeat of it within
     * cacheTimeout milliseconds.
     */
    private static String lastUrl = "", lastData = "";
    private static long lastRequestTime = 0;
    private static long cacheTimeout = 1000;
    /**
     * Created on first use by getNickInput and reused afterwards; onChoice compares the event
     * source against it.
     */
    private static InputScreen nickInput;
    // The CMWAP gateway; the JAD attribute gc_gateway (host:port) overrides it when the center starts.
    static String gateway = "10.0.0.172:80";

    /**
     * Online entry point, called once per session. The order matters: the gateway override and
     * reset come first, and the current displayable is saved before setCurrent replaces it. The
     * constructor leaves nextState at 99, which sends update() down the login path, and
     * clearCaches drops lists left over from a previous session.
     */
    public static void start(MIDlet newMidlet) {
        readGateway(newMidlet);
        singleMode = true;
        reset();
        active = true;
        midlet = newMidlet;
        started = true;
        clearCaches();
        gameThread = new GameThread();
        instance = new GameCenter();
        new Thread(gameThread).start();
        GameThread.attach(instance);
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(gameThread);
    }

    /**
     * Offline entry point: the same setup as start, except that nextState is changed to 100 after
     * construction so update() runs the load path instead of login. The list caches are not
     * cleared here.
     */
    public static void startOffline(MIDlet newMidlet) {
        readGateway(newMidlet);
        singleMode = false;
        reset();
        active = true;
        midlet = newMidlet;
        started = true;
        gameThread = new GameThread();
        instance = new GameCenter();
        instance.nextState = 100;
        new Thread(gameThread).start();
        GameThread.attach(instance);
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(gameThread);
    }

    /**
     * Keeps the default gateway when the JAD has no gc_gateway attribute.
     */
    private static void readGateway(MIDlet newMidlet) {
        String value = newMidlet.getAppProperty("gc_gateway");
        if (value != null)
            gateway = value;
    }

    /**
     * Leaves the center. It needs a prior start, because it uses instance and midlet. It clears
     * active (so toasts stop), sets nextState to -1, puts back the displayable saved at start, and
     * raises GameThread.stopped.
     */
    public static void restoreDisplay() {
        active = false;
        instance.nextState = -1;
        Display.getDisplay(midlet).setCurrent(previousDisplayable);
        GameThread.stopped = true;
        clearCaches();
    }

    /**
     * Drops the cached rank and record lists and asks the VM to collect garbage.
     */
    private static void clearCaches() {
        GameMenuScreen.rankList = null;
        GameMenuScreen.allRecords = null;
        System.gc();
    }

    /**
     * Brings the inherited timing fields (timer, interval) and GameThread's static flags and
     * counters back to their start values, so a second start in the same MIDlet does not inherit
     * paused or stopped flags or old frame counts.
     */
    private static void reset() {
        gameThread = null;
        previousDisplayable = null;
        timer = 0;
        interval = 10;
        GameThread.paused = false;
        GameThread.stopped = false;
        GameThread.currentCanvas = null;
        GameThread.startTime = 0;
        GameThread.lastTime = 0;
        GameThread.frameIndex = 0;
    }

    /**
     * Each construction allocates a new screens array, so any screens from an earlier session are
     * dropped. Setting nextState to 99 selects the login state that update() handles.
     */
    public GameCenter() {
        GameCenter.instance = this;
        screens = new Screen[2];
        nextState = 99;
    }

    public static void showBusy() {
        busy = true;
    }

    public static void hideBusy() {
        busy = false;
    }

    /**
     * Must run before any request so the paths and signatures use the right id and keys. The
     * secret is logged only as a mask.
     */
    public static void setAppCredentials(int id, String key, String secret) {
        appId = id;
        appKey = key;
        encodeKey = secret;
        Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Utils.log((new StringBuffer()).append("ApplicationId:").append(id).toString());
        Utils.log((new StringBuffer()).append("Key:").append(key).toString());
        Utils.log("EncodeKey:***");
        Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * Stores the device key codes that GameThread treats as left and right soft keys.
     */
    public static void setSoftKeys(int leftKey, int rightKey) {
        GameThread.leftSoftKey = leftKey;
        GameThread.rightSoftKey = rightKey;
        Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Utils.log((new StringBuffer()).append("leftSoftKeyCode:").append(leftKey).toString());
        Utils.log((new StringBuffer()).append("rightSoftKeyCode:").append(rightKey).toString());
        Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * Tries to log in up to three times, waiting one second before the second and third tries, and
     * stops early once Session.isReady() reports true. loginInfo keeps the last attempt's result,
     * which may be null. For example, if the first try fails and the session is not ready, it
     * waits 1 s and tries again. sendRequest also calls back into this method whenever a reply
     * carries status 1003.
     */
    public static void login() {
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            loginInfo = fetchLoginInfo();
            if (Session.isReady()) {
                break;
            }
        }

        System.out.println(loginInfo);
    }

    /**
     * Calls auto_reg and returns the parsed user only when the reply's status is "0". Otherwise it
     * shows the server's message or a connection or maintenance text and returns null.
     */
    private static PlayerRecord fetchLoginInfo() {
        // Stays 0 until the server has answered.
        int responded = 0;
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/auto_reg").toString();
            byte[] response = requestWithRetry(path, null);
            // A null response leaves responded at 0; the next line then throws, and the catch
            // block shows the connection-failure text. Any failure after a reply arrived shows the
            // other text.
            responded = response == null ? 0 : 1;
            String text = new String(response, "UTF-8");
            Utils.log(text);
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            // parseUser reads from the start of the document until the first closing user or
            // highScore tag, so user fields anywhere before that point are picked up.
            XmlReader parser = new XmlReader(reader);
            PlayerRecord record = parseUser(parser);
            input.close();
            // Status is read from the raw text, not from the parser; a reply without a status tag
            // makes substring throw, which lands in the catch block below.
            String status = extractStatus(text);
            if (status.equals("0")) {
                return record;
            }
            showToast(extractMessage(text));
        } catch (Exception exception) {
            String message;
            if (responded == 0) {
                Utils.log("net bad....!!!!!!!!!!");
                message = "\u8FDE\u63A5\u5931\u8D25,\u8BF7\u4FEE\u6539\u7F51\u7EDC\u8BBE\u7F6E,\u91C7\u7528CMWAP\u8FDE\u63A5";
            } else {
                Utils.log("net ok....!!!!!!!!!!");
                message = "\u7CFB\u7EDF\u7EF4\u62A4\u4E2D,\u8BF7\u7A0D\u540E\u767B\u9646";
            }
            showToast(message);
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the raw name as a name=value pair; encodeParams URL-encodes it later in sendRequest.
     * The server's message is shown whatever the outcome, and the method returns true only for
     * status "0". Any exception, including a null response, gives false.
     */
    private static boolean updateNickName(String nickName) {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/up_nick_name").toString();
            String data = (new StringBuffer()).append("name=").append(nickName).toString();
            byte[] response = requestWithRetry(path, data);
            String text = new String(response, "UTF-8");
            Utils.log((new StringBuffer()).append("upNickName ").append(text).toString());
            String openTag = "<message>";
            int start = text.indexOf(openTag);
            String message = text.substring(start + openTag.length(), text.indexOf("</message>"));
            Utils.log((new StringBuffer()).append("+++message:").append(message).toString());
            showToast(message);
            String status = extractStatus(text);
            if (status.equals("0")) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a two-element array {code, text}: "0" with the server message on success, or "999"
     * with a fixed text when the status is not "0" or any step throws (a null response throws when
     * the String is built).
     */
    public static String[] uploadScore(int score, String leaderboardId) {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/leaderboards/").toString();
            String data = (new StringBuffer()).append("leaderboard_id=").append(leaderboardId).append("&score=").append(score).toString();
            byte[] response = requestWithRetry(path, data);
            String text = new String(response, "UTF-8");
            Utils.log((new StringBuffer()).append("uploadScore ").append(text).toString());
            String[] result;
            if (extractStatus(text).equals("0")) {
                result = (new String[]{"0", extractMessage(text)});
            } else {
                result = (new String[]{"999", "\u4E0A\u4F20\u6210\u7EE9\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5"});
            }
            Utils.log((new StringBuffer()).append("+++++++++=+++++").append(result[0]).append(result[1]).toString());
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return (new String[]{"999", "\u4E0A\u4F20\u6210\u7EE9\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5"});
    }

    /**
     * Requests one page of high scores (data_span fixed at 0). As a side effect, parseGameList
     * updates pageCount and currentPage. Any failure returns an empty Vector, never null.
     */
    public static Vector getHighScores(int pageNo, int pageSize) {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/leaderboards/high_scores").toString();
            String data = (new StringBuffer()).append("data_span=0&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
            byte[] response = requestWithRetry(path, data);
            String text = new String(response, "UTF-8");
            Utils.log((new StringBuffer()).append("highScoresTop10").append(text).toString());
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            return parseGameList(input);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new Vector();
    }

    /**
     * Same request as getHighScores with a leaderboard id and type added to the query, so it is
     * also signed over those extra pairs.
     */
    public static Vector getLeaderboardScores(String leaderboardId, String leaderboardType, int pageNo, int pageSize) {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/leaderboards/high_scores").toString();
            String data = (new StringBuffer()).append("data_span=0&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&leaderboard_id=").append(leaderboardId).append("&leaderboard_type=").append(leaderboardType).toString();
            byte[] response = requestWithRetry(path, data);
            String text = new String(response, "UTF-8");
            Utils.log((new StringBuffer()).append("highScoresTop10").append(text).toString());
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            return parseGameList(input);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new Vector();
    }

    /**
     * Returns the text between the first <message> and the first </message>. If the opening tag is
     * missing, indexOf gives -1 and the cut starts at index 8 (-1 + 9). If the closing tag is
     * missing, substring throws, and every caller catches that.
     */
    private static String extractMessage(String text) {
        String openTag = "<message>";
        int start = text.indexOf(openTag);
        return text.substring(start + openTag.length(), text.indexOf("</message>"));
    }

    /**
     * Same cut for status. For "<r><status>0</status>" the tag is found at 3, so the cut starts at
     * 11 (3 + 8) and ends at 12, where </status> begins, giving "0".
     */
    private static String extractStatus(String text) {
        String openTag = "<status>";
        int start = text.indexOf(openTag);
        return text.substring(start + openTag.length(), text.indexOf("</status>"));
    }

    /**
     * Fetches the leaderboard list and chooses a result by the root tag. Two next() calls must
     * land on that start tag. Any other event leaves the switch and the method returns without
     * storing anything, and an unexpected tag name throws. Every throwable is rethrown unchecked,
     * so callers see it even though none is declared.
     */
    public static void loadLeaderboardTypes() {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/leaderboards/game_type_leaderboard_list").toString();
            byte[] response = requestWithRetry(path, null);
            Utils.log((new StringBuffer()).append("getLeadBoardTypeList").append(new String(response, "UTF-8")).toString());
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            XmlReader parser = new XmlReader(reader);
            // The first parser is used only to look at the root tag; parseGameList below reads a
            // fresh stream over the same bytes from the start.
            parser.next();
            parser.next();
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("gameLeaderboardListResponse")) {
                        isGameList = true;
                        // The game-list branch stores records only; it neither clears busy nor
                        // touches GameMenuScreen's page fields.
                        GameMenuScreen.allRecords = parseGameList(new ByteArrayInputStream(response));
                        return;
                    }
                    if (parser.name().equals("leaderboardResponse")) {
                        isGameList = false;
                        busy = false;
                        // parseGameList must run before the next two lines, because it resets
                        // pageCount and currentPage and then fills them from the reply's
                        // attributes.
                        GameMenuScreen.rankList = parseGameList(new ByteArrayInputStream(response));
                        GameMenuScreen.totalCount = pageCount;
                        GameMenuScreen.currentPage = GameMenuScreen.lastCount = currentPage;
                        return;
                    }
                    throw new Exception();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Loads one page of activity entries; each movement element becomes a SaveSlot holding only
     * its message. An empty Vector comes back on any failure.
     */
    public static Vector getMovements(int pageNo, int pageSize) {
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/game_movement").toString();
            String data = (new StringBuffer()).append("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
            byte[] response = requestWithRetry(path, data);
            Utils.log((new StringBuffer()).append("getMovementList").append(new String(response, "UTF-8")).toString());
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            return parseGameList(input);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new Vector();
    }

    /**
     * Loads one page of recommended games as RankInfo items, or an empty Vector on any failure.
     */
    public static Vector getMoreGames(int pageNo, int pageSize) {
        Utils.log("****************getMoreGame");
        try {
            String path = (new StringBuffer()).append("/op/games/").append(appId).append("/gameStore/recommended_game_list").toString();
            String data = (new StringBuffer()).append("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
            byte[] response = requestWithRetry(path, data);
            Utils.log((new StringBuffer()).append("getMoreGame").append(new String(response, "UTF-8")).toString());
            ByteArrayInputStream input = new ByteArrayInputStream(response);
            return parseGameList(input);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return new Vector();
    }

    /**
     * Walks the whole reply and adds one item per recognised element. Each item parser consumes
     * events up to that item's own closing tag, so the outer loop resumes after it. A status other
     * than "0" returns the items gathered so far. A failing item is logged and skipped, and
     * parsing continues from wherever the parser stopped.
     */
    private static Vector parseGameList(InputStream input) throws IOException {
        pageCount = 1;
        currentPage = 1;
        String status = null;
        InputStreamReader reader = new InputStreamReader(input, "UTF-8");
        XmlReader parser = new XmlReader(reader);
        Vector vector = new Vector();
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                break;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("status")) {
                        try {
                            // If reading the status text throws, the error is logged and parsing
                            // carries on as if the status were fine.
                            parser.next();
                            status = parser.text();
                            if (!"0".equals(status))
                                return vector;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    if (parser.name().equals("user") || parser.name().equals("highScore")) {
                        try {
                            PlayerRecord record = parseUser(parser);
                            vector.addElement(record);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("movement")) {
                        try {
                            SaveSlot movement = parseMovement(parser);
                            vector.addElement(movement);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("userGame")) {
                        try {
                            RankInfo userGame = parseGame(parser);
                            vector.addElement(userGame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("game")) {
                        try {
                            RankInfo game = parseGame(parser);
                            vector.addElement(game);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("levels")) {
                        try {
                            LevelInfo level = parseLevels(parser);
                            vector.addElement(level);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("gameInfo")) {
                        try {
                            RankInfo gameInfo = parseGame(parser);
                            vector.addElement(gameInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (parser.name().equals("users") || parser.name().equals("highScores") || parser.name().equals("applyList") || parser.name().equals("comments") || parser.name().equals("challengers") || parser.name().equals("movements") || parser.name().equals("gameList")) {
                        // Page attributes are read only when the element has at least two
                        // attributes. For <highScores pagecount="3" currentPage="2">, pageCount
                        // becomes 3 and currentPage 2. A non-numeric value throws
                        // NumberFormatException out of this method.
                        if (parser.attributeCount() >= 2) {
                            pageCount = Integer.parseInt(parser.attribute("pagecount"));
                            currentPage = Integer.parseInt(parser.attribute("currentPage"));
                        }
                    } else if (parser.name().equals("leaderboard")) {
                        try {
                            LevelInfo leaderboard = parseLeaderboard(parser);
                            vector.addElement(leaderboard);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Closing tags of list elements need no handling; item closings are consumed by
                // the item parsers.
                case XmlPullParser.END_TAG:
                    if (parser.name().equals("users") || parser.name().equals("highScores")) {
                    }
                    break;
            }
        } while (true);
        return vector;
    }

    /**
     * Keeps only the message text. The uid, name and picture values are read and dropped. Returns
     * at </movement>, or with whatever was filled in when the document ends first.
     */
    private static SaveSlot parseMovement(XmlReader parser) throws IOException {
        SaveSlot movement = new SaveSlot();
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                return movement;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("uid")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("name")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("profilePictureUrl")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("message")) {
                        parser.next();
                        movement.message = parser.text();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.name().equals("movement"))
                        return movement;
                    break;
            }
        } while (true);
    }

    /**
     * Fills a PlayerRecord from child tags until </user> or </highScore>. name and nickName map to
     * userName, gamerScore and score map to score, and both gameFeint and feint write gameFeint,
     * so the later tag wins. completeDate is stored in gameId. rank and score go through parseInt,
     * so non-numeric text throws to the caller.
     */
    private static PlayerRecord parseUser(XmlReader parser) throws IOException {
        PlayerRecord record = new PlayerRecord();
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                return record;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("uid")) {
                        parser.next();
                        record.userId = parser.text();
                    } else if (parser.name().equals("ub")) {
                        parser.next();
                        record.token = parser.text();
                    } else if (parser.name().equals("gameFeint")) {
                        parser.next();
                        record.gameFeint = parser.text();
                    } else if (parser.name().equals("rank")) {
                        parser.next();
                        record.rank = Integer.parseInt(parser.text());
                    } else if (parser.name().equals("name") || parser.name().equals("nickName")) {
                        parser.next();
                        record.userName = parser.text();
                    } else if (parser.name().equals("gamerScore") || parser.name().equals("score")) {
                        parser.next();
                        record.score = Integer.parseInt(parser.text());
                    } else if (parser.name().equals("profilePictureUrl")) {
                        parser.next();
                        record.avatarUrl = parser.text();
                    } else if (parser.name().equals("province")) {
                        parser.next();
                        record.province = parser.text();
                    } else if (parser.name().equals("city")) {
                        parser.next();
                        record.city = parser.text();
                    } else if (parser.name().equals("mood")) {
                        parser.next();
                        record.signature = parser.text();
                    } else if (parser.name().equals("feint")) {
                        parser.next();
                        record.gameFeint = parser.text();
                    } else if (parser.name().equals("completeDate")) {
                        parser.next();
                        record.gameId = parser.text();
                    } else if (parser.name().equals("achievementNum")) {
                        parser.next();
                        parser.text();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.name().equals("user") || parser.name().equals("highScore"))
                        return record;
                    break;
            }
        } while (true);
    }

    /**
     * Keeps only the product name, image URL, user count (left as text) and details URL. The other
     * known tags are read and dropped. It ends at whichever of gameInfo, userGame or game closes
     * first.
     */
    private static RankInfo parseGame(XmlReader parser) throws IOException {
        RankInfo game = new RankInfo();
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                return game;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("productName")) {
                        parser.next();
                        game.name = parser.text();
                    } else if (parser.name().equals("productId")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("lastDate")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("typeName")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("gameImgUrl")) {
                        parser.next();
                        game.imageUrl = parser.text();
                    } else if (parser.name().equals("userNum")) {
                        parser.next();
                        game.userCount = parser.text();
                    } else if (parser.name().equals("sharingNum")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("achievementNum")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("gameFeint")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("highestScore")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("rank")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("gameDetailsUrl")) {
                        parser.next();
                        game.detailsUrl = parser.text();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.name().equals("gameInfo") || parser.name().equals("userGame") || parser.name().equals("game"))
                        return game;
                    break;
            }
        } while (true);
    }

    /**
     * Must be called while the parser is still on the <leaderboard> start tag, because its
     * leaderboardId and parent attributes are read before the first next() moves past it.
     */
    private static LevelInfo parseLeaderboard(XmlReader parser) throws IOException {
        LevelInfo leaderboard = new LevelInfo();
        leaderboard.leaderboardId = parser.attribute("leaderboardId");
        leaderboard.parentId = parser.attribute("parent");
        Utils.log(leaderboard.parentId);
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                return leaderboard;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("title")) {
                        parser.next();
                        leaderboard.title = parser.text();
                    } else if (parser.name().equals("type")) {
                        parser.next();
                        leaderboard.type = parser.text();
                    } else if (parser.name().equals("description")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("startTime")) {
                        parser.next();
                        parser.text();
                    } else if (parser.name().equals("endTime")) {
                        parser.next();
                        parser.text();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.name().equals("leaderboard"))
                        return leaderboard;
                    break;
            }
        } while (true);
    }

    /**
     * Reads title and leaderboardId from child elements (not attributes, as parseLeaderboard does)
     * until </levels>.
     */
    private static LevelInfo parseLevels(XmlReader parser) throws IOException {
        LevelInfo level = new LevelInfo();
        do {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT)
                return level;
            switch (parser.eventType()) {
                case XmlPullParser.START_TAG:
                    if (parser.name().equals("title")) {
                        parser.next();
                        level.title = parser.text();
                    } else if (parser.name().equals("leaderboardId")) {
                        parser.next();
                        level.leaderboardId = parser.text();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.name().equals("levels"))
                        return level;
                    break;
            }
        } while (true);
    }

    /**
     * Makes at most two attempts, one second apart, and returns null if both fail. The pause
     * matches cacheTimeout, so the retry normally falls outside sendRequest's duplicate window.
     * For example, an immediate repeat of the same request is dropped as a duplicate and returns
     * null, and after about 1000 ms the retry goes out.
     */
    private static byte[] requestWithRetry(String path, String data) {
        byte[] response = sendRequest(path, data);
        if (response == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            response = sendRequest(path, data);
        }
        return response;
    }

    /**
     * Sends one signed GET through the gateway and returns the body, or null when the call is
     * dropped as a duplicate, when the reply is not application/octet-stream, or when any
     * exception occurs. The finally block closes the stream and the connection whenever a
     * connection was opened.
     */
    private static byte[] sendRequest(String path, String data) {
        HttpConnection connection = null;
        InputStream input = null;
        byte[] response = null;
        try {
            // The same request repeated within cacheTimeout is dropped.
            boolean duplicate = false;
            // A repeat counts only when the path matches and the data is also the same: both null,
            // or equal strings. A different page number in the data makes it a new request.
            if (System.currentTimeMillis() - lastRequestTime < cacheTimeout)
                if (data == null) {
                    if (lastData == null && path.equals(lastUrl))
                        duplicate = true;
                } else if (data.equals(lastData) && path.equals(lastUrl))
                    duplicate = true;
            if (duplicate) {
                Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                Utils.log((new StringBuffer()).append("url:").append(path).toString());
                Utils.log((new StringBuffer()).append("url_last:").append(lastUrl).toString());
                Utils.log((new StringBuffer()).append("data:").append(data).toString());
                Utils.log((new StringBuffer()).append("data_last:").append(lastData).toString());
                Utils.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            } else {
                // The last-request memory is updated before the connection opens, so a failed
                // attempt still counts for the duplicate window.
                lastUrl = path;
                lastData = data;
                lastRequestTime = System.currentTimeMillis();
                // Requests go through the CMWAP gateway; the real host is sent in X-Online-Host.
                String gatewayBase = (new StringBuffer()).append("http://").append(gateway).append("/").append("cmgcenter").toString();
                if (data == null) {

                    Utils.log(gatewayBase + path);

                    connection = (HttpConnection) Connector.open(gatewayBase + path);
                } else {
                    connection = (HttpConnection) Connector.open(gatewayBase + path + "?" + encodeParams(data));
                }
                // All request properties must be set before openInputStream, which sends the
                // request; after that, HttpConnection no longer accepts headers.
                connection.setRequestProperty("X-Online-Host", "center.example");
                connection.setRequestMethod("GET");
                // The signature covers the sorted raw pairs, while the URL carries the encoded
                // pairs in their original order; the two are built separately.
                connection.setRequestProperty("X-OF-Signature", sign(path, sortParams(data)));
                Utils.log((new StringBuffer()).append(" sig  ").append(sign(path, data)).toString());
                connection.setRequestProperty("X-OF-Key", appKey);
                connection.setRequestProperty("Response-Type", "xml");
                if (callingLineId != null && !callingLineId.equals(""))
                    connection.setRequestProperty("x-up-calling-line-id", callingLineId);
                if (loginInfo != null && loginInfo.token != null)
                    connection.setRequestProperty("UB", loginInfo.token);
                if (loginInfo != null && loginInfo.userId != null)
                    connection.setRequestProperty("UID", loginInfo.userId);
                connection.setRequestProperty("OS_TYPE", "2");
                input = connection.openInputStream();
                // When the Content-Type header is absent, getHeaderField returns null, and the
                // indexOf call then throws, so the method returns null.
                String contentType = connection.getHeaderField("Content-Type");
                if (contentType.indexOf("application/octet-stream") != -1) {
                    response = readAll(input);
                    String text = new String(response, "UTF-8");
                    String status = extractStatus(text);
                    // Status 1003: log in again.
                    boolean needsLogin = "1003".equals(status);
                    // The re-login runs on this same thread before the response is returned, and
                    // the reply that asked for it is still returned to the caller.
                    if (needsLogin)
                        login();
                }
            }
        } catch (Exception exception) {
            return null;
        } finally {
            if (connection != null) {
                try {
                    if (input != null)
                        input.close();
                    connection.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * URL-encodes each whole name=value pair with UrlEncoder and joins the pairs with "&", then
     * cuts the final "&". Null or empty input gives an empty string.
     */
    private static String encodeParams(String params) {
        String encoded = "";
        if (params != null && !"".equals(params)) {
            String[] pairs = Utils.split(params, "&");
            int count = pairs.length;
            for (int index = 0; index < count; index++) {
                String pair = pairs[index];
                String encodedPair = UrlEncoder.encode(pair, "UTF-8");
                encoded = (new StringBuffer()).append(encoded).append(encodedPair).append("&").toString();
            }

            return encoded.substring(0, encoded.length() - 1);
        }
        return encoded;
    }

    /**
     * Splits name=value pairs, orders them with ParamComparator and joins them back with "=" and
     * "&". Null or empty input gives "", so sign always receives a non-null value from
     * sendRequest. A pair without "=" has no parts[1], which throws; sendRequest turns that into
     * null.
     */
    private static String sortParams(String params) {
        if (params != null && !"".equals(params)) {
            String[] pairs = Utils.split(params, "&");
            Param[] paramList = new Param[pairs.length];
            for (int index = 0; index < pairs.length; index++) {
                String[] parts = Utils.split(pairs[index], "=");
                Param param = new Param();
                param.setName(parts[0]);
                param.setValue(parts[1]);
                paramList[index] = param;
            }

            Sorter.sort(paramList, new ParamComparator());
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < paramList.length; index++) {
                buffer.append(paramList[index].getName());
                buffer.append("=");
                buffer.append(paramList[index].getValue());
                buffer.append("&");
            }

            String sorted = buffer.toString();
            return sorted.substring(0, sorted.length() - 1);
        }
        return "";
    }

    public static Image loadImage(String imageUrl) {
        return downloadImage(imageUrl);
    }

    /**
     * Utils.parseImageParts splits the URL: parts[0] is sent as X-Online-Host, and parts[1] is
     * appended to the gateway address. A URL it cannot split, or any download or decode failure,
     * gives null.
     */
    private static Image downloadImage(String imageUrl) {
        String[] parts = Utils.parseImageParts(imageUrl);
        if (parts == null)
            return null;
        Image image = null;
        HttpConnection connection = null;
        InputStream input = null;
        try {
            Utils.log((new StringBuffer()).append("get img ").append(imageUrl).toString());
            String gatewayUrl = (new StringBuffer()).append("http://").append(gateway).append(parts[1]).toString();
            Utils.log(gatewayUrl);
            Utils.log(parts[0]);
            connection = (HttpConnection) Connector.open((new StringBuffer()).append("http://").append(gateway).append(parts[1]).toString());
            connection.setRequestProperty("X-Online-Host", parts[0]);
            connection.setRequestProperty("Accept", "*/*");
            input = connection.openInputStream();
            byte[] bytes = readAll(input);
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    if (input != null)
                        input.close();
                    connection.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * Copies the stream in 256-byte chunks until read returns -1 and returns the collected bytes,
     * which are empty for an empty stream.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Builds path + "+" + key + "+GET+" + params (params left out when null), passes it to
     * XmlReader.combine with the key and "&", and returns the Sha1Digest of the result. For a
     * request with no data, sortParams gives "", so the string ends with "+GET+".
     */
    private static String sign(String path, String params) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(path);
        buffer.append("+");
        buffer.append(encodeKey);
        if (params != null) {
            buffer.append("+GET+");
            buffer.append(params);
        } else {
            buffer.append("+GET+");
        }
        String combined = XmlReader.combine(buffer.toString(), (new StringBuffer()).append(encodeKey).append("&").toString());
        return Sha1Digest.digest(combined);
    }

    /**
     * Replaces only the main slot; a message box in slot 1 stays.
     */
    public static void setScreen(Screen screen) {
        screens[0] = screen;
    }

    /**
     * Installs the screen for a target state: 7 is the game screen, 0 the home screen, and 99 or
     * 100 a menu. Any other value changes nothing.
     */
    public final void switchScreen(int target) {
        switch (target) {
            default:
                break;

            case 7:
                if (gameScreen == null) {
                    // When no game screen exists yet, loading is handed to ScreenLoader and slot 0
                    // keeps its current screen.
                    new ScreenLoader(this);
                } else {
                    screens[0] = gameScreen;
                }
                break;

            case 0:
                busy = false;
                screens[0] = homeScreen;
                break;

            case 99:
                // Polls every 100 ms until GameThread's updated and painted frame counts differ,
                // and only then builds the menu.
                do
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                while (GameThread.updatedFrames == GameThread.paintedFrames);
                MenuScreen menuScreen = new MenuScreen();
                menuScreen.labels = (new String[]{""
                        , "\u8FD4\u56DE\u6E38\u620F"});
                screens[0] = menuScreen;
                break;

            case 100:
                do
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                while (GameThread.updatedFrames == GameThread.paintedFrames);
                DownloadMenuScreen downloadMenuScreen = new DownloadMenuScreen();
                downloadMenuScreen.labels[0] = "\u4E0B\u8F7D";
                downloadMenuScreen.labels[1] = "\u8FD4\u56DE\u6E38\u620F";
                screens[0] = downloadMenuScreen;
                break;
        }
    }

    protected final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Draws visible screens in slot order with the clip reset to the full screen before each, so a
     * clip set by one screen cannot cut off the next.
     */
    public final void paintOverlay(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < screens.length; i++) {
            Screen screen = screens[i];
            if (screen != null && screen.visible) {
                g.setClip(0, 0, screenWidth, screenHeight);
                screen.paintContent(g);
            }
        }

        // Loading indicator: a growing square that moves across the middle of the screen.
        if (busy) {
            g.setClip(0, 0, screenWidth, screenHeight);
            int oldColor = g.getColor();
            g.setColor(0xcaff70);
            // Offsets -20, -10, 0, +10, +20 match steps 0 to 4, and the square's side is 5 + step.
            // On a 240-pixel-wide screen, step 3 draws an 8x8 square at x = 130.
            int x = screenWidth >> 1;
            if (pulseStep == 0)
                x -= 20;
            else if (pulseStep == 1)
                x -= 10;
            else if (pulseStep == 2)
                x += 0;
            else if (pulseStep == 3)
                x += 10;
            else if (pulseStep == 4)
                x += 20;
            g.fillRect(x, screenHeight >> 1, 5 + pulseStep, 5 + pulseStep);
            g.setColor(oldColor);
            // The step moves on even ticks, so after the first frame each position is shown for
            // two paints. Reaching 5 wraps back to 0.
            if (pulseTick % 2 == 0)
                ++pulseStep;
            ++pulseTick;
            if (pulseStep >= 5)
                pulseStep = 0;
        }
    }

    /**
     * Replaces any message box already in slot 1, and does nothing while the center is inactive.
     */
    public static void showToast(String text) {
        if (active) {
            MessageBox messageBox = new MessageBox();
            messageBox.setText(text);
            screens[1] = messageBox;
        }
    }

    /**
     * On the first tick of state 99 or 100 it sets busy and starts the login or load thread. Once
     * that work has produced homeScreen or gameScreen, it clears busy and asks for state 0 or 7.
     * While not busy, only the topmost visible screen is updated and receives soft keys, with left
     * taking precedence over right.
     */
    public final void update() {
        if (state == 99) {
            if (stateTicks == 0) {
                busy = true;
                new LoginThread(this).start();
            }
            if (homeScreen != null) {
                busy = false;
                nextState = 0;
            }
        } else if (state == 100) {
            if (stateTicks == 0) {
                busy = true;
                new LoadThread(this).start();
            }
            if (gameScreen != null) {
                busy = false;
                nextState = 7;
            }
        }
        if (!busy) {
            for (int i = screens.length - 1; i >= 0; i--) {
                Screen screen = screens[i];
                if (screen != null && screen.visible) {
                    screen.update();
                    if (screen instanceof MenuScreen) {
                        MenuScreen menuScreen = (MenuScreen) screen;
                        // A MenuScreen is rebuilt after every update so its layout follows any
                        // changes that update made.
                        menuScreen.rebuild();
                    }
                    break;
                }
            }

            if (GameThread.leftSoftPressed || GameThread.rightSoftPressed) {
                for (int i = screens.length - 1; i >= 0; i--) {
                    Screen screen = screens[i];
                    if (screen != null && screen.visible) {
                        if (GameThread.leftSoftPressed)
                            screen.onSoftLeft();
                        else if (GameThread.rightSoftPressed)
                            screen.onSoftRight();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Created once with the instance current at the first call as its owner; later calls return
     * the same screen.
     */
    public static InputScreen getNickInput() {
        if (nickInput == null) {
            nickInput = new InputScreen();
            nickInput.owner = instance;
        }
        return nickInput;
    }

    /**
     * Only command 1 from the nickname screen is handled. The name is rejected if it has special
     * characters or if Utils.length is outside 4 to 16 inclusive. For example, "ab" (length 2)
     * gets the length message, while "player1" (length 7) is sent to the server.
     */
    public final void onChoice(Object source, int command) {
        if (source == nickInput) {
            String nickName = nickInput.getField().getString();
            switch (command) {
                case 1:
                    if (Utils.hasSpecialChars(nickName)) {
                        showToast("\u542B\u6709\u7279\u6B8A\u5B57\u7B26");
                        return;
                    } else if (Utils.length(nickName) <= 16 && Utils.length(nickName) >= 4) {
                        if (Utils.length(nickName) == 0) {
                            showToast("\u4E0D\u80FD\u4E3A\u7A7A!");
                            return;
                        } else {
                            boolean updated = updateNickName(nickName);
                            if (updated) {
                                loginInfo.userName = nickName;
                                // After a successful update, the home screen's list panel is
                                // removed, rebuilt and added back, so the new name shows, and its
                                // button is made active again.
                                if (screens[0] instanceof GameMenuScreen) {
                                    GameMenuScreen home = (GameMenuScreen) screens[0];
                                    home.components.removeElement(home.listPanel);
                                    home.buildListPanel();
                                    home.addComponent(home.listPanel);
                                    home.listPanel.button.active = true;
                                }
                            }
                        }
                    } else {
                        showToast("\u8F93\u5165\u7684\u6635\u79F0\u957F\u5EA6\u8BF7\u5927\u4E8E4,\u5C0F\u4E8E16");
                        return;
                    }
                    break;
            }
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is rethrown as it is. Callers
        // write "throw rethrowUnchecked(...)" so the compiler sees the statement as a throw,
        // although the method never returns.
        throw (T) thrown;
    }

    /**
     * Sprite sheet loaded once when the class is loaded, before start runs; the button and label
     * images below are cut from it.
     */
    private static Image spriteSheet;
    public static final Image buttonLarge;
    public static Image buttonIcon = null;
    public static Image labelImage = null;
    static {
        // Only three of the cropped regions are kept: a 100x50 region at (1,55), a 35x35 region at
        // (34,1) and an 80x17 region at (1,37). The other crop results are discarded.
        spriteSheet = Utils.loadImage("/res/p.png");
        Utils.crop(spriteSheet, 1, 1, 32, 32);
        Utils.crop(spriteSheet, 70, 1, 32, 32);
        Utils.crop(spriteSheet, 81, 37, 11, 8);
        buttonLarge = Utils.crop(spriteSheet, 1, 55, 100, 50);
        Utils.crop(spriteSheet, 103, 17, 15, 15);
        Utils.crop(spriteSheet, 103, 1, 15, 15);
        buttonIcon = Utils.crop(spriteSheet, 34, 1, 35, 35);
        labelImage = Utils.crop(spriteSheet, 1, 37, 80, 17);
    }
}
