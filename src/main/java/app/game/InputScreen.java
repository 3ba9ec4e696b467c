/*
 * Nickname editor on a native Form. show fills the field with the logged-in user name and makes
 * the form current. Any command returns the display to the game thread's canvas. Only OK calls
 * owner.onChoice with 1, so owner must be set before the form is shown.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** The phone's text input for the nickname; OK tells the owner (command 1), then the center returns. */
public final class InputScreen extends Form implements CommandListener {
    public ChoiceListener owner;
    private TextField field = new TextField("昵称", "", 16, TextField.ANY);
    private Command ok = new Command("确定", Command.OK, 1);

    public InputScreen() {
        super("修改昵称");
        append(field);
        addCommand(ok);
        addCommand(new Command("返回", Command.BACK, 2));
        setCommandListener(this);
    }

    public TextField getField() {
        return field;
    }

    public void show(byte mode) {
        // Needs a logged-in center, since loginInfo is read directly.
        field.setString(GameCenter.loginInfo.userName);
        Display.getDisplay(GameCenter.midlet).setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == ok)
            owner.onChoice(this, 1);
        // Runs after onChoice, so the owner's reaction happens while the form is still current.
        Display.getDisplay(GameCenter.midlet).setCurrent(GameCenter.gameThread);
    }
}
