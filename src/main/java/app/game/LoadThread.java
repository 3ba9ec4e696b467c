package app.game;

/** Builds the recommended games in the background and puts them on. */
class LoadThread extends Thread {
    protected final GameCenter center;

    LoadThread(GameCenter center) {
        this.center = center;
    }

    public void run() {
        GameScreen screen = new GameScreen();
        center.gameScreen = screen;
        GameCenter.screens[0] = screen;
        GameCenter.hideBusy();
    }
}
