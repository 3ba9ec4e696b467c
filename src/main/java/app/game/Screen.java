package app.game;

import javax.microedition.lcdui.Graphics;

/** One layer of the game center's display: screens[0] the page, screens[1] a message over it. */
public abstract class Screen {
    public boolean visible = true;

    public abstract void paintContent(Graphics g);

    public void update() {
    }

    public void onSoftLeft() {
    }

    public void onSoftRight() {
    }

    /** The soft-key labels along the bottom of the screen. */
    static void paintSoftKeys(Graphics g, String left, String right) {
        int width = GameCenter.instance.screenWidth, height = GameCenter.instance.screenHeight;
        int barHeight = Fonts.small.getHeight() + 4;
        g.setColor(0x3c6e9f);
        g.fillRect(0, height - barHeight, width, barHeight);
        g.setFont(Fonts.small);
        g.setColor(0xffffff);
        g.drawString(left, 3, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, width - 3, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
