package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A tab of a TabBar; when the bar selects it, it tells its screen. */
public class MovementsTab extends Item {
    public ChoiceListener screen;

    public MovementsTab(ChoiceListener screen, String text, Font font) {
        this.screen = screen;
        this.text = text;
        this.font = font;
    }

    public void paint(Graphics g, boolean selected) {
        g.setColor(selected ? 0x5a9fde : 0xe8e8e8);
        g.fillRoundRect(x, y, width, height, 6, 6);
        g.setFont(font);
        g.setColor(selected ? 0xffffff : 0x404040);
        g.drawString(text, x + width / 2, y + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
