/*
 * Selectable list of Items driven by one key per update. UP and DOWN change selected through
 * select, LEFT and RIGHT step through the links of a selected RichItem, and FIRE reports the
 * selected index to listener. select also switches a RichItem's RichText on and off, so its links
 * are highlighted only while its entry is picked. paint highlights the selected entry only while
 * the menu is active, and selected is -1 when nothing is picked.
 */
package app.game;

import engine.GameThread;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Items a player picks from: UP and DOWN move the selection, LEFT and RIGHT move between the links
 * of the selected RichItem, FIRE tells the listener.
 */
public class Menu extends Item {
    public Vector items = new Vector();
    public int itemWidth;
    public boolean paged, active;
    public ChoiceListener listener;
    public int selected = -1;

    public void setWidth(int width) {
        this.width = width;
        // Entries are 4 pixels narrower than the menu.
        itemWidth = width - 4;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        setWidth(width);
        this.height = height;
    }

    public void addItem(Item item) {
        items.addElement(item);
    }

    public Item selectedItem() {
        return selected >= 0 && selected < items.size() ? (Item) items.elementAt(selected) : null;
    }

    /** Picks entry index, or none with -1; a RichItem's first link is picked with it. */
    public void select(int index) {
        Item old = selectedItem();
        // The entry being left loses its link highlight before the index changes.
        if (old instanceof RichItem) {
            ((RichItem) old).content.active = false;
            ((RichItem) old).content.select(-1);
        }
        // Out-of-range indexes, including any index on an empty menu, become -1.
        selected = index >= 0 && index < items.size() ? index : -1;
        Item item = selectedItem();
        if (item instanceof RichItem) {
            ((RichItem) item).content.active = true;
            ((RichItem) item).content.select(0);
        }
    }

    public void focus() {
        active = true;
        // Only the first focus picks an entry; later calls keep the previous one.
        if (selected == -1)
            select(0);
    }

    public void update() {
        int key = GameThread.instance.pressedKey;
        Item item = selectedItem();
        if (key == Canvas.UP && selected > 0) {
            select(selected - 1);
        } else if (key == Canvas.DOWN && selected < items.size() - 1) {
            select(selected + 1);
        } else if ((key == Canvas.LEFT || key == Canvas.RIGHT) && item instanceof RichItem) {
            RichText content = ((RichItem) item).content;
            int link = content.selected + (key == Canvas.LEFT ? -1 : 1);
            // Link steps stop at both ends without wrapping; e.g. with 2 links, RIGHT from link 1
            // does nothing.
            if (link >= 0 && link < content.links.size())
                content.select(link);
        } else if (key == Canvas.FIRE && item != null && listener != null) {
            listener.onChoice(this, selected);
        }
    }

    public void paint(Graphics g, boolean selected) {
        for (int i = 0; i < items.size(); i++)
            ((Item) items.elementAt(i)).paint(g, active && i == this.selected);
    }
}
