/*
 * Vertical Menu that stacks its entries in the order they are added and keeps a scroll offset.
 * addItem places each entry one pixel below the last. select adjusts scroll so the picked entry
 * lies inside the menu's height. paint clips to the bounds, shifts by the offset, and adds a
 * scrollbar when the entries are taller than the menu.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** A vertical Menu that scrolls to keep the selected entry in view; a paged one turns whole pages. */
public final class ListMenu extends Menu {
    private int bottom, scroll;

    public void addItem(Item item) {
        item.x = x + 2;
        // Entry y is relative to the list and not the screen, and paint adds the menu's y; the
        // entry's height must be set before adding, since bottom grows by it.
        item.y = bottom;
        bottom += item.height + 1;
        super.addItem(item);
    }

    public void select(int index) {
        super.select(index);
        Item item = selectedItem();
        if (item == null)
            return;
        if (item.y < scroll || item.y + item.height > scroll + height)
            scroll = paged || item.y < scroll ? item.y : item.y + item.height - height;
    }

    public void paint(Graphics g, boolean selected) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        g.translate(0, y - scroll);
        super.paint(g, selected);
        g.translate(0, scroll - y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (bottom > height) {
            g.setColor(0xb5b5b5);
            // The thumb position and size scale by height/bottom; e.g. height 100, bottom 400 and
            // scroll 150 put the thumb at y + 37, 25 pixels tall.
            g.fillRect(x + width - 2, y + scroll * height / bottom, 2, height * height / bottom);
        }
    }
}
