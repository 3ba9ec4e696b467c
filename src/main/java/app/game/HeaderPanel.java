/*
 * Header widget of a home screen: an icon at the left and a RichText beside it, with a height
 * equal to the larger of the two plus 4. setInfo lays the text out in the width left after the
 * icon, so setIcon should come first. While painting, the text's link highlight follows the active
 * flag of button, a one-entry Menu the screen can focus.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The player's icon and info at the top of the home screen; button is the info's link. */
public final class HeaderPanel extends Item {
    public Menu button = new Menu();
    private Image icon;
    private RichText info;

    public HeaderPanel(int y, int width) {
        this.y = y;
        this.width = width;
        button.addItem(new Item());
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        resize();
    }

    public void setInfo(RichText info) {
        this.info = info;
        // The text width is what remains after the icon column, both paddings and a 4-pixel
        // margin; e.g. width 240, a 32-pixel icon (36 with its gap) and paddingX 2 give 240 - 36 -
        // 4 - 4 = 196.
        info.textWidth = width - iconWidth() - 2 * info.paddingX - 4;
        info.layout();
        // The first link is picked up front, so the highlight shows as soon as button becomes
        // active.
        info.select(0);
        resize();
    }

    private int iconWidth() {
        return icon == null ? 0 : icon.getWidth() + 4;
    }

    private void resize() {
        height = Math.max(icon == null ? 0 : icon.getHeight(), info == null ? 0 : info.height) + 4;
    }

    public void paint(Graphics g, boolean selected) {
        if (icon != null)
            g.drawImage(icon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        if (info != null) {
            info.active = button.active;
            info.paint(g, x + iconWidth(), y + 2, width - iconWidth());
        }
    }
}
