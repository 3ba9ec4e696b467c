package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of a screen: an entry of a Menu, a part of a RichText, or a whole widget. type is 0 for an
 * entry, 1 for a pager row, and 2 for a RichText part that stands on its own line.
 */
public class Item {
    public int type;
    public String text = "";
    public javax.microedition.lcdui.Font font = Fonts.main;
    public int color;
    public int x, y, width, height;

    public void paint(Graphics g, boolean selected) {
        if (selected) {
            g.setColor(0xdcecff);
            g.fillRect(x, y, width, height);
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
