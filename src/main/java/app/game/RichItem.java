package app.game;

import javax.microedition.lcdui.Graphics;

/** A menu entry whose content is a RichText laid out in the entry's width. */
public class RichItem extends Item {
    public RichText content;

    public void setContent(RichText content) {
        this.content = content;
        content.textWidth = width - 2 * content.paddingX - content.indent;
        content.layout();
        height = content.height;
    }

    public void paint(Graphics g, boolean selected) {
        if (selected) {
            g.setColor(0xdcecff);
            g.fillRect(x, y, width, height);
        }
        content.paint(g, x, y, width);
    }
}
