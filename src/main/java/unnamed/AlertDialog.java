package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Alert box over the current screen, laid out like SystemNoticeScreen (915) on the alarm image.
 * The kind is the screen id: 910 to 912 are notices that OK or Back closes, 913 asks to exit and
 * 914 reports a lost session; OK on 913 or 914 exits the MIDlet. 913 comes with empty text and
 * says what it asks in its title.
 */
public final class AlertDialog extends BasePage {

    private Image boxImage;
    private String message;

    public AlertDialog(int kind, String text) {
        super(kind);
        message = text;
    }

    public void update() {
        boxImage = AppState.splashImage;
        if (AppState.running) {
            boxImage = Log.scaleImage(boxImage, AppState.screenWidth, 200);
        }
        int w = boxImage.getWidth(), h = boxImage.getHeight();
        addWidget(new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回"));
        // The text sits inside the image, 5 px in from each side and below the title line; an empty
        // text gets one blank line, as the view needs a line to page.
        showWidget(new ScrollableTextView(1000, message.length() == 0 ? " " : message, new Rect((AppState.screenWidth - w) / 2 + 5, AppState.screenHeight - AppState.marketScreen.height - 4 - h + AppState.fontHeight + 10, w - 10, h - AppState.fontHeight - 10)));
    }

    public void paintOverlay(Graphics g) {
        g.setFont(AppState.font);
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.drawImage(boxImage, AppState.screenWidth / 2, AppState.screenHeight - AppState.marketScreen.height - 4, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.drawString(id == 913 ? "退出程序" : "提示信息", AppState.screenWidth / 2, AppState.screenHeight - AppState.marketScreen.height - boxImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
        super.paintOverlay(g);
    }

    public void post(ArrayPrinter event) {
        if ((event.getCode() == 1006 || event.getCode() == 1007) && id >= 913) {
            navigator.exit();
        } else if (event.getCode() >= 1006 && event.getCode() <= 1008) {
            navigator.removeScreen(this, true);
        }
    }
}
