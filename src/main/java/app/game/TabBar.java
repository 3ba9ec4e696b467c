/*
 * Horizontal Menu of tabs. addItem lines tabs up from the left edge set by setBounds, and
 * addLastItem pins one to the right end. update changes the tab on LEFT and RIGHT and reports the
 * new index to the tab's screen when the tab is a MovementsTab. paint marks the selected tab at
 * all times and adds an orange frame only while the bar is active.
 */
package app.game;

import engine.GameThread;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A row of tabs: LEFT and RIGHT change the tab, and a MovementsTab tells its screen. */
public final class TabBar extends Menu {
    public int style;
    public boolean showBorder = true;
    private int right;

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // This resets the next-tab position, so tabs must be added after setBounds, each with its
        // width already set.
        right = x;
    }

    public void addItem(Item item) {
        item.x = right;
        item.y = y;
        right += item.width;
        super.addItem(item);
    }

    /** Puts a tab at the right end of the bar. */
    public void addLastItem(Item item) {
        item.x = x + width - item.width;
        item.y = y;
        // The tab joins items without moving right, so a later addItem is placed as if this tab
        // were absent.
        super.addItem(item);
    }

    public void update() {
        int key = GameThread.instance.pressedKey;
        // Other keys leave tab equal to selected, so they do nothing; the UP, DOWN and FIRE
        // handling of Menu is not used here.
        int tab = selected + (key == Canvas.LEFT ? -1 : key == Canvas.RIGHT ? 1 : 0);
        if (tab != selected && tab >= 0 && tab < items.size()) {
            select(tab);
            if (selectedItem() instanceof MovementsTab)
                ((MovementsTab) selectedItem()).screen.onChoice(this, selected);
        }
    }

    public void paint(Graphics g, boolean focused) {
        if (showBorder) {
            g.setColor(0xb5b5b5);
            g.drawRect(x, y, width - 1, height - 1);
        }
        for (int i = 0; i < items.size(); i++)
            ((Item) items.elementAt(i)).paint(g, i == selected);
        if (active && selectedItem() != null) {
            Item tab = selectedItem();
            g.setColor(0xff8c00);
            g.drawRect(tab.x, tab.y, tab.width - 1, tab.height - 1);
        }
    }
}
