/*
 * Drives the menu's center entry and the end-of-match upload. Flags are changed by writing the
 * sflags attribute into the emulator's JAD and re-running GameMIDlet.loadProperties. Center
 * screens appear asynchronously, so the tests wait with Host.until, then call restoreDisplay to
 * leave the center. The static menuItems[0], round and flags are put back afterwards.
 */
package veldator.bowling;

import static host.Host.until;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import app.game.GameCenter;
import app.game.GameMenuScreen;
import app.game.GameScreen;
import host.Host;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

/** Menu entry 0 opens the game center the flags pick; a finished match uploads its score. */
public class CenterEntryTest {
    static GameMIDlet midlet;

    @BeforeClass
    public static void boot() {
        midlet = Host.boot();
    }

    /**
     * Runs after each test, so a test that stops early still leaves the center.
     */
    @After
    public void leaveCenter() {
        if (GameCenter.active)
            GameCenter.restoreDisplay();
    }

    static void setJadFlags(String flags) throws Exception {
        // jad is a private field of Common, reached by reflection. loadProperties must run
        // afterwards for the new flags to reach GameMIDlet and menuItems[0].
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue("sflags", flags);
        GameMIDlet.loadProperties(midlet);
    }

    /**
     * Waits for GameMenuScreen to be the first center screen, then hands the display back and
     * returns the canvas for the upload test.
     */
    static BowlingCanvas openOnlineCenter() {
        BowlingCanvas canvas = new BowlingCanvas(midlet);
        canvas.openCenter();
        until(() -> GameCenter.screens[0] instanceof GameMenuScreen);
        GameCenter.restoreDisplay();
        return canvas;
    }

    @Test
    public void entryZeroLabelAndCenterFollowTheFlags() throws Exception {
        // Each case pairs an sflags value with the label expected at menu entry 0.
        String[][] cases = {{"110", "游戏中心"}, {"100", "游戏中心(在线)"}, {"010", "精彩推荐"}, {"000", "更多游戏"}};
        String label = BowlingCanvas.menuItems[0];
        try {
            for (int i = 0; i < cases.length; i++) {
                setJadFlags(cases[i][0]);
                assertEquals(cases[i][1], BowlingCanvas.menuItems[0]);
                new BowlingCanvas(midlet).openCenter();
                Class<?> screen = GameMIDlet.firstFlag ? GameMenuScreen.class : GameScreen.class;
                until(() -> screen.isInstance(GameCenter.screens[0]));
                GameCenter.restoreDisplay();
                // Puts back the label read before the loop, so later cases and tests start from
                // it.
                BowlingCanvas.menuItems[0] = label;
            }
        } finally {
            // Restores the flags of the first case, even when an assertion fails.
            setJadFlags("110");
        }
    }

    @Test
    public void onlyTheMatchEndUploadsTheTotal() {
        BowlingCanvas canvas = openOnlineCenter();
        // A 300 game for the player and twenty zero balls for the cpu.
        canvas.player = BowlingCanvasTest.bowl(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        canvas.cpu = BowlingCanvasTest.bowl(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        BowlingCanvas.round = 1;
        canvas.endMatch();
        // At round 1, endMatch must not start an upload.
        assertNull(canvas.upMsg);

        BowlingCanvas.round = 3;
        canvas.endMatch();
        // Waits until the in-progress text is replaced, then expects 600 in the message.
        until(() -> !"成绩上传中...".equals(canvas.upMsg));
        assertTrue(canvas.upMsg, canvas.upMsg.indexOf("600") != -1);
        // round is static, so it is reset for the other tests.
        BowlingCanvas.round = 1;
    }
}
