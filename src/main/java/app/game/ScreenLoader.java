package app.game;

/** A LoadThread that starts itself, for state 7 reached before the games are loaded. */
final class ScreenLoader extends LoadThread {
    ScreenLoader(GameCenter center) {
        super(center);
        GameCenter.showBusy();
        start();
    }
}
