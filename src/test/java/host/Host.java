package host;

import java.io.File;
import java.util.function.BooleanSupplier;

import center.CenterServer;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import veldator.bowling.GameMIDlet;

/**
 * Starts the game as the phone does, once per test run: MicroEmulator without a window runs
 * GameMIDlet with the project's JAD in this JVM, beside the stand-in server the JAD points at.
 */
public final class Host {
    public static CenterServer server;

    public static synchronized GameMIDlet boot() {
        try {
            if (GameMIDlet.instance == null) {
                server = CenterServer.start(CenterServer.DEFAULT_PORT);
                System.setProperty("java.awt.headless", "true");
                Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad",
                        new File("bowling.jad").getAbsolutePath(), "veldator.bowling.GameMIDlet"});
            }
            until(() -> GameMIDlet.instance != null && GameMIDlet.canvas != null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return GameMIDlet.instance;
    }

    /** A key pressed and released on the phone, then a few frames for it to be seen. */
    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    /** Waits up to ten seconds for condition. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            sleep(50);
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
