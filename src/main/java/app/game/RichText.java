/*
 * Flowing text built from Item parts. addText, addLink and addLine append parts, layout gives each
 * part a position relative to the text's top-left corner and sets height, and paint draws the
 * parts at a given origin. A part listed in links is underlined, and the link at index selected
 * gets a yellow background while active is set. layout must run after the last part is added and
 * after textWidth and the paddings are set, because paint uses the stored positions.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text of several parts (Items) that flow within textWidth; links are the parts a player can pick,
 * and selected is the index of the picked one (-1 none).
 */
public final class RichText {
    public Font font = Fonts.main;
    public int paddingX, paddingY, indent, lineSpacing;
    public boolean showFrame = true;
    public int textWidth;
    public boolean active;
    public int selected = -1;
    public Vector parts = new Vector();
    public Vector links = new Vector();
    public int height;

    public Item addText(String text, int color) {
        Item part = new Item();
        // A null text becomes empty, so the width and drawing calls get a string.
        part.text = text == null ? "" : text;
        // The part takes the font current at the time it is added; changing font later leaves
        // existing parts alone.
        part.font = font;
        part.color = color;
        parts.addElement(part);
        return part;
    }

    /** A part in link style; the caller adds it to links. */
    public Item addLink(String text) {
        return addText(text, 0x0050c8);
    }

    public Item addLine(String text, int color) {
        Item part = addText(text, color);
        part.type = 2;
        return part;
    }

    public void select(int index) {
        // Out-of-range indexes, including every index when links is empty, become -1.
        selected = index >= 0 && index < links.size() ? index : -1;
    }

    /** Places the parts and sets height. */
    public void layout() {
        // right is the wrap limit; a textWidth of zero or less counts as 1, so every part after
        // the first on a line wraps.
        int left = paddingX + indent, right = paddingX + Math.max(textWidth, 1);
        int x = left, y = paddingY, lineHeight = 0;
        for (int i = 0; i < parts.size(); i++) {
            Item part = (Item) parts.elementAt(i);
            part.width = part.font.stringWidth(part.text);
            part.height = part.font.getHeight();
            // A part wraps only if something is already on the line, so a part wider than the line
            // stays whole on a line of its own. E.g. with left 2 and right 102, parts 60 and 50
            // wide put the second at x 2 on the next line.
            if (x > left && (part.type == 2 || x + part.width > right)) {
                x = left;
                y += lineHeight + lineSpacing;
                lineHeight = 0;
            }
            part.x = x;
            part.y = y;
            x += part.width;
            lineHeight = Math.max(lineHeight, part.height);
            if (part.type == 2)
                x = right;
        }
        // Height reaches the bottom of the last line plus the bottom padding; with no parts it is
        // 2 × paddingY.
        height = y + lineHeight + paddingY;
    }

    public void paint(Graphics g, int left, int top, int width) {
        if (showFrame) {
            g.setColor(0xb5b5b5);
            g.drawRect(left, top, width - 1, height - 1);
        }
        for (int i = 0; i < parts.size(); i++) {
            Item part = (Item) parts.elementAt(i);
            // indexOf compares with equals, which for Item is identity, so a part counts as a link
            // only if that same Item was added to links.
            int link = links.indexOf(part);
            if (active && link != -1 && link == selected) {
                g.setColor(0xffd24d);
                g.fillRect(left + part.x, top + part.y, part.width, part.height);
            }
            g.setFont(part.font);
            g.setColor(part.color);
            g.drawString(part.text, left + part.x, top + part.y, Graphics.TOP | Graphics.LEFT);
            if (link != -1)
                g.drawLine(left + part.x, top + part.y + part.height - 1, left + part.x + part.width, top + part.y + part.height - 1);
        }
    }
}
