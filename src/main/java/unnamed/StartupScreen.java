/*
 * Runs the startup screen: it loads stored settings and images, logs in to a server, fetches the
 * first data, and then hands over to the home menu or a dialog. A background thread started from
 * the paint path runs loadConfig and layoutRegions, which raise the shared progress counter to 99
 * while they fill AppState with fonts, screen rectangles, images and saved account values. Each
 * paint then advances progress and moves screenState from 0 (loading) to 1 (login) to 2 (data
 * query). The network replies arrive either through the NetworkClient sessions polled in
 * paintForeground or through onResponse, and each reply sets progress to 98 so the bar can finish.
 * A stall at 90 leads to one automatic reconnect, and a second stall opens the network choice
 * screen.
 */
package unnamed;

import app.midlet.dazhihui;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Runnable lets the paint path start run() on its own thread for the slow loading work, and
 * CommandListener receives the OK and exit commands of the network choice list built in update().
 */
public final class StartupScreen extends BasePage implements Runnable, CommandListener {

    /**
     * Only the array is made here; both touch rectangles are filled in update(), so pointer
     * presses must not arrive before update() has run.
     */
    public StartupScreen()
    {
        super(100);
        touchAreas = new Rect[2];
    }

    /**
     * Prepares the screen before its first paint: it reads the packaged properties, builds the two
     * bottom touch zones, loads the background image, builds the network choice list with its
     * commands and sets the font choice default. It resets screenState to 0, so the loading thread
     * is started again the next time paintToolbar sees AppState.touchY equal to 5.
     */
    public final void update()
    {
        screenState = 0;
        Hashtable properties = ResourceProperties.loadProperties("m");
        userName = (String) properties.get("name1");
        // The emulator property is compared with a fixed one-character string, and a match sets
        // AppState.autoHeartbeat, which later makes screen state 0 send the login packet directly
        // instead of opening NetworkClient sessions.
        AppState.autoHeartbeat = ((String) properties.get("emulator")).equals("\u662F");
        AppState.deviceId = ResourceProperties.getString("name");
        marketIp = ResourceProperties.getString("marketIP");
        AppState.statusLine = ResourceProperties.getString("tradeIP");
        AppState.lastSymbol = ResourceProperties.getString("flag");
        // The left zone covers the first fifth of a 24-pixel strip at the bottom, and the right
        // zone starts at four fifths of the width; on a 240 by 320 screen they are (0,296,48,24)
        // and (192,296,48,24).
        touchAreas[0] = new Rect(0, AppState.screenHeight - 24, AppState.screenWidth / 5, 24);
        touchAreas[1] = new Rect((AppState.screenWidth << 2) / 5, AppState.screenHeight - 24, AppState.screenWidth / 5, 24);
        bgImage = Log.loadImage("/bg");
        // Sharing the background as AppState.upImage makes paintToolbar use drawMain rather than
        // drawLoading in states 1 and 2, unless the image failed to load and is null.
        AppState.upImage = bgImage;
        // In MIDP, list type 3 is IMPLICIT, so a selection fires List.SELECT_COMMAND at once, and
        // fit policy 1 wraps long entries; the entries come from networkOptions.
        serverList = new List("\u9009\u62E9\u7F51\u7EDC\u8FDE\u63A5", 3, networkOptions, null);
        serverList.setFitPolicy(1);
        // Command types 4 and 7 are the MIDP OK and EXIT types; commandAction tells them apart by
        // identity against these two fields.
        okCommand = new Command("\u786E\u5B9A", 4, 1);
        exitCommand = new Command("\u9000\u51FA", 7, 1);
        serverList.addCommand(okCommand);
        serverList.addCommand(exitCommand);
        serverList.setCommandListener(this);
        // Slot 0 holds the session submitted with connect mode 1 and slot 1 the session submitted
        // with modes 2, 3 or 4, as set up in paintToolbar and connectTo.
        loginSessions = new NetworkClient[2];
        RecordCache settings = new RecordCache("DZHtianyuan1");
        userName = ResourceProperties.getString("name");
        // A stored font choice of 0 means none was saved, so 3 is used, and loadConfig maps it to
        // the small system font.
        if ((AppState.col = settings.getInt("FONT_CHOICE")) == 0)
            AppState.col = 3;
    }

    /**
     * Body of the loading thread: it picks the layout mode from the screen size, builds the
     * session id, and then runs loadConfig followed by layoutRegions, which moves progress from 1
     * up to 99.
     */
    public final void run()
    {
        // A screen of about 320 by 240 sets AppState.paused, and a screen wider than 350 and
        // taller than 550 sets AppState.running; running switches on the doubled image sizes and
        // larger regions used throughout this class.
        if (AppState.screenWidth > 310 && AppState.screenWidth < 330 && AppState.screenHeight > 230 && AppState.screenHeight < 250)
        {
            AppState.paused = true;
        } else
        if (AppState.screenWidth > 350 && AppState.screenHeight > 550)
            AppState.running = true;
        // Session id: the flag name followed by random digits and a trailing "R"
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(AppState.flagName);
        Random random = new Random();
        int digits;
        // A three-character flag name gets 16 digits and any other length gets 15; a
        // three-character name thus gives 3 + 16 + 1 = 20 characters once the trailing "R" is
        // added.
        if (AppState.flagName.length() == 3)
            digits = 16;
        else
            digits = 15;
        for (int j = 0; j < digits; j++)
            stringbuffer.append(Math.abs(random.nextInt()) % 10);

        stringbuffer.append("R");
        sessionId = stringbuffer.toString();
        // The large layout uses mode 3 with 13 by 22 character cells, and the small one mode 2
        // with 6 by 9 cells; layoutRegions later reads these cell sizes for the side panel width
        // and the chart offset.
        if (AppState.running)
        {
            AppState.mode = 3;
            Log.charWidth = 13;
            Log.charHeight = 22;
        } else
        {
            AppState.mode = 2;
            Log.charWidth = 6;
            Log.charHeight = 9;
        }
        // loadConfig must come first because layoutRegions reads values it sets, such as
        // AppState.fontHeight, AppState.zoom and AppState.pageCols.
        loadConfig();
        layoutRegions();
    }

    /**
     * The overlay pass repaints the whole screen through paintToolbar, so progress is advanced on
     * this pass as well as on paintForeground.
     */
    public final void paintOverlay(Graphics g)
    {
        super.paintOverlay(g);
        paintToolbar(g);
    }

    /**
     * Each foreground paint first takes the current canvas size, and then, during login, checks
     * the two NetworkClient sessions before drawing.
     */
    public final void paintForeground(Graphics g)
    {
        super.paintForeground(g);
        AppState.screenWidth = navigator.getWidth();
        AppState.screenHeight = navigator.getHeight();
        // Session 0 is checked before session 1, so when both have succeeded the mode-1 session
        // decides AppState.frame and supplies the notice.
        if (screenState == 1)
        {
            if (loginSessions[0] != null && loginSessions[0].isSucceeded())
            {
                AppState.frame = loginSessions[0].connectMode;
                handleNotice(loginSessions[0].getResponse());
                // The session is cancelled right after its notice is handled; handleNotice sets
                // progress to 98, which lets the state-1 bar run on to 100 and enter the data
                // query.
                loginSessions[0].cancel();
            } else
            if (loginSessions[1] != null && loginSessions[1].isSucceeded())
            {
                AppState.frame = loginSessions[1].connectMode;
                handleNotice(loginSessions[1].getResponse());
                loginSessions[1].cancel();
            } else
            if (loginSessions[0] != null && loginSessions[1] != null)
            {
                if (loginSessions[0].isCancelled() && loginSessions[1].isCancelled())
                {
                    Object result = null;
                    StartupScreen screen = this;
                }
            } else
            if (loginSessions[0] != null && loginSessions[0].isCancelled())
            {
                Object result = null;
                StartupScreen screen = this;
            } else
            if (loginSessions[1] != null && loginSessions[1].isCancelled())
            {
                Object result = null;
                StartupScreen screen = this;
            }
        }
        paintToolbar(g);
    }

    /**
     * Reads the notice block of a login reply received through a NetworkClient session; a null
     * response, or one without key 1000, changes nothing, and progress stays where it was.
     */
    private void handleNotice(Response response)
    {
        if (response == null)
            return;
        // Field order in key 1000 is fixed: market host list, trade host list, notice text, new
        // version string, download address, update mode byte and one unused byte; every read must
        // stay in this order to keep the reader aligned.
        byte noticeData[] = response.getValue(1000);
        if (noticeData != null)
        {
            DataReader reader = new DataReader(noticeData);
            String marketHosts[] = reader.readStringArray();
            String tradeHosts[] = reader.readStringArray();
            String notice = reader.readString();
            AppState.lastError = notice;
            Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
            String version = reader.readString();
            AppState.nick = version.trim();
            Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
            String downloadUrl = reader.readString();
            AppState.phone = downloadUrl.trim();
            Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
            // An update mode of 1 makes the final step of state 2 show the upgrade dialog instead
            // of the home menu.
            updateMode = reader.readByte();
            reader.readByte();
            // A non-empty marketIP property takes precedence over the first market host sent by
            // the server; the trade host is used only when the tradeIP property left
            // AppState.statusLine empty.
            if (marketIp.length() == 0)
                AppState.serverAddress = marketHosts[0];
            else
                AppState.serverAddress = marketIp;
            if (AppState.statusLine.length() == 0)
                AppState.statusLine = tradeHosts[0];
            RecordCache settings = new RecordCache("DZHtianyuan1");
            settings.putString("SYSTEM_ID", AppState.email);
            // The id stored under SYSTEM_ID is saved again without its trailing "R", so later
            // logins send the shortened form built from the session id.
            if (AppState.email.endsWith("R"))
                AppState.email = AppState.email.substring(0, AppState.email.length() - 1);
            settings.putString("SYSTEM_ID", AppState.email);
            settings.putString("SHSI", AppState.serverAddress);
            // Setting 98 moves progress above the hold band at 90 to 94, so each later paint adds
            // one until the state-1 cap of 100 is reached.
            progress = 98;
        }
    }

    /**
     * Drives the whole startup flow on every paint: it may start the loading thread, clears the
     * screen, and then advances progress and acts on state 2, state 1 and state 0 in that order.
     * Because states are tested in that order, a switch from state 1 to 2 takes effect on the next
     * paint, while a switch from 0 to 1 still draws once in this paint.
     */
    private void paintToolbar(Graphics g)
    {
        // The loader thread is started only when AppState.touchY equals 5 while still in state 0;
        // the same counter's parity later paces the progress bar.
        if (AppState.touchY == 5 && screenState == 0)
        {
            Thread thread = new Thread(this);
            thread.start();
        }
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
        if (screenState == 2)
        {
            // Below 90 progress rises by one on paints where AppState.touchY is even; from 90 to
            // 94 it holds until a reply sets 98, and above 94 it rises every paint, for example
            // 98, 99, 100, 101.
            if (progress < 90)
            {
                if (AppState.touchY % 2 == 0)
                    progress++;
            } else
            if (progress > 94)
                progress++;
            // State 2 is capped at 101, the value at which this screen hands over to the next one.
            progress = progress >= 101 ? 101 : progress;
            if (AppState.upImage == null)
                drawLoading(g);
            else
                drawMain(g);
            // Progress reaching 90 means no reply came yet; the text is drawn and advanceRetry
            // reconnects once, or opens the network choice screen on the second stall.
            if (progress == 90)
            {
                g.setColor(0);
                g.drawString("\u7F51\u7EDC", 25, AppState.screenHeight - 5, 33);
                advanceRetry();
            }
            // Progress passes 99 in state 2 only after a reply set it to 98; with no trade host
            // known, this reconnects with skipLogin set, and state 1 then jumps straight back to
            // state 2 at 99 without another query.
            if (progress == 99 && AppState.statusLine.length() == 0)
            {
                skipLogin = true;
                connectTo(AppState.frame, 0);
            }
            if (progress == 101)
            {
                // Update mode 1 removes this screen and opens dialog 102, which carries the client
                // version text followed by the new version string read from the notice.
                if (updateMode == 1)
                {
                    navigator.removeScreen(this, true);
                    navigator.setScreen(new DialogPage(102, new StringBuffer().append("\u60A8\u5F53\u524D\u7248\u672C\u4E3A:5.86\u3002\n\u7CFB\u7EDF\u6709\u66F4\u65B0\u7248\u672C:").append(AppState.nick).append("\n").append("\u70B9\"\u5347\u7EA7\"\u952E\u540E\u81EA\u52A8\u66F4\u65B0\u3002").toString()));
                    return;
                }
                // With no notice or error text the home menu opens; otherwise the text is shown in
                // dialog 101 after this screen is removed.
                if (AppState.lastError == null || AppState.lastError.length() == 0)
                {
                    // With no registered accounts the home menu is pushed while this screen is
                    // kept, and otherwise this screen is removed first.
                    if (AccountStore.register.length == 0)
                    {
                        navigator.setScreen(new HomeMenuScreen());
                        return;
                    }
                    navigator.removeScreen(this, true);
                    navigator.setScreen(new HomeMenuScreen());
                    return;
                }
                else
                {
                    navigator.removeScreen(this, true);
                    navigator.setScreen(new DialogPage(101, AppState.lastError));
                    return;
                }
            }
        }
        // Login phase: it uses the same pacing as state 2 but caps at 100, and reaching 100 resets
        // progress to 0 and moves to the data query.
        if (screenState == 1)
        {
            if (progress < 90)
            {
                if (AppState.touchY % 2 == 0)
                    progress++;
            } else
            if (progress > 94)
                progress++;
            progress = progress >= 100 ? 100 : progress;
            if (progress == 100)
            {
                screenState = 2;
                statusText = "\u6B63\u5728\u83B7\u53D6\u6570\u636E...";
                progress = 0;
                // skipLogin, set by the state-2 reconnect, skips the query and sets progress to
                // 99, so the next state-2 paint goes 100 and then 101 and the screen finishes.
                if (!skipLogin)
                    sendQuery();
                else
                {
                    skipLogin = false;
                    progress = 99;
                }
            }
            if (AppState.upImage == null)
                drawLoading(g);
            else
                drawMain(g);
            if (progress == 90)
            {
                g.setColor(0);
                g.drawString("\u7F51\u7EDC", 25, AppState.screenHeight - 5, 33);
                advanceRetry();
            }
        }
        // Loading phase: the loader thread raises progress to 99, and from then on each paint adds
        // one until the 101 decision point.
        if (screenState == 0)
        {
            if (progress == 101)
            {
                // An empty or missing server address, or one ending in "12346", needs the login
                // round first; any other address goes straight to the data query in state 2.
                if (AppState.serverAddress == null || AppState.serverAddress.length() <= 0 || AppState.serverAddress.endsWith("12346"))
                {
                    screenState = 1;
                    statusText = "\u6B63\u5728\u767B\u5F55...";
                    progress = 0;
                    if (AppState.autoHeartbeat)
                        sendLogin();
                    else
                    if (AppState.frame == 0)
                    {
                        loginSessions[0] = new NetworkClient();
                        loginSessions[0].submit(sessionId, 1);
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 2);
                    } else
                    if (AppState.frame == 1)
                    {
                        loginSessions[0] = new NetworkClient();
                        loginSessions[0].submit(sessionId, 1);
                    } else
                    if (AppState.frame == 2)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 2);
                    } else
                    if (AppState.frame == 3)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 3);
                    } else
                    if (AppState.frame == 4)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 4);
                    } else
                    {
                        sendLogin();
                    }
                } else
                {
                    // The early return skips the border drawing for this one paint.
                    screenState = 2;
                    statusText = "\u6B63\u5728\u83B7\u53D6\u6570\u636E...";
                    progress = 0;
                    sendQuery();
                    return;
                }
            } else
            if (progress >= 99)
                progress++;
            drawLoading(g);
        }
        // A grey one-pixel frame is drawn last over every state except the direct switch to the
        // data query.
        g.setColor(0x606060);
        g.drawRect(1, 1, AppState.screenWidth - 2, AppState.screenHeight - 2);
    }

    /**
     * Draws the first-phase screen: the background centred at the top, the status text at two
     * thirds of the height, a progress bar above the bottom strip, and the exit label at the
     * bottom right. In MIDP, anchor 17 is top and horizontal centre, and 40 is bottom and right.
     */
    private void drawLoading(Graphics g)
    {
        g.drawImage(bgImage, AppState.screenWidth / 2, 0, 17);
        g.setColor(0);
        g.drawString(statusText, AppState.screenWidth / 2, (AppState.screenHeight << 1) / 3 + 33, 17);
        g.setColor(0);
        g.fillRect(AppState.screenWidth / 8, (AppState.screenHeight - 25) - AppState.fontHeight, (AppState.screenWidth * 6) / 8, 15);
        g.setColor(0xffffff);
        g.drawRect(AppState.screenWidth / 8, (AppState.screenHeight - 25) - AppState.fontHeight, (AppState.screenWidth * 6) / 8, 15);
        g.setColor(0x909090);
        // Bar fill width is (6/8 of the width minus 3) times progress over 100; on a 240-pixel
        // screen the frame is 180 wide, so progress 50 fills 177 * 50 / 100 = 88 pixels.
        g.fillRect(AppState.screenWidth / 8 + 2, ((AppState.screenHeight - 25) - AppState.fontHeight) + 2, ((AppState.screenWidth * 6) / 8 - 3) * progress / 100, 12);
        g.setColor(0);
        g.drawString("\u9000\u51FA", AppState.screenWidth - 8, AppState.screenHeight - (24 - AppState.fontHeight) / 2, 40);
    }

    /**
     * Same bar as drawLoading, with the name string near the top and the status text on the bottom
     * line; anchor 33 is bottom and horizontal centre.
     */
    private void drawMain(Graphics g)
    {
        g.setColor(0);
        g.drawString(userName, AppState.screenWidth / 2, 50, 33);
        // The large layout centres AppState.upImage on both axes, anchor 3, and the small layout
        // pins it to the top centre.
        if (AppState.running)
            g.drawImage(AppState.upImage, AppState.screenWidth / 2, AppState.screenHeight / 2, 3);
        else
            g.drawImage(AppState.upImage, AppState.screenWidth / 2, 0, 17);
        g.setColor(0);
        g.drawString(statusText, AppState.screenWidth / 2, AppState.screenHeight - 5, 33);
        g.setColor(0);
        g.fillRect(AppState.screenWidth / 8, (AppState.screenHeight - 25) - AppState.fontHeight, (AppState.screenWidth * 6) / 8, 15);
        g.setColor(0xffffff);
        g.drawRect(AppState.screenWidth / 8, (AppState.screenHeight - 25) - AppState.fontHeight, (AppState.screenWidth * 6) / 8, 15);
        g.setColor(0x909090);
        g.fillRect(AppState.screenWidth / 8 + 2, ((AppState.screenHeight - 25) - AppState.fontHeight) + 2, ((AppState.screenWidth * 6) / 8 - 3) * progress / 100, 12);
        g.setColor(0);
        g.drawString("\u9000\u51FA", AppState.screenWidth - 8, AppState.screenHeight - 5, 40);
    }

    /**
     * Counts stalls at progress 90: the first resets to 0 and reconnects in auto mode through
     * connectTo(0, 0), which also sets progress back to 0, and the second resets the counter and
     * opens the network choice screen with this screen passed in.
     */
    private void advanceRetry()
    {
        retryCount++;
        if (retryCount > 1)
        {
            retryCount = 0;
            navigator.setScreen(new NetworkSelectScreen(this));
        } else
        {
            connectTo(0, 0);
        }
    }

    /**
     * Restarts the login with a chosen connect mode and host slot; it is called by advanceRetry,
     * by the state-2 reconnect, and, being public, possibly by other screens. It always returns to
     * state 1 with progress 0 and a new session array, so replies from earlier sessions are no
     * longer polled.
     */
    public final void connectTo(int mode, int hostIndex)
    {
        // When the debug property equals a fixed one-character string, the current server address
        // is kept; otherwise the host slot is saved and the address is reloaded from it.
        String debugFlag = ResourceProperties.getString("debug");
        if (debugFlag != null && debugFlag.equals("\u662F"))
        {
        }
        else
        {
            // Host slots are 1-based in the properties, so hostIndex 0 saves 1 and reads the key
            // "host1".
            AccountStore.autoSync = hostIndex + 1;
            AccountStore.saveRecord(28);
            AppState.serverAddress = ResourceProperties.getString((new StringBuffer()).append("host").append(AccountStore.autoSync).toString());
        }
        AppState.frame = mode;
        RecordCache recordcache = new RecordCache("DZHtianyuan1");
        // The chosen mode is saved under GPRS_CHOICE, but loadConfig reads a stored 0 back as 1.
        recordcache.putInt("GPRS_CHOICE", AppState.frame);
        // Mode 0 opens both NetworkClient sessions at once, with modes 1 and 2, and
        // paintForeground keeps whichever succeeds first.
        if (mode == 0)
        {
            screenState = 1;
            statusText = "\u6B63\u5728\u767B\u5F55...";
            progress = 0;
            loginSessions = new NetworkClient[2];
            loginSessions[0] = new NetworkClient();
            loginSessions[0].submit(sessionId, 1);
            loginSessions[1] = new NetworkClient();
            loginSessions[1].submit(sessionId, 2);
        } else
        {
            loginSessions = new NetworkClient[2];
            screenState = 1;
            statusText = "\u6B63\u5728\u767B\u5F55...";
            progress = 0;
            sendLogin();
        }
    }

    /**
     * Sends only the login packet under key 1000: a fixed client version string, the system id,
     * the account and the state byte.
     */
    private void sendLogin()
    {
        PacketWriter packetwriter = new PacketWriter(1000);
        packetwriter.writeString("5.86");
        // Without a saved system id, the generated session id is used and stays in AppState.email;
        // handleNotice and onResponse later store it without the trailing "R".
        if (AppState.email == null || AppState.email.length() == 0)
            AppState.email = sessionId;
        packetwriter.writeString(AppState.email);
        packetwriter.writeString(AppState.account);
        packetwriter.writeByte(AppState.state);
        sendRequest(new Request(packetwriter, protocolId));
    }

    /**
     * Builds one combined request: the same login packet as sendLogin, an account packet under key
     * 2936, and empty requests for keys 2945, 2963, optionally 2947, and 2207. onResponse reads
     * the replies for 2936 and the keys that come with it.
     */
    private void sendQuery()
    {
        Vector vector = new Vector();
        PacketWriter loginPacket = new PacketWriter(1000);
        loginPacket.writeString("5.86");
        if (AppState.email == null || AppState.email.length() == 0)
            AppState.email = sessionId;
        loginPacket.writeString(AppState.email);
        loginPacket.writeString(AppState.account);
        loginPacket.writeByte(AppState.state);
        vector.addElement(loginPacket);
        PacketWriter accountPacket = new PacketWriter(2936);
        // Ids shorter than two characters are sent as 0; longer ones must parse as an int.
        if (AppState.password.length() < 2)
            accountPacket.writeInt(0);
        else
            accountPacket.writeInt(Integer.parseInt(AppState.password));
        // Phone numbers shorter than 11 characters are sent as an empty string.
        if (AppState.userName.length() < 11)
            accountPacket.writeString("");
        else
            accountPacket.writeString(AppState.userName);
        // A period of 0 sends empty token and key strings; loadConfig sets period to 1 whenever no
        // key is stored.
        if (AppState.period == 0)
        {
            accountPacket.writeString("");
            accountPacket.writeString("");
        } else
        {
            accountPacket.writeString(AppState.token);
            accountPacket.writeString(AppState.sessionKey);
        }
        vector.addElement(accountPacket);
        vector.addElement(new PacketWriter(2945));
        AppState.lastClick = System.currentTimeMillis();
        vector.addElement(new PacketWriter(2963));
        // The word table is requested when none is cached, and again every fourth day
        if (scwdCache == null || System.currentTimeMillis() / 1000L / 3600L / 24L % 4L == 2L)
        {
            vector.addElement(new PacketWriter(2947));
        }
        vector.addElement(new PacketWriter(2207));
        sendRequest(new Request(vector, protocolId));
    }

    /**
     * Reads the saved settings into AppState and fills in defaults for anything missing, raising
     * progress from 1 to 25 along the way. It must run before layoutRegions, which depends on the
     * font metrics and zoom set here.
     */
    private void loadConfig()
    {
        progress = 1;
        RecordCache recordcache = new RecordCache("DZHtianyuan1");
        progress = 2;
        // A stored 0 means no choice, so connect mode 1 is used.
        if ((AppState.frame = recordcache.getInt("GPRS_CHOICE")) == 0)
            AppState.frame = 1;
        // A missing saved server address falls back to the saved host slot's property, or to
        // "host1" when no slot above 0 is stored.
        if ((AppState.serverAddress = recordcache.getString("SHSI")) == null || AppState.serverAddress.length() == 0)
            if (AccountStore.autoSync > 0)
                AppState.serverAddress = ResourceProperties.getString((new StringBuffer()).append("host").append(AccountStore.autoSync).toString());
            else
                AppState.serverAddress = ResourceProperties.getString("host1");
        if ((AppState.lastPayload = recordcache.getString("CRM")) == null || AppState.lastPayload.length() == 0)
            AppState.lastPayload = "00";
        AppState.email = recordcache.getString("SYSTEM_ID");
        if ((AppState.note = recordcache.getString("SMS_TIME_ID")) == null)
            AppState.note = "";
        AppState.scrollOffset = recordcache.getInt("FORCE_OUT_ID");
        AppState.retryCount = recordcache.getInt("STOCK_POND_ID");
        AppState.saveCount = recordcache.getInt("STOCK_POND_CHOICE");
        AppState.drawCount = recordcache.getInt("STOCK_POND_SMS");
        // Only with the default "00" value are the two stock pond settings forced to 6 and 1 and
        // written back.
        if (AppState.lastPayload.equals("00"))
        {
            AppState.saveCount = 6;
            AppState.drawCount = 1;
            recordcache.putInt("STOCK_POND_CHOICE", AppState.saveCount);
            recordcache.putInt("STOCK_POND_SMS", AppState.drawCount);
        }
        String misValue = recordcache.getString("MIS");
        if (misValue != null && misValue.length() > 0)
            AppState.colors = Log.parseInts(misValue);
        // A missing or short list becomes nine values, positive for the first four and negative
        // after: 1, 2, 3, 4, -5, -6, -7, -8, -9.
        if (AppState.colors == null || AppState.colors.length < 9)
        {
            AppState.colors = new int[9];
            for (int i = 0; i < AppState.colors.length; i++)
                AppState.colors[i] = i >= 4 ? -(i + 1) : i + 1;

        }
        // Kept so sendQuery can skip asking for table 2947 and onResponse can use this copy when
        // the reply lacks it.
        scwdCache = recordcache.getBytes("SCWD");
        AppState.pageIndex = recordcache.getInt("SSJP");
        progress = 3;
        // Stored zeros mean unset, so page 2 and row 1 are used.
        if ((AppState.page = recordcache.getInt("SERVER_CHOICE")) == 0)
            AppState.page = 2;
        if ((AppState.row = recordcache.getInt("TIME_CHOICE")) == 0)
            AppState.row = 1;
        progress = 4;
        int touchChoice;
        // A stored 0 leaves AppState.zoom unchanged; layoutRegions gives the account region a
        // toolbar gap when zoom is 1.
        if ((touchChoice = recordcache.getInt("TOUCH_CHOICE")) != 0)
            AppState.zoom = touchChoice;
        // Choices 1, 2 and 3 select the MIDP medium, large and small system fonts, since size
        // constants 0, 16 and 8 mean those sizes; any other value keeps the current AppState.font.
        switch (AppState.col)
        {
        default:
            break;

        case 1:
            AppState.font = Font.getFont(0, 0, 0);
            break;

        case 2:
            AppState.font = Font.getFont(0, 0, 16);
            break;

        case 3:
            AppState.font = Font.getFont(0, 0, 8);
            break;
        }
        AppState.fontHeight = AppState.font.getHeight();
        // The width of one CJK ideograph and of the digit 9 are measured once here for use as text
        // cell sizes.
        AppState.hanWidth = AppState.font.stringWidth("\u56FD");
        AppState.digitWidth = AppState.font.stringWidth("9");
        // In the large layout the page grid takes the character width and height of the chosen
        // font, and layoutRegions subtracts pageCols from the chart height.
        if (AppState.running)
        {
            AppState.pageRows = AppState.hanWidth;
            AppState.pageCols = AppState.fontHeight;
        }
        // Zero stored values fall back to 5, 5 and 15.
        if ((AppState.lineHeight = recordcache.getInt("FLASH_TABLE")) == 0)
            AppState.lineHeight = 5;
        AppState.itemHeight = AppState.lineHeight;
        if ((AppState.margin = recordcache.getInt("FLASH_MIN")) == 0)
            AppState.margin = 5;
        if ((AppState.rowHeight = recordcache.getInt("FLASH_KLINE")) == 0)
            AppState.rowHeight = 15;
        progress = 5;
        // On first run the index codes are added through Log.add and AppState.messages is saved as
        // STOCK_FREE; later runs read the saved list instead.
        byte freeStocks[] = recordcache.getBytes("STOCK_FREE");
        if (freeStocks == null)
        {
            for (int i = 0; i < MarketConfig.indexCodes.length; i++)
                Log.add(MarketConfig.indexCodes[i]);

            PacketWriter writer = new PacketWriter();
            writer.writeStringVector(AppState.messages);
            recordcache.putBytes("STOCK_FREE", writer.toByteArray());
        } else
        {
            AppState.messages = (new DataReader(freeStocks)).readVector();
            Object removed = null;
            // Entries of three characters or fewer are dropped, and i is stepped back so the
            // element moved into the gap is checked too.
            for (int i = 0; i < AppState.messages.size(); i++)
            {
                String code = (String)AppState.messages.elementAt(i);
                if (code.length() <= 3)
                    AppState.messages.removeElementAt(i--);
            }

        }
        progress = 10;
        // Without a saved list, two default codes are appended to the existing pending list.
        byte laterStocks[] = recordcache.getBytes("STOCK_LATER");
        if (laterStocks != null)
            AppState.pendingMessages = (new DataReader(laterStocks)).readVector();
        else
        {
            AppState.pendingMessages.addElement("SZ399001");
            AppState.pendingMessages.addElement("SH000001");
        }
        progress = 15;
        // Missing account values become empty strings, so the length checks in sendQuery and
        // onResponse never see null.
        if ((AppState.userName = recordcache.getString("PHONE_NUMBER")) == null)
            AppState.userName = "";
        Log.log((new StringBuffer()).append("Globe.phoneNumber = ").append(AppState.userName).toString());
        if ((AppState.password = recordcache.getString("USER_ID")) == null)
            AppState.password = "";
        if ((AppState.token = recordcache.getString("USER_REG")) == null)
            AppState.token = "";
        // The stored key is passed through Log.decode before use.
        if ((AppState.sessionKey = Log.decode(recordcache.getString("USER_PAS"))) == null)
            AppState.sessionKey = "";
        // With no stored key, market and period are forced to 1.
        AppState.market = recordcache.getInt("LGRM");
        if (AppState.sessionKey.length() == 0)
            AppState.market = 1;
        AppState.period = recordcache.getInt("LGAU");
        if (AppState.sessionKey.length() == 0)
            AppState.period = 1;
        // The saved state byte is the one sent in every login packet and rewritten from the login
        // reply.
        AppState.state = (byte)recordcache.getInt("MONEY_TAG");
        progress = 20;
        progress = 25;
    }

    /**
     * Computes all the shared screen rectangles from the screen size, the layout mode and the font
     * metrics, and then loads and, in the large layout, scales the images, moving progress from 26
     * to 99. Many rectangles are derived from earlier ones, so the order of assignments matters.
     */
    private void layoutRegions()
    {
        progress = 26;
        // Top and bottom bars are 25 pixels, or 50 in the large layout; on a 240 by 320 screen the
        // home bar is (0,0,240,25), the market bar starts at y 295, and the detail strip lies in
        // the 3 pixels above it at y 292.
        int barHeight = 25;
        if (AppState.running)
            barHeight = 50;
        AppState.homeScreen = new Rect(0, 0, AppState.screenWidth, barHeight);
        AppState.marketScreen = new Rect(0, AppState.screenHeight - barHeight, AppState.screenWidth, barHeight);
        AppState.detailScreen = new Rect(0, (AppState.screenHeight - barHeight) - 3, AppState.screenWidth, 3);
        int sideWidth = 100;
        if (AppState.running)
            sideWidth = Log.charWidth * 15;
        int toolbarHeight = 24;
        if (AppState.running)
            toolbarHeight = 50;
        // With a 24-pixel toolbar on that screen, the about and news rectangles start at 320 - 25
        // - 3 - 24 = 268, and the menu and help rectangles one pixel higher at 267.
        AppState.aboutScreen = new Rect(0, (AppState.screenHeight - AppState.marketScreen.height) - 3 - toolbarHeight, AppState.screenWidth, toolbarHeight);
        // The menu and help regions share one Rect object, so changing one changes both.
        AppState.menuScreen = AppState.helpScreen = new Rect(0, (AppState.screenHeight - AppState.marketScreen.height) - 4 - toolbarHeight, AppState.screenWidth, toolbarHeight);
        AppState.newsScreen = new Rect(0, (AppState.screenHeight - AppState.marketScreen.height) - 3 - toolbarHeight, AppState.screenWidth, toolbarHeight);
        // The login region leaves room for the side panel on the right; with the 100-pixel panel
        // on a 240-pixel screen it is 140 wide and 267 - 25 = 242 high.
        AppState.loginScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth - sideWidth, AppState.menuScreen.y - AppState.homeScreen.height);
        AppState.settingsScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.helpScreen.y - AppState.helpScreen.height) - 3);
        // The side chart starts below the top bar plus one character cell plus 7 pixels; its
        // height also subtracts the page grid height in the large layout, and another character
        // cell plus 7 otherwise.
        if (AppState.running)
            AppState.chartScreen = new Rect(AppState.screenWidth - sideWidth, (AppState.homeScreen.height + Log.charHeight) - 0 + 7, sideWidth, (AppState.menuScreen.y - AppState.homeScreen.height - AppState.pageCols) - 3);
        else
            AppState.chartScreen = new Rect(AppState.screenWidth - sideWidth, (AppState.homeScreen.height + Log.charHeight) - 0 + 7, sideWidth, (AppState.menuScreen.y - AppState.homeScreen.height - ((Log.charHeight + 7) - 0)) - 0);
        AppState.noticeScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height - AppState.aboutScreen.height) - 3);
        AppState.listScreen = new Rect(AppState.screenWidth - sideWidth, (AppState.homeScreen.height + 16) - 0, sideWidth, ((((AppState.screenHeight - 27) - 22) - 28) - 25 - 16) - 0);
        AppState.tradeScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, AppState.loginScreen.height);
        // The error region starts below four text lines, (fontHeight + 2) shifted left by 2, plus
        // 5 pixels, and its height removes the same amount.
        AppState.errorScreen = new Rect(0, AppState.homeScreen.height + (AppState.fontHeight + 2 << 2) + 5, AppState.screenWidth, AppState.screenHeight - AppState.marketScreen.height - AppState.homeScreen.height - AppState.aboutScreen.height - AppState.menuScreen.height - ((AppState.fontHeight + 2 << 2) + 5) - 3);
        AppState.infoScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.helpScreen.y - AppState.homeScreen.height) - 2);
        AppState.bannerScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.helpScreen.y - AppState.homeScreen.height) - 2);
        AppState.dialogScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height) - 3);
        AppState.currentScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, (AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height) - 3 - toolbarHeight);
        AppState.hintScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, AppState.screenHeight - AppState.marketScreen.height - AppState.homeScreen.height - AppState.menuScreen.height - 5);
        if (AppState.zoom == 1)
            AppState.accountScreen = new Rect(0, AppState.homeScreen.height + 3, AppState.screenWidth, ((AppState.screenHeight - AppState.homeScreen.height) - AppState.marketScreen.height - 7 - toolbarHeight) - 0);
        else
            AppState.accountScreen = new Rect(0, AppState.homeScreen.height + 3, AppState.screenWidth, (AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height - 7) - 0);
        AppState.stockScreen = new Rect(0, AppState.homeScreen.height + 1, AppState.screenWidth, AppState.newsScreen.y - AppState.homeScreen.height - 1);
        // The fund, bond and index regions stack downward: fund at 78 pixels, or 160 in the large
        // layout, then a toolbar-high bond strip 3 pixels below it, then the index region 5 pixels
        // lower, filling down to the market bar.
        int fundHeight = 78;
        if (AppState.running)
            fundHeight = 160;
        AppState.fundScreen = new Rect(0, AppState.homeScreen.height + 3, AppState.screenWidth, fundHeight);
        AppState.bondScreen = new Rect(0, AppState.fundScreen.y + AppState.fundScreen.height + 3, AppState.screenWidth, toolbarHeight);
        AppState.indexScreen = new Rect(0, AppState.bondScreen.y + AppState.bondScreen.height + 5, AppState.screenWidth, ((AppState.screenHeight - AppState.bondScreen.y) - AppState.bondScreen.height - AppState.marketScreen.height) - 8);
        AppState.quoteScreen = new Rect(0, AppState.homeScreen.height + 10, AppState.screenWidth, (AppState.screenHeight - ((AppState.homeScreen.height + 10) - 0 + AppState.marketScreen.height)) - 3);
        AppState.searchScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, AppState.loginScreen.height + toolbarHeight);
        AppState.rankScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, AppState.aboutScreen.y - AppState.homeScreen.height);
        AppState.sectorScreen = new Rect(0, AppState.homeScreen.height, AppState.screenWidth, AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height);
        int profileOffset = 30;
        if (AppState.running)
            profileOffset = 60;
        AppState.profileScreen = new Rect(0, AppState.homeScreen.height + profileOffset, AppState.screenWidth, ((AppState.screenHeight - AppState.homeScreen.height) - AppState.marketScreen.height - profileOffset) - 0);
        // The register region covers the lower half of the screen above the market bar.
        AppState.registerScreen = new Rect(0, AppState.screenHeight / 2, AppState.screenWidth, (AppState.screenHeight / 2 - AppState.marketScreen.height) - 0);
        progress = 30;
        AppState.bgImage = Log.loadImage("/screen/title.png");
        if (AppState.running)
            AppState.bgImage = Log.scaleImage(AppState.bgImage, 80, 50);
        progress = 40;
        AppState.splashImage = Log.loadImage("/screen/alarm.png");
        progress = 55;
        AppState.arrowImage = Log.loadImage("/l");
        progress = 60;
        AppState.checkImage = Log.loadImage("/screen/minute.png");
        progress = 65;
        AppState.closeImage = Log.loadImage("/screen/pad.png");
        if (AppState.running)
            AppState.closeImage = Log.scaleImage(AppState.closeImage, 102, 24);
        progress = 70;
        AppState.buttonImages = new Image[2];
        AppState.buttonImages[0] = Log.loadImage("/screen/up.png");
        AppState.buttonImages[1] = Log.loadImage("/screen/down.png");
        if (AppState.running)
        {
            AppState.buttonImages[0] = Log.scaleImage(AppState.buttonImages[0], AppState.buttonImages[0].getWidth() << 1, AppState.buttonImages[0].getHeight() << 1);
            AppState.buttonImages[1] = Log.scaleImage(AppState.buttonImages[1], AppState.buttonImages[1].getWidth() << 1, AppState.buttonImages[1].getHeight() << 1);
        }
        progress = 75;
        AppState.downImage = Log.loadImage("/screen/touch.png");
        if (AppState.running)
            AppState.downImage = Log.scaleImage(AppState.downImage, AppState.downImage.getWidth() << 1, AppState.downImage.getHeight() << 1);
        progress = 80;
        AppState.icons = new Image[12];
        AppState.logoImage = Log.loadImage("/screen/SmallIconSelect.png");
        if (AppState.running)
            AppState.logoImage = Log.scaleImage(AppState.logoImage, AppState.logoImage.getWidth() << 1, AppState.logoImage.getHeight() << 1);
        // Twelve icons are loaded by index, and progress rises by one each, from 80 to 92, before
        // being set to 99.
        for (int iconIndex = 0; iconIndex < AppState.icons.length; iconIndex++)
        {
            AppState.icons[iconIndex] = Log.loadImage((new StringBuffer()).append("/screen/SmallIcon").append(iconIndex).append(".png").toString());
            if (AppState.running)
                AppState.icons[iconIndex] = Log.scaleImage(AppState.icons[iconIndex], AppState.icons[iconIndex].getWidth() << 1, AppState.icons[iconIndex].getHeight() << 1);
            progress++;
        }

        progress = 99;
        // Derived from the stock region height and the line step; with a 242-pixel region and a
        // 15-pixel font, 242 / 20 = 12 lines gives (12 - 1) * 2 - 2 = 20.
        AppState.titleHeight = ((AppState.stockScreen.height / (AppState.fontHeight + 5)) - 1) * 2 - 2;
    }

    public final void post(ArrayPrinter event)
    {
    }

    /**
     * Handles replies to the combined query and the direct login packet. When key 2936 is present
     * it reads the login result, the limits, the optional ad, page, word table, phone, group, date
     * and notice blocks, and then sets progress to 98. Without 2936 only the notice block is read.
     */
    public final void onResponse(Response response)
    {
        super.onResponse(response);
        // The 2936 block sends a sign byte first, then, for some signs, a key long, then the
        // limits long, a list of ints, and an unsigned short; the reads follow this order exactly.
        byte loginData[] = response.getValue(2936);
        if (loginData != null)
        {
            RecordCache recordcache = new RecordCache("DZHtianyuan1");
            recordcache.putInt("GPRS_CHOICE", AppState.frame);
            DataReader reader = new DataReader(loginData);
            int sign = reader.readByte();
            Log.log((new StringBuffer()).append("LOGIN sign = ").append(sign).toString());
            // Signs 0 and 7 read the key and grant state 1 when a stored key exists; other signs
            // reset state to 0, and most of them put a message in front of any existing error
            // text.
            if (sign == 0 || sign == 7)
            {
                AppState.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(AppState.startTime).toString());
                if (AppState.sessionKey.length() > 0)
                    AppState.state = 1;
            } else
            if (sign == 6)
            {
                AppState.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(AppState.startTime).toString());
                AppState.state = 0;
                if (AppState.token.length() > 0 && AppState.sessionKey.length() > 0)
                    AppState.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u6216\u8005\u5BC6\u7801\u9519\u8BEF\uFF0C\u4E3A\u4E86\u60A8\u7684\u6743\u76CA\uFF0C\u8BF7\u5230 \"\u7CFB\u7EDF\u8BBE\u7F6E\"--\"\u8D26\u6237\u7BA1\u7406\"--\"\u7528\u6237\u767B\u5F55\" \u4E2D\u91CD\u65B0\u767B\u5F55\u8D26\u6237!\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(AppState.lastError).toString();
            } else
            if (sign == 8)
            {
                AppState.state = 0;
                if (AppState.token.length() > 0 && AppState.sessionKey.length() > 0)
                    AppState.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u5DF2\u7ECF\u8FC7\u671F\uFF0C\u5F53\u524D\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(AppState.lastError).toString();
            } else
            if (sign == 9)
            {
                AppState.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(AppState.startTime).toString());
                AppState.state = 0;
                if (AppState.token.length() > 0 && AppState.sessionKey.length() > 0)
                    AppState.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u5DF2\u7ECF\u8FC7\u671F\uFF0C\u5F53\u524D\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(AppState.lastError).toString();
            } else
            if (sign == 10)
            {
                // Sign 10 adds its message even for users without stored credentials.
                AppState.state = 0;
                AppState.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(AppState.lastError).toString();
            } else
            {
                if (AppState.token.length() > 0 && AppState.sessionKey.length() > 0)
                    AppState.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u672C\u6B21\u767B\u5F55\u5931\u8D25\uFF0C\u672A\u83B7\u53D6\u5230\u60A8\u7684VIP\u6743\u9650!\n").append("\u8BF7\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002\n").append("\u60A8\u53EF\u4EE5\u7EE7\u7EED\u8FDB\u5165\u4F7F\u7528\uFF0C\u4F46\u662F\u6743\u9650\u4E3A\u666E\u901A\u7528\u6237\u6743\u9650\u3002 \n\n").append(AppState.lastError).toString();
                AppState.state = 0;
            }
            // The resulting state byte is saved so the next login sends it.
            recordcache.putInt("MONEY_TAG", AppState.state);
            AppState.lastTime = reader.readLong();
            Log.log((new StringBuffer()).append("Globe.limits = ").append(AppState.lastTime).toString());
            recordcache.putInt("USERL", (int)AppState.lastTime);
            // Bit 13 of the limits value sets AppState.vibrate; the value is also stored truncated
            // to an int under USERL.
            AppState.vibrate = (int)(AppState.lastTime >>> 13 & 1L) == 1;
            // Each set bit of the limits mask takes the next value of the list in turn
            int limits[] = reader.readIntArray();
            // With bits 0 and 2 set and the list [7, 9], selected becomes 7, 0, 9, 0 and so on, up
            // to AppState.maxRows entries.
            AppState.selected = new int[AppState.maxRows];
            int limitIndex = 0;
            try
            {
                for (int j = 0; j < AppState.maxRows; j++)
                    if ((int)(AppState.lastTime >>> j & 1L) == 1)
                    {
                        AppState.selected[j] = limits[limitIndex];
                        limitIndex++;
                    } else
                    {
                        AppState.selected[j] = 0;
                    }

            }
            catch (Exception exception) { }
            // The trailing unsigned short is read and dropped.
            reader.readUnsignedShort();
            AppState.touchX = 0;
            // Ad block: a little-endian id followed by the image bytes; the image is saved in its
            // own record store only when longer than 50 bytes, while the id is logged either way.
            byte data[] = response.getValue(2902);
            if (data != null)
            {
                DataReader adReader = new DataReader(data);
                int adId = adReader.readIntLE();
                byte adImage[] = adReader.readFully();
                if (adImage != null && adImage.length > 50)
                {
                    RecordCache adSettings = new RecordCache("DZHtianyuan1");
                    adSettings.putInt("AD_IMAGE_ID", adId);
                    RecordCache adStore = new RecordCache("adimg");
                    adStore.putBytes("AD_IMAGE", adImage);
                }
                Log.log((new StringBuffer()).append("adimg id = ").append(adId).toString());
            }
            // Rich text for the index region: a touch page address is passed when zoom is 1, and a
            // plain one otherwise, with AppState.mode in the path; any failure is ignored.
            data = response.getValue(2914);
            if (data != null)
                try
                {
                    AppState.session = new TextBox2(AppState.indexScreen, 3000);
                    if (AppState.zoom == 1)
                        AppState.session.loadText(data, (new StringBuffer()).append("http://mnews.example/wap/").append(AppState.mode).append("/touchindex.wml").toString());
                    else
                        AppState.session.loadText(data, (new StringBuffer()).append("http://mnews.example/wap/").append(AppState.mode).append("/index.wml").toString());
                }
                catch (Exception exception) { }
            // A fresh word table replaces the cached copy in storage; without one the cached bytes
            // from loadConfig are used.
            if ((data = response.getValue(2947)) == null)
                data = scwdCache;
            else
                recordcache.putBytes("SCWD", data);
            if (data != null)
            {
                DataReader wordsReader = new DataReader(data);
                int wordCount = wordsReader.readUnsignedShort();
                for (int l = 0; l < wordCount; l++)
                {
                    int wordId;
                    // Ids beyond the column name table still have their string read, so the reader
                    // stays aligned for the next entry.
                    if ((wordId = wordsReader.readByte()) > AppState.columnNames.length - 1)
                        wordsReader.readString();
                    else
                        AppState.columnNames[wordId] = wordsReader.readString();
                    Log.log((new StringBuffer()).append("WORDS id = ").append(wordId).toString());
                    if (wordId < AppState.columnNames.length)
                        Log.log(AppState.columnNames[wordId]);
                }
            }
            // Phone and uid are saved only when the phone string is non-empty; the uid becomes the
            // decimal string stored under USER_ID.
            data = response.getValue(2948);
            if (data != null)
            {
                DataReader phoneReader = new DataReader(data);
                String phone = phoneReader.readString();
                int uid = phoneReader.readIntLE();
                if (phone.length() > 0)
                {
                    AppState.userName = phone;
                    AppState.password = (new StringBuffer()).append("").append(uid).toString();
                    recordcache.putString("USER_ID", AppState.password);
                    recordcache.putString("PHONE_NUMBER", AppState.userName);
                }
                Log.log((new StringBuffer()).append("phone = ").append(phone).toString());
                Log.log((new StringBuffer()).append("uid = ").append(uid).toString());
            }
            // Each group has a skipped string, a name, an id and an item count; each item has a
            // skipped string, a name, an id, a width byte and a skipped little-endian int.
            data = response.getValue(2949);
            if (data != null && data.length > 0)
            {
                DataReader groupReader = new DataReader(data);
                int groupCount = groupReader.readUnsignedShort();
                AppState.history = new Vector();
                for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
                {
                    groupReader.readString();
                    String groupName = groupReader.readString();
                    int groupId = groupReader.readUnsignedShort();
                    int itemCount = groupReader.readUnsignedShort();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
                    {
                        groupReader.readString();
                        String itemName = groupReader.readString();
                        int itemId = groupReader.readUnsignedShort();
                        int itemWidth = groupReader.readByte();
                        groupReader.readIntLE();
                        QuoteData quotedata = new QuoteData();
                        quotedata.subtitle = groupName;
                        quotedata.left = groupId;
                        quotedata.top = itemId;
                        quotedata.label = itemName;
                        quotedata.width = itemWidth;
                        // Items are appended to AppState.queue, which is not cleared here, while
                        // AppState.history is rebuilt from scratch for the groups.
                        AppState.queue.addElement(quotedata);
                    }

                    QuoteData group = new QuoteData();
                    group.top = groupId;
                    group.label = groupName;
                    AppState.history.addElement(group);
                    // soundOn becomes true once at least one group is read; an empty block sets it
                    // to false, and an absent block leaves it unchanged.
                    AppState.soundOn = true;
                }

            } else
            if (data != null && data.length == 0)
                AppState.soundOn = false;
            // The page text is cut to start at its first "<wml>" tag, in either case, and laid out
            // over the index region.
            data = response.getValue(2954);
            if (data != null && data.length != 0)
            {
                DataReader pageReader = new DataReader(data);
                pageReader.readUnsignedShort();
                String page = pageReader.readString();
                int start = page.indexOf("<wml>");
                if (start < 0)
                    start = page.indexOf("<WML>");
                page = page.substring(start);
                TextEditor texteditor = new TextEditor(AppState.indexScreen);
                texteditor.load(page);
                texteditor.layout();
            }
            // The date block holds an unsigned-short year and bytes for month, day, hour, minute
            // and one more unused value; the date becomes a year-month-day string with zero-padded
            // parts.
            if ((data = response.getValue(2963)) != null && data.length != 0)
            {
                DataReader timeReader = new DataReader(data);
                int year = timeReader.readUnsignedShort();
                int month = timeReader.readByte();
                int day = timeReader.readByte();
                int hour = timeReader.readByte();
                int minute = timeReader.readByte();
                timeReader.readByte();
                StringBuffer stringbuffer = new StringBuffer();
                if (year < 10)
                    stringbuffer.append("0").append(year).append("-");
                else
                    stringbuffer.append(year).append("-");
                if (month < 10)
                    stringbuffer.append("0").append(month).append("-");
                else
                    stringbuffer.append(month).append("-");
                if (day < 10)
                    stringbuffer.append("0").append(day);
                else
                    stringbuffer.append(day);
                AppState.title = stringbuffer.toString();
                // Difference in minutes between the server clock and the local clock
                Calendar calendar = Calendar.getInstance();
                // Server time 10:05 against local 09:58 gives (10 - 9) * 60 + 5 - 58 = 7 minutes.
                AppState.sortMode = (hour - calendar.get(11)) * 60 + minute - calendar.get(12);
            }
            // Same notice layout as in handleNotice, except that an error text set by the login
            // sign is kept, and an optional trailing byte may switch on AppState.debug.
            data = response.getValue(1000);
            if (data != null)
            {
                DataReader noticeReader = new DataReader(data);
                String marketHosts[] = noticeReader.readStringArray();
                String tradeHosts[] = noticeReader.readStringArray();
                String notice = noticeReader.readString();
                if (AppState.lastError == null)
                    AppState.lastError = notice;
                Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
                String version = noticeReader.readString();
                AppState.nick = version.trim();
                Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
                String downloadUrl = noticeReader.readString();
                AppState.phone = downloadUrl.trim();
                Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
                updateMode = noticeReader.readByte();
                noticeReader.readByte();
                // The trailing byte is optional; if the reader has no more data, the exception is
                // ignored.
                try
                {
                    if (noticeReader.readByte() == 1)
                        AppState.debug = true;
                }
                catch (Exception exception) { }
                // Here the server address changes only to the configured marketIP; the server's
                // first market host is instead saved under SHSI for the next start.
                if (marketIp.length() != 0)
                    AppState.serverAddress = marketIp;
                if (AppState.statusLine.length() == 0)
                    AppState.statusLine = tradeHosts[0];
                if (AppState.email.endsWith("R"))
                    AppState.email = AppState.email.substring(0, AppState.email.length() - 1);
                recordcache.putString("SYSTEM_ID", AppState.email);
                if (marketHosts != null && marketHosts.length > 0 && marketHosts[0] != null && marketHosts[0].length() > 0)
                    recordcache.putString("SHSI", marketHosts[0]);
            }
            // 98 lets the state-2 bar run through 99, where the trade host check happens, to 101.
            progress = 98;
        } else
        {
            // A reply without login data still handles the notice block, and clears
            // AppState.startTime because no key was sent.
            byte noticeData[] = response.getValue(1000);
            if (noticeData != null)
            {
                DataReader noticeReader = new DataReader(noticeData);
                String marketHosts[] = noticeReader.readStringArray();
                String tradeHosts[] = noticeReader.readStringArray();
                String notice = noticeReader.readString();
                if (AppState.lastError == null)
                    AppState.lastError = notice;
                Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
                String version = noticeReader.readString();
                AppState.nick = version.trim();
                Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
                String downloadUrl = noticeReader.readString();
                AppState.phone = downloadUrl.trim();
                Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
                updateMode = noticeReader.readByte();
                noticeReader.readByte();
                try
                {
                    if (noticeReader.readByte() == 1)
                        AppState.debug = true;
                }
                catch (Exception exception) { }
                if (marketIp.length() != 0)
                    AppState.serverAddress = marketIp;
                if (AppState.statusLine.length() == 0)
                    AppState.statusLine = tradeHosts[0];
                RecordCache recordcache = new RecordCache("DZHtianyuan1");
                if (AppState.email.endsWith("R"))
                    AppState.email = AppState.email.substring(0, AppState.email.length() - 1);
                recordcache.putString("SYSTEM_ID", AppState.email);
                if (marketHosts != null && marketHosts.length > 0 && marketHosts[0] != null && marketHosts[0].length() > 0)
                    recordcache.putString("SHSI", marketHosts[0]);
                progress = 98;
                AppState.startTime = 0L;
            }
        }
    }

    public final void onError(Exception exception)
    {
    }

    /**
     * Key 5 retries only while the bar is stalled at 90 in the login or data state, key 6 exits,
     * and key 10 is consumed; each handled key resets the key state.
     */
    public final void handleKeyInput(boolean keys[])
    {
        super.handleKeyInput(keys);
        if (keys[5])
        {
            if (progress == 90 && screenState == 1 || progress == 90 && screenState == 2)
                advanceRetry();
            navigator.resetKeys();
        } else
        if (keys[6])
        {
            navigator.exit();
            navigator.resetKeys();
        } else
        if (keys[10])
            navigator.resetKeys();
    }

    /**
     * The right bottom zone exits at any time; the left zone retries only while stalled at 90 in
     * state 1 or 2, as in handleKeyInput.
     */
    public final void handlePointerPress(int x, int y)
    {
        if (touchAreas[1].contains(x, y))
        {
            navigator.exit();
            return;
        }
        if (touchAreas[0].contains(x, y))
        {
            if (progress == 90 && screenState == 1)
            {
                advanceRetry();
                return;
            }
            if (progress == 90 && screenState == 2)
                advanceRetry();
        }
    }

    /**
     * Applies the network choice: the list position maps through networkIndexes to AppState.frame,
     * and the display switches back to the navigator canvas.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand || command == List.SELECT_COMMAND)
        {
            AppState.frame = networkIndexes[serverList.getSelectedIndex()];
            // The first entry starts both sessions without changing screenState, so they are
            // polled only if the screen is already in state 1; the other entries enter state 1 and
            // send the login packet directly.
            if (serverList.getSelectedIndex() == 0)
            {
                statusText = "\u6B63\u5728\u767B\u5F55...";
                progress = 0;
                loginSessions = new NetworkClient[2];
                loginSessions[0] = new NetworkClient();
                loginSessions[0].submit(sessionId, 1);
                loginSessions[1] = new NetworkClient();
                loginSessions[1].submit(sessionId, 2);
                navigator.requestRedraw();
                dazhihui.getDisplay().setCurrent(navigator);
            } else
            {
                loginSessions = new NetworkClient[2];
                navigator.requestRedraw();
                dazhihui.getDisplay().setCurrent(navigator);
                screenState = 1;
                statusText = "\u6B63\u5728\u767B\u5F55...";
                progress = 0;
                sendLogin();
            }
        } else
        if (command == exitCommand)
            navigator.exit();
    }

    private Command okCommand;
    private Command exitCommand;
    /**
     * Index 0 is the left retry zone and index 1 the right exit zone, both set in update().
     */
    private Rect touchAreas[];
    private Image bgImage;
    /**
     * 0 while loading, 1 during login and 2 during the data query; paintToolbar and connectTo move
     * it.
     */
    private int screenState;
    private String networkOptions[] = {
        "1.\u81EA\u52A8\u68C0\u6D4B(\u63A8\u8350)", "2.\u4E92\u8054\u7F51\uFF08\u79FB\u52A8NET,\u8054\u901ANET\uFF09", "3.WAP\u7F51\u7EDC\uFF08\u79FB\u52A8WAP,\u8054\u901AWAP\uFF09", "4.\u7535\u4FE1\u4E92\u8054\u7F51\uFF08CTNET\uFF09", "5.\u7535\u4FE1\u4E92\u8054\u661F\u7A7A\uFF08CTWAP\uFF09"
    };
    /**
     * Maps each list position to the connect mode stored in AppState.frame; it must keep the same
     * length and order as networkOptions.
     */
    private int networkIndexes[] = {
        0, 1, 2, 3, 4
    };
    private List serverList;
    private String userName = "\u793A\u4F8B\u8BC1\u5238\u624B\u673A\u7248";
    private String statusText = "\u6B63\u5728\u521D\u59CB\u5316...";
    /**
     * Shared by the loader thread and the paint path: 1 to 99 during loading, 90 is the stall
     * point, 98 marks a received reply, 100 ends login and 101 ends the screen.
     */
    private int progress;
    static
    {
        new Hashtable();
    }
    /**
     * Replaced on every reconnect, so sessions from an earlier attempt are no longer checked.
     */
    private NetworkClient loginSessions[];
    /**
     * Update mode read from the notice; 1 leads to the upgrade dialog.
     */
    private int updateMode;
    /**
     * Built in run() and sent as the system id when none is saved, and as the tag of each
     * NetworkClient submission.
     */
    private String sessionId = "";
    /**
     * Configured market address; when non-empty it takes precedence over the addresses sent by the
     * server.
     */
    private String marketIp = "";
    private byte scwdCache[];
    /**
     * Set by the state-2 reconnect so state 1 does not send a second query when it completes.
     */
    private boolean skipLogin;
    /**
     * Counts stalls at 90 since the last reset; two stalls open the network choice screen.
     */
    private byte retryCount;

}
