package engine;

import javax.microedition.lcdui.Graphics;

/**
 * A state machine driven by GameThread: each tick switches to nextState when it differs from state,
 * then updates, then counts the tick.
 */
public abstract class BaseCanvas {
    public static int timer, interval = 10;
    public int state, nextState, stateTicks;
    public int screenWidth, screenHeight;

    protected BaseCanvas() {
        if (GameThread.instance != null) {
            screenWidth = GameThread.instance.getWidth();
            screenHeight = GameThread.instance.getHeight();
        }
    }

    final void tick() {
        if (nextState != state) {
            switchScreen(nextState);
            state = nextState;
            stateTicks = 0;
        }
        update();
        stateTicks++;
        timer++;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        paintOverlay(g);
    }

    public abstract void update();

    public abstract void switchScreen(int target);

    public abstract void paintOverlay(Graphics g);
}
