package engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas on the display and the loop that ticks the attached BaseCanvas. Keys are game actions
 * (pressedKey, releasedKey) or the soft keys, each held for one frame.
 */
public final class GameThread extends Canvas implements Runnable {
    public static GameThread instance;
    public static BaseCanvas currentCanvas;
    public static boolean stopped, paused;
    public static long startTime, lastTime;
    public static int frameIndex, updatedFrames, paintedFrames;
    public static int leftSoftKey = -6, rightSoftKey = -7;
    public static boolean leftSoftPressed, rightSoftPressed;
    public int pressedKey, releasedKey;
    private int keyFrame;
    private volatile boolean ticking;

    public GameThread() {
        instance = this;
        // Full screen: the phone hands the soft keys to keyPressed.
        setFullScreenMode(true);
    }

    public static void attach(BaseCanvas canvas) {
        currentCanvas = canvas;
    }

    public void run() {
        startTime = System.currentTimeMillis();
        // A center started again builds a new GameThread; this one then ends.
        while (!stopped && instance == this) {
            frameIndex++;
            lastTime = System.currentTimeMillis();
            BaseCanvas canvas = currentCanvas;
            ticking = true;
            repaint();
            if (canvas != null && !paused) {
                canvas.tick();
                updatedFrames++;
            }
            ticking = false;
            // A key that came during this tick is kept for the next one.
            if (keyFrame < frameIndex) {
                pressedKey = releasedKey = 0;
                leftSoftPressed = rightSoftPressed = false;
            }
            try {
                Thread.sleep(BaseCanvas.interval);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (currentCanvas != null)
            currentCanvas.paint(g);
        paintedFrames++;
        // Paints go on while a tick runs, so one that waits on paintedFrames (switchScreen) ends.
        if (ticking)
            repaint();
    }

    protected void keyPressed(int keyCode) {
        keyFrame = frameIndex;
        if (keyCode == leftSoftKey)
            leftSoftPressed = true;
        else if (keyCode == rightSoftKey)
            rightSoftPressed = true;
        else
            pressedKey = gameAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyFrame = frameIndex;
        if (keyCode != leftSoftKey && keyCode != rightSoftKey)
            releasedKey = gameAction(keyCode);
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
