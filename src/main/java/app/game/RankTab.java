package app.game;

import javax.microedition.lcdui.Font;

/** The rank tab of the home screen. */
public final class RankTab extends MovementsTab {
    public RankTab(ChoiceListener screen, String text, Font font) {
        super(screen, text, font);
    }
}
