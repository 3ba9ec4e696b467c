/*
 * Shows the recommended games as a scrolling list. The constructor asks GameCenter.getMoreGames(1,
 * 10) for the games and scales each icon to 24×24. update moves the selection with UP and DOWN,
 * and paintContent draws only the rows that fit. Once the selection passes the first screenful,
 * the list scrolls so the selected game is the last row shown. The left soft key hands the
 * selected game's details URL to the platform, and back goes to state 0 or restores the game's
 * display.
 */
package app.game;

import engine.GameThread;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The recommended games (state 7), each with its icon, name and user count. 下载 asks the phone to
 * open the chosen game's details URL; the right soft key goes back.
 */
public final class GameScreen extends BaseScreen {
    private Vector games;
    private Image[] icons;
    private int selected;

    public GameScreen() {
        games = GameCenter.getMoreGames(1, 10);
        icons = new Image[games.size()];
        for (int i = 0; i < icons.length; i++)
            icons[i] = Utils.scaleImage(GameCenter.loadImage(((RankInfo) games.elementAt(i)).imageUrl), 24, 24);
        softKeys = new String[]{"下载", GameCenter.singleMode ? "返回" : "返回游戏"};
    }

    public void update() {
        int key = GameThread.instance.pressedKey;
        if (key == Canvas.UP && selected > 0)
            selected--;
        else if (key == Canvas.DOWN && selected < games.size() - 1)
            selected++;
    }

    public void paintContent(Graphics g) {
        super.paintContent(g);
        // Rows start just below the title line.
        int rowHeight = 28, top = 2 + font.getHeight();
        g.setFont(font);
        g.setColor(0x3c6e9f);
        g.drawString("精品推荐", screenWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
        // Only the notice is drawn; the loop below then has no rows to paint.
        if (games.size() == 0) {
            g.setColor(0x404040);
            g.drawString("暂无数据", screenWidth / 2, top + 4, Graphics.TOP | Graphics.HCENTER);
        }
        // rows counts the whole rows between top and the content bottom plus 25. first scrolls so
        // the selected row is the last one shown. E.g. contentHeight 277 and font height 16 give
        // top 18 and rows (302 - 18) / 28 = 10; selected 12 then gives first 3, showing rows 3 to
        // 12.
        int rows = (contentHeight + 25 - top) / rowHeight, first = Math.max(0, selected - rows + 1);
        for (int i = first; i < games.size() && i < first + rows; i++) {
            RankInfo game = (RankInfo) games.elementAt(i);
            int y = top + (i - first) * rowHeight;
            if (i == selected) {
                g.setColor(0xdcecff);
                g.fillRect(0, y, screenWidth, rowHeight);
            }
            if (icons[i] != null)
                g.drawImage(icons[i], 2, y + 2, Graphics.TOP | Graphics.LEFT);
            g.setFont(Fonts.small);
            g.setColor(0x202020);
            g.drawString(game.name, 30, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x808080);
            g.drawString(game.userCount + "人在玩", 30, y + 1 + Fonts.small.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void onSoftLeft() {
        if (games.size() == 0)
            return;
        try {
            // platformRequest may throw when the request cannot be handled; any exception becomes
            // a toast instead of reaching the game loop.
            GameCenter.midlet.platformRequest(((RankInfo) games.elementAt(selected)).detailsUrl);
        } catch (Exception e) {
            GameCenter.showToast("无法打开下载页");
        }
    }

    /** Back to the home screen of the online center, or to the game. */
    public void onBack() {
        // Only a single-mode center that already has a home screen goes to state 0; otherwise the
        // game's display comes back.
        if (GameCenter.singleMode && GameCenter.instance.homeScreen != null)
            GameCenter.instance.nextState = 0;
        else
            GameCenter.restoreDisplay();
    }
}
