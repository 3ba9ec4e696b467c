/*
 * Holds the three plain system fonts in small, medium and large sizes, fetched once when the class
 * loads and shared by the screens.
 */
package app.game;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static final Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font main = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
}
