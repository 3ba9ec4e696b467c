/*
 * Overlay that shows a wrapped message in a box centred on the screen, 10 pixels in from each
 * side. setText must run before painting. Any key or soft key hides the box by clearing visible.
 */
package app.game;

import engine.GameThread;

import javax.microedition.lcdui.Graphics;

/** A message over the page; any key closes it. */
public final class MessageBox extends Screen {
    private RichText content = new RichText();

    public void setText(String text) {
        content.paddingX = content.paddingY = 4;
        // The text width is the box width less both paddings; e.g. a 240-pixel screen gives 240 -
        // 20 - 8 = 212.
        content.textWidth = GameCenter.instance.screenWidth - 20 - 2 * content.paddingX;
        // Lines are added to the same RichText on each call, so a second setText appends to the
        // earlier text.
        Utils.wrapText(content, text, content.textWidth, 0);
        content.layout();
    }

    public void update() {
        if (GameThread.instance.pressedKey != 0)
            visible = false;
    }

    public void onSoftLeft() {
        visible = false;
    }

    public void onSoftRight() {
        visible = false;
    }

    public void paintContent(Graphics g) {
        int width = GameCenter.instance.screenWidth - 20;
        // Centred vertically; a message taller than the screen gives a negative top.
        int top = (GameCenter.instance.screenHeight - content.height) / 2;
        g.setColor(0xfffbe6);
        g.fillRect(10, top, width, content.height);
        content.paint(g, 10, top, width);
    }
}
