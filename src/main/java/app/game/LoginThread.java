package app.game;

/** Logs in, then builds the home screen; after a failed login it only clears the busy mark. */
final class LoginThread extends Thread {
    private final GameCenter center;

    LoginThread(GameCenter center) {
        this.center = center;
    }

    public void run() {
        GameCenter.login();
        if (GameCenter.loginInfo != null)
            center.homeScreen = new GameMenuScreen();
        else
            GameCenter.hideBusy();
    }
}
