/*
 * Tests the game center from two sides: direct static GameCenter calls against the local server,
 * and key presses sent through Host to the running emulator. The MIDlet boots once per class, and
 * every test shares GameCenter's static state (loginInfo, gateway, credentials, screens). So tests
 * that change that state put it back in finally blocks or before they finish. After each test,
 * leaveCenter hands the display back, so the next test never starts inside the center.
 */
package app.game;

import static host.Host.press;
import static host.Host.until;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import center.CenterServer;
import engine.GameThread;
import host.Host;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import veldator.bowling.GameMIDlet;

/** The game center against the stand-in server, through GameCenter's calls and the phone's keys. */
public class GameCenterTest {
    /**
     * Key codes as the emulator hands them to keyPressed; -6 and -7 match the soft keys the game
     * gives GameCenter.setSoftKeys and GameThread's defaults.
     */
    static final int FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameMIDlet midlet;

    @BeforeClass
    public static void boot() {
        midlet = Host.boot();
        GameCenter.setAppCredentials(2001, "bw-key", "bw-secret-2026");
        // The gateway comes from the JAD property, so a test that points it elsewhere can set it
        // back from the same source.
        GameCenter.gateway = midlet.getAppProperty("gc_gateway");
    }

    @After
    public void leaveCenter() {
        if (GameCenter.active)
            GameCenter.restoreDisplay();
    }

    static PlayerRecord newPlayer() {
        // Clearing loginInfo makes login start over instead of reusing the last account; it leaves
        // null when login fails, which the signature test relies on.
        GameCenter.loginInfo = null;
        GameCenter.login();
        return GameCenter.loginInfo;
    }

    static GameMenuScreen openHome() {
        GameCenter.start(midlet);
        // start returns before the home screen exists, so the test waits for screens[0] to become
        // a GameMenuScreen.
        until(() -> GameCenter.screens[0] instanceof GameMenuScreen);
        return (GameMenuScreen) GameCenter.screens[0];
    }

    /** Waits for condition, then for the center to take keys again. */
    static void await(BooleanSupplier condition) throws Exception {
        // busy is private, so it is read by reflection. It is polled after the condition, because
        // the condition can hold while the center is still finishing the same request.
        Field busy = GameCenter.class.getDeclaredField("busy");
        busy.setAccessible(true);
        until(condition);
        until(() -> {
            try {
                return !busy.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    static String text(Object item) {
        // Reads the first part of a RichItem's content; any other item type makes the cast throw
        // and fails the test.
        return ((Item) ((RichItem) item).content.parts.elementAt(0)).text;
    }

    @Test
    public void loginThenUploadedScoreRanksAndMakesNews() {
        PlayerRecord me = newPlayer();
        assertNotNull(me.userId);
        assertNotNull(me.token);
        assertTrue(me.userName.length() > 0);
        String[] result = GameCenter.uploadScore(300, "0");
        // result[0] is the status ("0" on success) and result[1] the message, which must quote the
        // uploaded score.
        assertEquals("0", result[0]);
        assertTrue(result[1], result[1].indexOf("300") != -1);
        Vector top = GameCenter.getHighScores(1, 50);
        PlayerRecord mine = null;
        for (int i = 0; i < top.size(); i++) {
            PlayerRecord record = (PlayerRecord) top.elementAt(i);
            // Ranks must run 1, 2, 3… in list order with no gaps.
            assertEquals(i + 1, record.rank);
            if (record.userName.equals(me.userName))
                mine = record;
        }
        // If the new name is not on the board, mine stays null and this line fails with a
        // NullPointerException.
        assertEquals(300, mine.score);
        SaveSlot news = (SaveSlot) GameCenter.getMovements(1, 10).elementAt(0);
        assertTrue(news.message, news.message.startsWith(me.userName));
    }

    @Test
    public void scoresPageAndRegionsFormATree() {
        for (int i = 0; i < 3; i++) {
            newPlayer();
            GameCenter.uploadScore(100 + i, "0");
        }
        assertTrue(GameCenter.getHighScores(2, 2).size() > 0);
        // Three uploads read two per page give at least two pages. Asking for page 99 must clamp
        // currentPage to the last page.
        assertTrue(GameCenter.pageCount >= 2);
        assertEquals(2, GameCenter.currentPage);
        assertTrue(GameCenter.getLeaderboardScores("0", "0", 99, 2).size() > 0);
        assertEquals(GameCenter.pageCount, GameCenter.currentPage);

        GameCenter.loadLeaderboardTypes();
        assertTrue(GameCenter.isGameList);
        Vector records = GameMenuScreen.allRecords;
        LevelInfo province = null;
        for (int i = 0; i < records.size(); i++) {
            LevelInfo record = (LevelInfo) records.elementAt(i);
            // A top-level region is one whose parent is "-1", other than leaderboard "0"; the last
            // such record found is kept.
            if ("-1".equals(record.parentId) && !"0".equals(record.leaderboardId))
                province = record;
        }
        boolean hasChild = false;
        for (int i = 0; i < records.size(); i++)
            hasChild |= province.leaderboardId.equals(((LevelInfo) records.elementAt(i)).parentId);
        assertTrue(hasChild);
    }

    @Test
    public void recommendedGamesComeWithIcons() {
        newPlayer();
        Vector games = GameCenter.getMoreGames(1, 10);
        assertEquals(4, games.size());
        RankInfo game = (RankInfo) games.elementAt(0);
        assertTrue(game.name.length() > 0 && game.detailsUrl.startsWith("http://"));
        assertNotNull(GameCenter.loadImage(game.imageUrl));
        // A malformed address yields null rather than an exception.
        assertNull(GameCenter.loadImage("not a url"));
    }

    @Test
    public void wrongSignatureIsRefusedAndStaleTokenLogsInAgain() {
        GameCenter.setAppCredentials(2001, "bw-key", "not-the-secret");
        try {
            // With the wrong secret the server refuses the signed request, so login leaves null.
            // The finally restores the credentials for later tests.
            assertNull(newPlayer());
        } finally {
            GameCenter.setAppCredentials(2001, "bw-key", "bw-secret-2026");
        }
        // With a token the server no longer accepts, getMovements must log in again, replace the
        // token and still return news.
        newPlayer().token = "stale";
        GameCenter.getMovements(1, 5);
        assertFalse("stale".equals(GameCenter.loginInfo.token));
        assertTrue(GameCenter.getMovements(1, 5).size() > 0);
    }

    @Test
    public void sameRequestWithinASecondIsDroppedAndRetried() {
        newPlayer();
        int first = GameCenter.getMoreGames(1, 3).size();
        long start = System.currentTimeMillis();
        // The repeat of an identical request within a second is dropped and then retried. It
        // returns the same result but takes at least 1000 ms.
        assertEquals(first, GameCenter.getMoreGames(1, 3).size());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void signatureDigestAndParameterEncoding() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Digest.digest("abc"));
        // '=' and '_' stay as they are, the space becomes %20 and the Chinese characters become
        // UTF-8 percent escapes.
        assertEquals("name=%E4%BF%9D%E9%BE%84%20a_b", UrlEncoder.encode("name=保龄 a_b", "UTF-8"));
    }

    @Test
    public void homeScreenPagesTheNewsAndGoesBackToTheGame() throws Exception {
        newPlayer();
        // Eleven uploads fill more than one news page; the newest (210) comes first, and after
        // paging the oldest (200) is shown.
        for (int i = 0; i < 11; i++)
            GameCenter.uploadScore(200 + i, "0");
        Object game = Display.getDisplay(midlet).getCurrent();
        GameMenuScreen home = openHome();
        assertEquals("逛逛", home.softKeys[0]);
        assertEquals("返回游戏", home.softKeys[1]);
        assertTrue(text(home.nextMenu.items.elementAt(0)).indexOf("210") != -1);
        Item pager = (Item) home.nextMenu.items.lastElement();
        assertEquals(1, pager.type);
        // Eleven presses of DOWN move the selection onto the last item, the pager (type 1).
        for (int i = 0; i < 11; i++)
            press(DOWN);
        assertSame(pager, home.nextMenu.selectedItem());
        press(FIRE);
        await(() -> home.nextMenu.items.lastElement() != pager);
        assertTrue(text(home.nextMenu.items.elementAt(0)).indexOf("200") != -1);

        // The right soft key, labelled 返回游戏, stops GameThread and puts back the screen the game
        // showed before.
        press(SOFT_RIGHT);
        assertTrue(GameThread.stopped);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void rankTabOpensRegionsThenRanksAndGoesUpALevel() throws Exception {
        GameMenuScreen home = openHome();
        // An unreachable gateway makes the first rank-tab load fail. await(() -> true) then only
        // waits for the center to be free again, before the gateway is restored and the tab is
        // reloaded with LEFT, RIGHT.
        GameCenter.gateway = "127.0.0.1:1";
        press(RIGHT);
        await(() -> true);
        press(DOWN);
        GameCenter.gateway = midlet.getAppProperty("gc_gateway");
        press(LEFT);
        press(RIGHT);
        await(() -> home.detailMenu != null && home.components.contains(home.detailMenu));
        assertEquals("全国排行", text(home.detailMenu.items.elementAt(0)));
        press(DOWN);
        press(FIRE);
        // State 1 is the rank list of the chosen region. Its right soft key, 上一级, goes back to the
        // region list (state 0) with the same entry selected.
        await(() -> home.state == 1 && home.detailMenu.active);
        assertEquals("上一级", home.softKeys[1]);
        assertTrue(text(home.detailMenu.selectedItem()).startsWith("1. "));
        press(SOFT_RIGHT);
        until(() -> home.state == 0 && home.detailMenu.active && home.detailMenu.selectedItem() != null);
        assertEquals("全国排行", text(home.detailMenu.selectedItem()));
        assertEquals("返回游戏", home.softKeys[1]);
    }

    @Test
    public void nicknameRuleThenTheServerKeepsTheNewName() {
        openHome();
        String name = GameCenter.loginInfo.userName;
        String[] refused = {"ab!c", "abc", "保龄球保龄球保龄球"};
        // Each refused name leaves the user name as it was and puts a MessageBox in screens[1].
        // That slot is cleared so the next attempt is checked on its own.
        for (int i = 0; i < refused.length; i++) {
            GameCenter.getNickInput().getField().setString(refused[i]);
            GameCenter.instance.onChoice(GameCenter.getNickInput(), 1);
            assertEquals(name, GameCenter.loginInfo.userName);
            assertTrue(GameCenter.screens[1] instanceof MessageBox);
            GameCenter.screens[1] = null;
        }
        GameCenter.getNickInput().getField().setString("保龄高手_1");
        GameCenter.instance.onChoice(GameCenter.getNickInput(), 1);
        assertEquals("保龄高手_1", GameCenter.loginInfo.userName);
        // Logging in again shows the new name was stored by the server, not only held locally.
        GameCenter.login();
        assertEquals("保龄高手_1", GameCenter.loginInfo.userName);
    }

    @Test
    public void recommendedGamesOfflineAndFromTheHomeScreen() throws Exception {
        String[] request = new String[1];
        // The emulator reports the platform request as a message; the listener keeps its text so
        // the test can check it ends with the first game's details address.
        Message.addListener((level, title, text, thrown) -> request[0] = text);
        GameCenter.loginInfo = null;
        GameCenter.startOffline(midlet);
        await(() -> GameCenter.screens[0] instanceof GameScreen);
        press(SOFT_LEFT);
        until(() -> request[0] != null);
        assertTrue(request[0], request[0].endsWith(((RankInfo) GameCenter.getMoreGames(1, 10).elementAt(0)).detailsUrl));
        press(SOFT_RIGHT);
        assertFalse(GameCenter.active);

        GameMenuScreen home = openHome();
        press(SOFT_LEFT);
        await(() -> GameCenter.screens[0] instanceof GameScreen);
        // Opened from the home screen, the game list's back key is 返回 and goes back to the home
        // screen, not to the game.
        assertEquals("返回", ((GameScreen) GameCenter.screens[0]).softKeys[1]);
        press(SOFT_RIGHT);
        until(() -> GameCenter.screens[0] == home);
    }

    @Test
    public void withTheServerDownLoginFailsAndBackStillWorks() throws Exception {
        // The server is stopped for this test only. The finally starts it again on the default
        // port so later tests can reach it.
        Host.server.stop();
        try {
            GameCenter.loginInfo = null;
            GameCenter.start(midlet);
            await(() -> GameCenter.screens[1] instanceof MessageBox);
            assertTrue(GameCenter.screens[0] instanceof MenuScreen);
            // FIRE dismisses the failure message, then the right soft key leaves the center.
            press(FIRE);
            press(SOFT_RIGHT);
            assertFalse(GameCenter.active);
        } finally {
            Host.server = CenterServer.start(CenterServer.DEFAULT_PORT);
        }
    }
}
