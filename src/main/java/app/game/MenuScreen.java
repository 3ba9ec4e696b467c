package app.game;

import engine.BaseCanvas;

import javax.microedition.lcdui.Graphics;

/** The wait screen while the center logs in or loads; labels are the soft-key labels. */
public class MenuScreen extends Screen {
    public String[] labels;
    private String text = "请稍候";

    /** Makes the waiting text anew each frame, its dots counting the ticks. */
    public void rebuild() {
        text = "请稍候" + "...".substring(0, BaseCanvas.timer / 10 % 4);
    }

    public void paintContent(Graphics g) {
        int width = GameCenter.instance.screenWidth;
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, GameCenter.instance.screenHeight);
        g.setFont(Fonts.main);
        g.setColor(0x404040);
        g.drawString(text, width / 2, GameCenter.instance.screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
        paintSoftKeys(g, labels[0], labels[1]);
    }

    public void onSoftRight() {
        GameCenter.restoreDisplay();
    }
}
