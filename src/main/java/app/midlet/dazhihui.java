/*
 * Runs the application as a MIDlet around a single QuoteCanvas. The first start creates the canvas
 * and shows it. Each later start shows the same canvas again, refreshes it and resumes it. A pause
 * refreshes it and suspends it. Static fields let other code reach the display, the canvas and the
 * running instance.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppState;
import unnamed.QuoteCanvas;

/**
 * 大智慧移动版主应用类
 */
public class dazhihui extends MIDlet {

    private static Display display = null;
    public static QuoteCanvas blueTalkingCanvas = null;
    public static int memorySize;
    private static dazhihui instance;

    public dazhihui() {
        display = null;
        blueTalkingCanvas = null;
        AppState.account = "J2ME";
        // Free heap in kilobytes at construction time; for example 2,097,152 free bytes gives
        // 2048.
        memorySize = (int)(Runtime.getRuntime().freeMemory() / 1024L);
        instance = this;
    }

    public static Display getDisplay() {
        return display;
    }

    public void startApp() {
        try {
            // On the first start the canvas is new, so it is only shown. The early return skips
            // refreshIndices and resume, which apply only to a canvas that was suspended earlier.
            if (blueTalkingCanvas == null) {
                blueTalkingCanvas = new QuoteCanvas(this);
                if (display == null) {
                    display = Display.getDisplay(this);
                }
                display.setCurrent(blueTalkingCanvas);
                return;
            }
            // display was set on the first start, so it is non-null on every later start.
            display.setCurrent(blueTalkingCanvas);
            blueTalkingCanvas.refreshIndices();
            blueTalkingCanvas.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
        // Reports the paused state first, then refreshes the canvas and suspends it.
        notifyPaused();
        if (blueTalkingCanvas != null) {
            blueTalkingCanvas.refreshIndices();
            blueTalkingCanvas.suspend();
        }
    }

    public void destroyApp(boolean unconditional) {}

    public static dazhihui getInstance() {
        return instance;
    }
}
