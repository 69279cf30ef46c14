package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Native text box in place of the canvas. OK hands the canvas back, closes this page and posts
 * eventCode to the owner, which then reads getText(); Back only closes. Mode 1 hides the text as
 * a password.
 */
public final class TextInputScreen extends BasePage implements CommandListener {

    private BasePage owner;
    private int eventCode;
    private TextBox textBox;
    private Command okCommand = new Command("确定", Command.OK, 1);

    public TextInputScreen(BasePage owner, int eventCode, String title, String text, int mode, int maxLen) {
        super(6997);
        this.owner = owner;
        this.eventCode = eventCode;
        textBox = new TextBox(title, text, maxLen, mode == 1 ? TextField.PASSWORD : TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(new Command("返回", Command.BACK, 2));
        textBox.setCommandListener(this);
    }

    public void update() {
        Display.getDisplay(navigator.getMidlet()).setCurrent(textBox);
    }

    public String getText() {
        return textBox.getString();
    }

    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(navigator.getMidlet()).setCurrent(navigator);
        navigator.removeScreen(this, true);
        if (command == okCommand) {
            owner.post(new ArrayPrinter(eventCode, 0, this));
        }
    }
}
