/*
 * Edits one string in a native LCDUI Form shown in place of the navigator. update builds the form
 * and makes it current. The OK command stores the trimmed text in AppState.lastUrl, and both
 * commands remove this page and show the navigator again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 文本输入框
 * 
 */
public final class TextInputPage extends BasePage implements CommandListener {

    private Display display;
    private Form form;
    private TextField inputField;
    private Command okCommand;
    private Command backCommand;
    private String initialText;
    private int state3;



    public TextInputPage(String initialText) {
        super(6999);
        this.initialText = initialText;
        state3 = 0;
    }



    public final void update() {

        // The display is fetched here, so commandAction depends on update having run first.
        display = Display.getDisplay(navigator.getMidlet());
        form = new Form("");
        // In LCDUI, type 4 is Command.OK and type 7 is Command.EXIT; the lower priority number
        // ranks first.
        okCommand = new Command("确定", 4, 1);
        backCommand = new Command("返回", 7, 2);
        // Accepts at least 50 characters, or the whole initial text if longer; constraint 0 allows any text.
        inputField = new TextField("", initialText, initialText == null ? 50 : Math.max(50, initialText.length()), 0);
        form.append(inputField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    

    public final void paintOverlay(Graphics graphics) {

    }



    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Only this command writes a result; the other one leaves AppState.lastUrl unchanged.
            AppState.lastUrl = inputField.getString().trim();
            navigator.removeScreen(this, true);
            display.setCurrent(navigator);
        } else if (command == backCommand) {
            try {
                navigator.removeScreen(this, true);
                display.setCurrent(navigator);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
