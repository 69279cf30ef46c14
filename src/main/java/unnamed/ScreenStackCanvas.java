/*
 * Runs a MIDP GameCanvas as a stack of Widget screens driven by one background thread. The thread
 * started in the constructor calls initialize() and createInitialScreen(), then loops. Each pass
 * repaints and waits for the paint; after a redraw request it also applies queued removals and a
 * pending initial screen, then sleeps for the rest of frameDelayMs. setScreen(), removeScreen(),
 * removeScreenById() and showRoot() edit the screens Vector under its lock, keep current pointing
 * at a stacked screen or null, and renumber each screen's mode to its stack index. The key and
 * pointer callbacks turn input into the keyStates flags and a PointerState, and most of them
 * report activity to TradeTimeoutGuard.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class ScreenStackCanvas extends GameCanvas implements Runnable
{
    private MIDlet midlet;
    private boolean running = false;
    /**
     * Bottom-to-top stack, where the last element is the top; the Vector also serves as the lock
     * for stack edits and for paint().
     */
    private Vector screens = new Vector();
    /**
     * The screen treated as active, usually the top of screens; showRoot() and removeScreenById()
     * can leave it null while screens remain.
     */
    protected Widget current = null;
    private Widget paintingScreen = null;
    /**
     * hasPendingInitial and pendingScreen together queue the screen from createInitialScreen();
     * applyPendingScreen() acts only when both are set and clears both afterwards.
     */
    private boolean hasPendingInitial = false;
    private Widget pendingScreen = null;
    /**
     * Set by stack edits; removePendingScreens() clears it after renumbering modes and hinting
     * garbage collection.
     */
    private boolean dirty = false;
    /**
     * Snapshot of GameCanvas.getKeyStates() taken by resetKeys(); getKeyStates() reports 0 while
     * the hardware state still equals it, so keys held across a screen change are not seen as new.
     */
    private int savedKeyStates;
    private int gameAction;
    private PointerState pointer;
    private int keyCode;
    /**
     * Minimum length of one loop pass in milliseconds; at 0 the loop never sleeps.
     */
    private long frameDelayMs = 0;
    /**
     * Screens that removePendingScreens() takes off the stack on the next redraw pass.
     */
    private Vector removedScreens = new Vector();
    private boolean pendingRemoval = false;
    private boolean suspended = false;
    private int paintIndex;
    private int lastKeyCode;
    /**
     * requestRedraw() sets both needsRedraw and firstPaint. firstPaint makes the next paint a full
     * one, and needsRedraw makes the next loop pass also apply queued stack changes.
     */
    private boolean needsRedraw = true;
    private int lastGameAction;
    /**
     * fullRepaint makes paint() draw every stacked screen instead of only the top, and lasts one
     * paint; repaintSelectedOnly decides whether screens with id 1001 are included in that pass.
     */
    private boolean fullRepaint = false;
    private boolean repaintSelectedOnly = false;
    private boolean firstPaint = true;
    /**
     * 21 flags filled by the key callbacks: 0 to 4 follow MIDP UP, DOWN, LEFT, RIGHT and FIRE, 5
     * to 10 the mapped actions -1 to -6, 11 to 19 the digit keys 1 to 9, and 20 key code 8 or -8.
     * The array stays null until run() starts.
     */
    public boolean[] keyStates = null;

    public ScreenStackCanvas(boolean keysEnabled, boolean pointerEnabled,
            MIDlet midlet)
    {
        // Passing false keeps key events delivered to keyPressed() and the other key callbacks.
        super(false);
        this.midlet = midlet;
        this.setFullScreenMode(true);
        // The loop thread starts before this constructor returns, so run() can call initialize()
        // and createInitialScreen() before a subclass constructor has finished. instance is set
        // first, because the screens built there take the canvas from getInstance().
        ScreenStackCanvas.instance = this;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final MIDlet getMidlet()
    {
        return this.midlet;
    }

    public final int getScreenWidth()
    {
        return this.getWidth();
    }

    public final int getScreenHeight()
    {
        return this.getHeight();
    }

    public final Widget getCurrentScreen()
    {
        return this.current;
    }

    public final int getScreenCount()
    {
        return this.screens.size();
    }

    /**
     * Pushes screen on top and makes it current. Any stacked screen whose getId() equals
     * screen.height is removed first, and a screen already on the stack moves to the top. A null
     * screen only requests a redraw.
     */
    public final void setScreen(Widget screen)
    {
        this.requestRedraw();
        if(screen == null)
        {
            return;
        }
        // Drop any screen already on the stack with the same id
        Widget existing = null;
        // Repeats until findScreen finds nothing, so every stacked screen sharing the new screen's
        // id is removed, including the same instance if it is pushed again.
        do
        {
           existing = this.findScreen(screen.id);
           if(existing != null)
           {
            this.removeScreen(existing, true);
           }
        }
        while(existing != null);
        // Clearing keys and snapshotting the hardware state stops a key still held on the previous
        // screen from acting on the new one.
        this.resetKeys();
        synchronized(this.screens)
        {
            this.current = screen;
            Widget target = screen;
            ScreenStackCanvas canvas = this;
            if(target != null)
            {
                try
                {
                    synchronized(canvas.screens)
                    {
                       // The mode is the stack size before adding, which equals the new index;
                       // e.g. with two screens below, it gets 2. setView() runs before update(),
                       // so update() already has its view.
                       int modeValue = canvas.screens.size();
                       canvas.screens.addElement(target);
                       target.setMode(modeValue);
                       target.setView(canvas);
                       target.update();
                    }
                }
                catch (Exception ex)
                {
                    // If update() throws, the trace is printed and the screen stays on the stack
                    // as current.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Renumbers every stacked screen's mode to its index so modes match positions after removals;
     * it takes no lock itself.
     */
    private void refreshIndices()
    {
        for(int i = 0; i < this.screens.size(); i++)
        {
            Widget widget = (Widget)this.screens.elementAt(i);
            widget.setMode(i);
        }
    }

    /**
     * Resets the stack to at most two screens: the one with id 4000, if present, beneath the one
     * with id 1001. Nothing happens without a 1001 screen. The dropped screens get neither
     * clearState() nor layout(); only the root gets both. If the root was not current, makeCurrent
     * picks the new top, which is the root, and otherwise current becomes null.
     */
    public final void showRoot(int reserved, boolean makeCurrent)
    {
        Widget rootScreen = this.findScreen(1001);
        Widget baseScreen = this.findScreen(4000);
        if(rootScreen == null)
        {
            return;
        }
        this.requestRedraw();
        try
        {
            synchronized(this.screens)
            {
                this.screens.removeAllElements();
                if(baseScreen != null)
                {
                    this.screens.addElement(baseScreen);
                }
                this.screens.addElement(rootScreen);
                this.dirty = true;
                if(rootScreen != this.current)
                {
                    if(this.screens.size() > 0 && makeCurrent)
                    {
                        this.current = (Widget)this.screens.elementAt(this.screens.size() - 1);
                    }
                    else
                    {
                        this.current = null;
                    }
                }
                try
                {
                    rootScreen.clearState();
                    rootScreen.layout();
                }
                catch (Exception ex)
                {
                }
            }
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
        }
        finally
        {
            this.refreshIndices();
        }
    }

    /**
     * Removes screen and calls its layout(); a null screen does nothing. If screen is current, or
     * nothing is current, and it is stacked, current moves to the second element from the top, or
     * to null if it was the only one. With stack A, B, C and C current, removing C makes B
     * current. Removing A while B is current leaves current unchanged.
     */
    public final void removeScreen(Widget screen, boolean selectTop)
    {
        if(screen == null)
        {
            return;
        }
        this.requestRedraw();
        try
        {
            synchronized(this.screens)
            {
                int isCurrent = 0;
                if(this.current == null || screen == this.current)
                {
                    isCurrent = 1;
                }
                int index;
                if((index = this.screens.indexOf(screen)) >= 0 && isCurrent != 0)
                {
                    if(this.screens.size() > 1)
                    {
                        Widget previous = (Widget)this.screens.elementAt(this.screens.size() - 2);
                        if(previous == null)
                        {
                            this.current = null;
                        }
                        else if(this.screens.indexOf(previous) != -1)
                        {
                            this.current = previous;
                        }
                    }
                    else
                    {
                        this.current = null;
                    }
                }
                try
                {
                    // Exceptions from layout() are swallowed so that the removal below still
                    // happens.
                    screen.layout();
                }
                catch (Exception ex)
                {
                }
                this.screens.removeElement(screen);
                this.dirty = true;
            }
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
        }
        finally
        {
            // Modes are renumbered even if removal failed; e.g. a screen at index 1 becomes 0
            // after the screen below it is removed.
            this.refreshIndices();
        }
    }

    /**
     * Removes the lowest screen with screenId, if one exists, then calls clearState() and layout()
     * on it. When that screen was current, removeAll chooses between making the new top current
     * and leaving current null.
     */
    public final void removeScreenById(int screenId, boolean removeAll)
    {
        Widget screen = this.findScreen(screenId);
        this.requestRedraw();
        try
        {
            synchronized(this.screens)
            {
                if(screen != null)
                {
                    int index = this.screens.indexOf(screen);
                    this.screens.removeElement(screen);
                    this.dirty = true;
                    if(index >= 0)
                    {
                        if(screen == this.current)
                        {
                            if(this.screens.size() > 0 && removeAll)
                            {
                                this.current = (Widget)this.screens.elementAt(this.screens.size() - 1);
                            }
                            else
                            {
                                this.current = null;
                            }
                        }
                        try
                        {
                            screen.clearState();
                            screen.layout();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
        }
        finally
        {
            this.refreshIndices();
        }
    }

    /**
     * Scans from the bottom and returns the first screen whose getId() equals screenId, or
     * null. Does not lock screens.
     */
    public final Widget findScreen(int screenId)
    {
        Widget screen = null;
        int i = 0;
        while(i < this.screens.size())
        {
            screen = (Widget)this.screens.elementAt(i);
            if(screen.getId() != screenId)
            {
                i++;
            }
            else
            {
                return screen;
            }
        }
        return null;
    }

    /**
     * Replaces the whole stack with pendingScreen. Each existing screen gets clearState() and
     * layout() with errors ignored, and the stack is emptied. The pending screen is then pushed at
     * mode 0, made current and updated. Returns true only when a screen was applied; both pending
     * fields are cleared afterwards, so a second call returns false.
     */
    protected boolean applyPendingScreen()
    {
        if(this.hasPendingInitial && this.pendingScreen != null)
        {
            synchronized(this.screens)
            {
                if(this.screens.size() > 0)
                {
                    this.current = null;
                    Widget screen = null;
                    for(int i = 0; i < this.screens.size(); i++)
                    {
                        try
                        {
                            screen = (Widget)this.screens.elementAt(i);
                            screen.clearState();
                            screen.layout();
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    this.screens.removeAllElements();
                    System.gc();
                    Thread.yield();
                }
            }
            try
            {
                this.pendingScreen.setView(this);
                this.pendingScreen.setMode(0);
                this.current = this.pendingScreen;
                this.screens.addElement(this.current);
                this.current.update();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            this.pendingScreen = null;
            this.hasPendingInitial = false;
            return true;
        }
        return false;
    }

    /**
     * Takes each screen in removedScreens off the stack and makes the new top current, or null on
     * an empty stack; the queue is emptied even on error. A set dirty flag, from here or from
     * another stack edit, then triggers one renumbering and a garbage collection hint.
     */
    private void removePendingScreens()
    {
        if(this.removedScreens.size() > 0)
        {
            try
            {
                synchronized(this.screens)
                {
                    this.dirty = true;
                    Widget screen = null;
                    for(int i = 0; i < this.removedScreens.size(); i++)
                    {
                        screen = (Widget)this.removedScreens.elementAt(i);
                        this.screens.removeElement(screen);
                    }
                    if(this.screens.size() > 0)
                    {
                        this.current = (Widget)this.screens.elementAt(this.screens.size() - 1);
                    }
                    else
                    {
                        this.current = null;
                    }
                }
            }
            catch (Exception ex6)
            {
                ex6.printStackTrace();
            }
            finally
            {
                this.removedScreens.removeAllElements();
            }
        }
        if(this.dirty)
        {
            this.dirty = false;
            this.refreshIndices();
            System.gc();
            Thread.yield();
        }
    }

    /**
     * While suspended, paint() still draws screens into the off-screen buffer but skips
     * super.paint(), so nothing is copied to the display.
     */
    public void suspend()
    {
        this.suspended = true;
    }

    public void resume()
    {
        this.suspended = false;
    }

    /**
     * Body of the thread started in the constructor. It allocates keyStates and calls
     * initialize(). It records zoom (1 with pointer events, 2 without) and the screen size in
     * AppState. It then queues and applies createInitialScreen() and loops until running turns
     * false.
     */
    public void run()
    {
        this.keyStates = new boolean[21];
        this.initialize();
        if(this.hasPointerEvents())
        {
            AppState.zoom = 1;
        }
        else
        {
            AppState.zoom = 2;
        }
        AppState.screenWidth = this.getWidth();
        AppState.screenHeight = this.getHeight();
        Widget screen;
        if((screen = this.createInitialScreen()) != null)
        {
            this.hasPendingInitial = true;
            this.pendingScreen = screen;
        }
        long startTime;
        this.applyPendingScreen();
        this.running = true;
        this.needsRedraw = true;
        // Both branches repaint and wait for the paint. A pass after requestRedraw() also applies
        // queued removals and the pending screen, then clears needsRedraw. Each pass sleeps for
        // the rest of frameDelayMs; e.g. a 50 ms delay with 12 ms of work gives 38 ms of sleep.
        while(this.running)
        {
            try
            {
                startTime = System.currentTimeMillis();
                if(!this.needsRedraw)
                {
                    this.repaint();
                    this.serviceRepaints();
                    long delta;
                    if((delta = System.currentTimeMillis() - startTime) < this.frameDelayMs)
                    {
                        try
                        {
                            Thread.sleep(this.frameDelayMs - delta);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
                else
                {
                    this.repaint();
                    this.serviceRepaints();
                    this.removePendingScreens();
                    this.applyPendingScreen();
                    this.needsRedraw = false;
                    long delta;
                    if((delta = System.currentTimeMillis() - startTime) < this.frameDelayMs)
                    {
                        try
                        {
                            Thread.sleep(this.frameDelayMs - delta);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
            catch (Exception ex1)
            {
                // Exceptions and Errors in a pass are printed and the loop carries on.
                ex1.printStackTrace();
            }
            catch (Error ex)
            {
                ex.printStackTrace();
            }
        }
        // Once the loop ends, each screen gets layout() from top to bottom, and then the MIDlet is
        // destroyed.
        try
        {
             this.destroyScreens();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.quit();
    }

    /**
     * Stops the loop and destroys the MIDlet at once from the calling thread; when the loop thread
     * sees running false, it also runs destroyScreens() and quit().
     */
    public final void exit()
    {
        AppState.touchY = 0;
        this.running = false;
        this.quit();
    }

    /**
     * Clears the display's current Displayable and calls notifyDestroyed(); exceptions are
     * printed, not thrown.
     */
    private void quit()
    {
        try
        {
            Display.getDisplay(this.midlet).setCurrent(null);
            this.midlet.notifyDestroyed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stack edits call this, so the next loop pass applies queued changes and the next paint draws
     * screens in full.
     */
    public final void requestRedraw()
    {
        this.needsRedraw = true;
        this.firstPaint = true;
    }

    public final void setFrameRate(int fps)
    {
        // Integer division: 20 fps gives 50 ms and 3 fps gives 333 ms. An fps of 0 throws
        // ArithmeticException, and any fps above 1000 gives 0, so the loop never sleeps.
        this.frameDelayMs = 1000 / fps;
    }

    public final void requestFullRepaint()
    {
        // With repaintSelectedOnly false, screens with id 1001 are skipped during that full pass.
        this.fullRepaint = true;
        this.repaintSelectedOnly = false;
    }

    /**
     * Like requestFullRepaint, but screens with id 1001 are drawn too.
     */
    public final void requestSelectedRepaint()
    {
        this.fullRepaint = true;
        this.repaintSelectedOnly = true;
    }

    /**
     * Draws into the GameCanvas off-screen buffer from getGraphics(), then lets super.paint() copy
     * that buffer to graphics. Under the screens lock it walks the stack from bottom to top. Each
     * visible screen drawn bumps AppState.touchY, which wraps to 0 at Integer.MAX_VALUE.
     */
    public void paint(Graphics graphics)
    {
        if(this.screens.size() == 0)
        {
            return;
        }
        try
        {
            synchronized(this.screens)
            {
                this.paintIndex = 0;
                while(this.paintIndex < this.screens.size())
                {
                    // Once exit() clears running, the pass ends here before the buffer is copied.
                    if(!this.running)
                    {
                        return;
                    }
                    // Unless a full repaint was requested, only the top screen is drawn
                    if(this.fullRepaint || this.screens.size() <= 1 || this.paintIndex >= this.screens.size() - 1)
                    {
                        this.paintingScreen = (Widget)this.screens.elementAt(this.paintIndex);
                        if(this.paintingScreen != null && (!this.fullRepaint || this.repaintSelectedOnly
                                || this.paintingScreen.id != 1001 && this.paintingScreen.id != 1001))
                        {
                            if(this.paintingScreen.isVisible())
                            {
                                AppState.touchY++;
                                if(AppState.touchY >= 0x7FFFFFFF)
                                {
                                    AppState.touchY = 0;
                                }
                                // A full paint happens while needsRedraw or firstPaint is set.
                                // run() repaints before clearing needsRedraw, so the frame after
                                // requestRedraw() is drawn in full; later frames only call
                                // paintForeground().
                                if(!this.needsRedraw && !this.firstPaint)
                                {
                                    this.paintingScreen.paintForeground(this.getGraphics());
                                }
                                else
                                {
                                    this.paintingScreen.paint(this.getGraphics());
                                    this.paintingScreen.paintOverlay(this.getGraphics());
                                    this.firstPaint = false;
                                }
                            }
                            this.paintingScreen = null;
                        }
                    }
                    this.paintIndex++;
                }
                // Reset after one pass, so requestFullRepaint() affects a single frame.
                this.fullRepaint = false;
            }
            if(!this.suspended)
            {
                super.paint(graphics);
            }
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
        }
        catch (Error ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the stored action, the key code, every key flag and the pointer, then snapshots the
     * hardware key state so getKeyStates() hides it until it changes.
     */
    public final void resetKeys()
    {
        this.gameAction = 0;
        this.keyCode = 0;
        if(this.keyStates != null)
        {
            for(int i = 0; i < 21; i++)
            {
                this.keyStates[i] = false;
            }
        }
        this.savedKeyStates = super.getKeyStates();
        this.pointer = null;
    }

    public final boolean[] getKeyArray()
    {
        return this.keyStates;
    }

    /**
     * Returns 0 while the hardware bits still equal the snapshot. E.g. holding a key through
     * setScreen() yields 0 until the bits change, or until keyReleased() zeroes the snapshot.
     */
    public int getKeyStates()
    {
        int states = super.getKeyStates();
        if(this.savedKeyStates == states)
        {
            return 0;
        }
        return states;
    }

    /**
     * Maps a key to the action the callbacks store. The first five checks read the field keyCode,
     * which keyPressed() and keyRepeated() set just before calling; in keyReleased() it still
     * holds the last pressed code. A stored 6 or -6 gives MIDP DOWN (6) when the platform also
     * reports DOWN, and otherwise -1. A stored 7 or -7 gives -2, 21 gives -1 and 22 gives -2.
     */
    public int getGameAction(int keyCode)
    {
        if(Math.abs(this.keyCode) == Math.abs(-6) && Math.abs(super.getGameAction(keyCode)) == 6)
        {
            return 6;
        }
        if(Math.abs(this.keyCode) == Math.abs(-6))
        {
            return -1;
        }
        if(Math.abs(this.keyCode) == Math.abs(-7))
        {
            return -2;
        }
        if(Math.abs(this.keyCode) == 21)
        {
            return -1;
        }
        if(Math.abs(this.keyCode) == 22)
        {
            return -2;
        }
        // Digit codes 49 to 57 give 38 minus the code, -11 to -19; e.g. 53 gives -15, which the
        // callbacks store at keyStates[15].
        if (keyCode >= 49 && keyCode <= 57)
        {
            return 38-keyCode;
        }
        // 35, 48 and 42 are the MIDP codes for '#', '0' and '*'; they map to -6, -4 and -5, and so
        // to flags 10, 8 and 9. Any other key takes the platform's action.
        switch (keyCode)
        {
            case 35:
                return -6;
            case 48:
                return -4;
            case 42:
                return -5;
            default:
                return super.getGameAction(keyCode);
        }
    }

    /**
     * Records the raw code and the platform action for getLastKeyCode() and getLastGameAction(),
     * then the mapped action, and sets the matching flag. Digit actions set flags 11 to 19 and
     * return before the key 8 check.
     */
    protected void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);
        TradeTimeoutGuard.getInstance().register(this);
        int gameAction = super.getGameAction(keyCode);
        this.lastKeyCode = keyCode;
        this.lastGameAction = gameAction;
        this.keyCode = keyCode;
        this.gameAction = this.getGameAction(keyCode);
        if(-this.gameAction >= 11)
        {
            this.keyStates[-this.gameAction] = true;
            return;
        }
        // Key code 8 or -8 sets flag 20 in addition to any action flag.
        if(this.keyCode == -8 || this.keyCode == 8)
        {
            this.keyStates[20] = true;
        }
        // Code -53 with action 12 also sets flag 9, the same flag the '*' key uses.
        if(this.keyCode == -53 && this.gameAction == 12)
        {
            this.keyStates[9] = true;
        }
        // MIDP UP, DOWN, LEFT, RIGHT and FIRE (1, 6, 2, 5, 8) set flags 0, 1, 2, 3 and 4; actions
        // -1 to -6 set flags 5 to 10.
        switch (this.gameAction)
        {
            case -6:
                this.keyStates[10] = true;
                break;
            case -5:
                this.keyStates[9] = true;
                break;
            case -4:
                this.keyStates[8] = true;
                break;
            case -3:
                this.keyStates[7] = true;
                break;
            case -2:
                this.keyStates[6] = true;
                break;
            case -1:
                this.keyStates[5] = true;
                break;
            case 1:
                this.keyStates[0] = true;
                break;
            case 2:
                this.keyStates[2] = true;
                break;
            case 5:
                this.keyStates[3] = true;
                break;
            case 6:
                this.keyStates[1] = true;
                break;
            case 8:
                this.keyStates[4] = true;
                break;
        }
    }

    /**
     * Ignored while a redraw is pending, so repeats do not reach a screen being swapped in.
     * Repeats set only digit and direction flags, never FIRE or the flags for actions -1 to -6,
     * and the flags stay on until keyReleased().
     */
    protected void keyRepeated(int keyCode)
    {
        super.keyRepeated(keyCode);
        TradeTimeoutGuard.getInstance().register(this);
        if(this.needsRedraw)
        {
            return;
        }
        this.keyCode = keyCode;
        this.gameAction = this.getGameAction(keyCode);
        if(-this.gameAction >= 11)
        {
            this.keyStates[-this.gameAction] = true;
        }
        else
        {
            switch (this.gameAction)
            {
                case 1:
                    this.keyStates[0] = true;
                    break;
                case 2:
                    this.keyStates[2] = true;
                    break;
                case 5:
                    this.keyStates[3] = true;
                    break;
                case 6:
                    this.keyStates[1] = true;
                    break;
            }
        }
    }

    /**
     * Clears the flag set for the key, then zeroes keyCode, the action and the snapshot, so
     * getKeyStates() again reports any bits still held.
     */
    protected void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
        TradeTimeoutGuard.getInstance().register(this);
        // The mapping reads the stored keyCode of the last press, so the branches for codes 6, 7,
        // 21 and 22 follow that press rather than the key released.
        this.gameAction = this.getGameAction(keyCode);
        if(this.keyCode == -53 && this.gameAction == 12)
        {
            this.keyStates[9] = false;
        }
        if(-this.gameAction >= 11)
        {
          this.keyStates[-this.gameAction] = false;
        }
        else
        {
            switch (this.gameAction)
            {
                case 1:
                    this.keyStates[0] = false;
                    break;
                case 2:
                    this.keyStates[2] = false;
                    break;
                case 5:
                    this.keyStates[3] = false;
                    break;
                case 6:
                    this.keyStates[1] = false;
                    break;
                case 8:
                    this.keyStates[4] = false;
                    break;
                case -6:
                    this.keyStates[10] = false;
                    break;
                case -5:
                    this.keyStates[9] = false;
                    break;
                case -4:
                    this.keyStates[8] = false;
                    break;
                case -3:
                    this.keyStates[7] = false;
                    break;
                case -2:
                    this.keyStates[6] = false;
                    break;
                case -1:
                    this.keyStates[5] = false;
                    break;
            }
            // Flag 20 is cleared only on this non-digit branch, using the stored code of the last
            // press.
            if(this.keyCode == -8 || this.keyCode == 8)
            {
                this.keyStates[20] = false;
            }
        }
        this.gameAction = 0;
        this.keyCode = 0;
        this.savedKeyStates = 0;
    }

    /**
     * One PointerState is reused for press and drag positions; pointerReleased() and resetKeys()
     * drop it, so null means no contact.
     */
    protected void pointerPressed(int pointerX, int pointerY)
    {
        TradeTimeoutGuard.getInstance().register(this);
        if(this.pointer == null)
        {
            this.pointer = new PointerState(pointerX, pointerY);
        }
        else
        {
            this.pointer.set(pointerX, pointerY);
        }
    }

    protected void pointerReleased(int pointerX, int pointerY)
    {
        TradeTimeoutGuard.getInstance().register(this);
        this.pointer = null;
    }

    /**
     * Unlike press and release, dragging does not register with TradeTimeoutGuard.
     */
    protected void pointerDragged(int pointerX, int pointerY)
    {
        if(this.pointer == null)
        {
            this.pointer = new PointerState(pointerX, pointerY);
        }
        else
        {
            this.pointer.set(pointerX, pointerY);
        }
    }

    /**
     * Runs once after the loop ends. It calls layout() on each screen from top to bottom, hints
     * garbage collection, and swallows any exception so quit() still runs.
     */
    private void destroyScreens()
    {
        try
        {
            if(this.screens.size() > 0)
            {
                Widget screen;
                for(int i = this.screens.size() - 1; i >= 0; i--)
                {
                   screen = (Widget)this.screens.elementAt(i);
                   screen.layout();
                }
            }
            System.gc();
            Thread.yield();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called on the loop thread before any screen exists and before the AppState zoom and size
     * values are set.
     */
    public abstract void initialize();

    /**
     * Called on the loop thread after initialize(); a null result leaves the stack empty, and
     * paint() then draws nothing.
     */
    public abstract Widget createInitialScreen();

    public final int getLastKeyCode()
    {
        return this.lastKeyCode;
    }

    public final int getLastGameAction()
    {
        return this.lastGameAction;
    }

    /**
     * Forgets the last pressed key code, so a control reads one press once.
     */
    public final void clearKey()
    {
        this.lastKeyCode = 0;
    }

    /**
     * Set in the constructor before the loop thread starts; it stays null until a canvas is built,
     * and a later canvas replaces it.
     */
    public static ScreenStackCanvas getInstance()
    {
        return ScreenStackCanvas.instance;
    }

    private static ScreenStackCanvas instance;
}
