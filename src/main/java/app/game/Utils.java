/*
 * Static helpers shared by the screens: string splitting, http URL parts, image loading, cropping
 * and scaling, wrapping text into a RichText, the empty and pager entries of menus, game names,
 * and nickname checks. gameNames is the only state: lookupGame fills it and gameName reads it. The
 * menu helpers build RichItems whose RichText is laid out when setContent runs, so the item's
 * width is set first.
 */
package app.game;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Utils {
    private static Hashtable gameNames = new Hashtable();

    public static void log(String text) {
        System.out.println(text);
    }

    /** Every piece between separators, empty ones included. */
    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0, end;
        // E.g. splitting "a,,b" by "," gives "a", "" and "b"; a trailing separator yields a final
        // empty piece.
        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /** {host, path} of an http URL, or null when it is none. */
    public static String[] parseImageParts(String url) {
        if (url == null || !url.startsWith("http://"))
            return null;
        String rest = url.substring(7);
        int slash = rest.indexOf('/');
        if (slash == -1)
            return new String[]{rest, "/"};
        return new String[]{rest.substring(0, slash), rest.substring(slash)};
    }

    public static Image loadImage(String resource) {
        try {
            return Image.createImage(resource);
        } catch (IOException e) {
            log("no image " + resource);
            return null;
        }
    }

    public static Image crop(Image image, int x, int y, int width, int height) {
        return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
    }

    /** Nearest-neighbour scaling. */
    public static Image scaleImage(Image image, int width, int height) {
        if (image == null)
            return null;
        int w = image.getWidth(), h = image.getHeight();
        int[] source = new int[w * h];
        image.getRGB(source, 0, w, 0, 0, w, h);
        int[] target = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                target[y * width + x] = source[(y * h / height) * w + x * w / width];
        // true keeps the alpha channel of the source pixels.
        return Image.createRGBImage(target, width, height, true);
    }

    /** Adds text to content as lines no wider than width. */
    public static void wrapText(RichText content, String text, int width, int color) {
        Font font = content.font;
        int start = 0;
        while (start < text.length()) {
            // Every line holds at least one character, even one wider than width, so the loop
            // always moves forward.
            int end = start + 1;
            // The line grows while the next character still fits and is not a newline; e.g. width
            // 30 with 10-pixel characters cuts "abcdef" into "abc" and "def".
            while (end < text.length() && text.charAt(end) != '\n' && font.substringWidth(text, start, end + 1 - start) <= width)
                end++;
            content.addLine(text.substring(start, end), color);
            // A newline that stops a line is skipped before the next line starts.
            start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
        }
    }

    /** The entry an empty list shows. */
    public static Item emptyItem(int width, int lineSpacing) {
        RichItem item = new RichItem();
        item.width = width;
        RichText content = new RichText();
        content.lineSpacing = lineSpacing;
        content.showFrame = false;
        content.paddingX = content.paddingY = 2;
        content.addText("暂无数据", 0);
        // setContent lays the text out in the width set above and takes its height.
        item.setContent(content);
        return item;
    }

    /** A pager row (type 1) with the links the page allows; none for a single page. */
    public static void addPager(Menu menu, int screenWidth, int totalPages, int currentPage) {
        // One page or none adds nothing.
        if (totalPages <= 1)
            return;
        RichItem item = new RichItem();
        item.type = 1;
        item.width = menu.itemWidth;
        RichText content = new RichText();
        content.showFrame = false;
        content.paddingY = 2;
        // The side padding is a sixteenth of the screen width; e.g. 240 gives 15.
        content.paddingX = screenWidth / 16;
        if (currentPage > 1)
            content.links.addElement(content.addLink("上一页"));
        content.addText(" " + currentPage + "/" + totalPages + " ", 0);
        if (currentPage < totalPages)
            content.links.addElement(content.addLink("下一页"));
        item.setContent(content);
        menu.addItem(item);
    }

    /** Rank rows come from this game's leaderboards: an id not seen yet is named after the MIDlet. */
    public static void lookupGame(String id) {
        // Each id is named once; later calls for it change nothing.
        if (id != null && !gameNames.containsKey(id) && GameCenter.midlet != null) {
            String name = GameCenter.midlet.getAppProperty("MIDlet-Name");
            // Without a MIDlet-Name property, the id stands as its own name.
            gameNames.put(id, name == null ? id : name);
        }
    }

    public static String gameName(String id) {
        Object name = id == null ? null : gameNames.get(id);
        // An unknown or null id gives an empty name.
        return name == null ? "" : (String) name;
    }

    /** Anything but letters, digits, '_' and Chinese characters. */
    public static boolean hasSpecialChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Chinese characters are the range U+4E00 to U+9FA5; spaces and punctuation count as
            // special, and an empty text has none.
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_' || c >= '\u4E00' && c <= '\u9FA5'))
                return true;
        }
        return false;
    }

    /** The length the nickname rule counts: two for a character outside ASCII. */
    public static int length(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++)
            length += text.charAt(i) < 128 ? 1 : 2;
        return length;
    }
}
