/*
 * Shows a system notice over the market screen. update loads and sizes the alarm image, then
 * builds a text panel and a soft-key bar inside it, so it must run before paintOverlay draws them.
 * Any key or drag closes the notice; key slot 5, or a drag in the left soft-key area, also opens a
 * stock list for the queue entry matching the constructor's index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemNoticeScreen extends BasePage {

    private ScrollableTextView textPanel;
    private SoftKeyBar buttonBar;
    private Image alarmImage;
    private int imageWidth, imageHeight;
    private String message;
    private int stockIndex;

    public SystemNoticeScreen(int index, String newsMessage) {

        super(915);
        message = newsMessage;
        stockIndex = index;
    }

    public void update() {

        // When AppState.running is set, the image is stretched to full screen width and 200 pixels
        // high; otherwise it keeps its own size.
        alarmImage = Log.loadImage("/screen/spalarm.png");
        if (AppState.running) {
            alarmImage = Log.scaleImage(alarmImage, AppState.screenWidth, 200);
        }
        imageWidth = alarmImage.getWidth();
        imageHeight = alarmImage.getHeight();

        // The image bottom sits 4 pixels above the market screen. Text is inset 5 pixels from each
        // side and starts fontHeight + 10 below the image top, leaving room for the title; a
        // 240x200 image gives x 5, width 230, height 190 − fontHeight.
        Rect w = new Rect((AppState.screenWidth - imageWidth) / 2 + 5, AppState.screenHeight - AppState.marketScreen.height - 4 - imageHeight + AppState.fontHeight + 10, imageWidth - 10, imageHeight - AppState.fontHeight - 10);

        textPanel = new ScrollableTextView(1000, message, w);

        textPanel.setTextAlign(64);

        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "进入", "返回");
    }

    public void paintOverlay(Graphics g) {

        g.setFont(AppState.font);

        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);

        g.drawImage(alarmImage, AppState.screenWidth / 2, AppState.screenHeight - AppState.marketScreen.height - 4, Graphics.BOTTOM | Graphics.HCENTER);

        g.setColor(0xffffff);
        // This y lies 4 pixels below the image top, inside the title band reserved in update.
        g.drawString("系统提示", AppState.screenWidth / 2, AppState.screenHeight - AppState.marketScreen.height - imageHeight, Graphics.TOP | Graphics.HCENTER);

        textPanel.draw(g);

        buttonBar.draw(g);
    }

    /**
     * Linear search of AppState.queue by the top field; returns null when nothing matches, and
     * that null is handed to StockListScreen.
     */
    private static QuoteData findMarketEntry(int code) {

        int index;
        QuoteData entry;
        for (index = 0; index < AppState.queue.size(); index++) {
            if ((entry = (QuoteData) AppState.queue.elementAt(index)).top == code) {
                return entry;
            }
        }
        return null;
    }

    public void handleKeyInput(boolean isKeyDown[]) {

        // Removal comes first, so every key closes the notice.
        navigator.removeScreen(this, true);

        if (isKeyDown[5]) {

            navigator.setScreen(new StockListScreen(findMarketEntry(stockIndex)));

        }

        navigator.resetKeys();

        AppState.statusText = "";
        AppState.loadCount = 0;
    }

    public void handlePointerDrag(int dragX, int dragY) {

        // Any drag closes the notice. When contains returns true, the market list is opened
        // first.
        if (buttonBar.leftArea.contains(dragX, dragY)) {

            navigator.setScreen(new StockListScreen(findMarketEntry(stockIndex)));
        }

        navigator.removeScreen(this, true);

        AppState.statusText = "";
        AppState.loadCount = 0;
    }
}
