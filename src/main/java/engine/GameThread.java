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
        while (!stopped) {
            frameIndex++;
            lastTime = System.currentTimeMillis();
            BaseCanvas canvas = currentCanvas;
            if (canvas != null && !paused) {
                canvas.tick();
                updatedFrames++;
            }
            // A key that came during this tick is kept for the next one.
            if (keyFrame < frameIndex) {
                pressedKey = releasedKey = 0;
                leftSoftPressed = rightSoftPressed = false;
            }
            repaint();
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
