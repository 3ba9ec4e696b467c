/*
 * Runs one reload of a GameMenuScreen on its own thread and swaps the rebuilt menu into the
 * screen's components. Type 1 reloads the items and rebuilds nextMenu. Type 2 clears the filters,
 * refreshes the records and builds the rank or the detail menu. Any other type loads the rank data
 * and builds the rank menu. finally clears the busy mark on every path, including the early return
 * of type 1.
 */
package app.game;

/**
 * Loads a page of the home screen in the background: 1 movements, 2 region records, 3 ranks. The
 * rebuilt menu takes the old one's place in the components, and its focus.
 */
final class LoaderThread extends Thread {
    private final GameMenuScreen screen;
    private final int type;

    LoaderThread(GameMenuScreen screen, int type) {
        this.screen = screen;
        this.type = type;
    }

    public void run() {
        try {
            if (type == 1) {
                GameMenuScreen.reloadItems(screen);
                // The current nextMenu is removed by reference before the rebuild; the add that
                // follows puts in whatever nextMenu the screen holds afterwards.
                screen.components.removeElement(screen.nextMenu);
                GameMenuScreen.rebuildNextMenu(screen);
                screen.addComponent(screen.nextMenu);
                screen.nextMenu.focus();
                return;
            }
            // old is kept so it can be removed, and its focus handed on, after the builders
            // replace detailMenu.
            Menu old = screen.detailMenu;
            if (type == 2) {
                GameMenuScreen.clearFiltered(screen);
                GameMenuScreen.refreshRecords(screen);
                if (!GameCenter.isGameList)
                    GameMenuScreen.buildRankMenu(screen);
                else if (GameMenuScreen.allRecords != null)
                    GameMenuScreen.rebuildDetailMenu(screen);
            } else {
                GameMenuScreen.loadRankData();
                GameMenuScreen.buildRankMenu(screen);
            }
            screen.components.removeElement(old);
            // nextMenu also leaves for types 2 and 3, so of the two only the new detail menu
            // stays.
            screen.components.removeElement(screen.nextMenu);
            // If no builder made a new menu, nothing is added, and the old one has already been
            // taken out.
            if (screen.detailMenu != null && screen.detailMenu != old) {
                screen.addComponent(screen.detailMenu);
                // Focus moves only when the replaced menu had it.
                if (old != null && old.active)
                    screen.detailMenu.focus();
            }
        } finally {
            GameCenter.hideBusy();
        }
    }
}
