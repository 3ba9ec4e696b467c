/*
 * Base for widget pages. The constructor sizes the content area from the center's screen size, and
 * subclasses add Items to components. paintContent clears the screen to white, paints each
 * component in the order it was added, then draws the soft-key bar on top. The left soft key sets
 * the center's next state to 7, and the right one calls onBack, which subclasses may override.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of widgets (components) over the soft-key bar. The left soft key opens the recommended
 * games (state 7), the right one goes back (onBack).
 */
public abstract class BaseScreen extends Screen implements ChoiceListener {
    public int screenType;
    public int screenWidth, screenHeight;
    public int contentX, contentY, contentWidth, contentHeight;
    public Vector components = new Vector();
    public String[] softKeys = {"", ""};
    public Font font = Fonts.main;

    protected BaseScreen() {
        screenWidth = GameCenter.instance.screenWidth;
        screenHeight = GameCenter.instance.screenHeight;
        contentWidth = screenWidth;
        // Content height leaves out the soft-key bar (small font height plus 4) and a further 25
        // pixels; e.g. a 320-pixel screen with a 14-pixel small font gives 320 - 14 - 4 - 25 =
        // 277.
        contentHeight = screenHeight - Fonts.small.getHeight() - 4 - 25;
    }

    public void addComponent(Item component) {
        components.addElement(component);
    }

    public void onChoice(Object source, int selected) {
    }

    public void paintContent(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < components.size(); i++)
            ((Item) components.elementAt(i)).paint(g, false);
        // Painted last so the bar covers any component that runs into the bottom rows.
        paintSoftKeys(g, softKeys[0], softKeys[1]);
    }

    public void onSoftLeft() {
        GameCenter.instance.nextState = 7;
    }

    public void onSoftRight() {
        onBack();
    }

    public void onBack() {
        GameCenter.restoreDisplay();
    }
}
