package app.game;

/** The wait screen of the offline center while the recommended games load. */
public final class DownloadMenuScreen extends MenuScreen {
    public DownloadMenuScreen() {
        labels = new String[2];
    }
}
