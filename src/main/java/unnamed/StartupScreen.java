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

public final class StartupScreen extends BasePage implements Runnable, CommandListener {

    public StartupScreen()
    {
        super(100);
        touchAreas = new Rect[2];
    }

    public final void update()
    {
        screenState = 0;
        Hashtable properties = AppConfig.loadProperties("m");
        userName = (String) properties.get("name1");
        Globe.autoHeartbeat = ((String) properties.get("emulator")).equals("\u662F");
        Globe.deviceId = AppConfig.getString("name");
        marketIp = AppConfig.getString("marketIP");
        Globe.statusLine = AppConfig.getString("tradeIP");
        Globe.lastSymbol = AppConfig.getString("flag");
        touchAreas[0] = new Rect(0, Globe.screenHeight - 24, Globe.screenWidth / 5, 24);
        touchAreas[1] = new Rect((Globe.screenWidth << 2) / 5, Globe.screenHeight - 24, Globe.screenWidth / 5, 24);
        bgImage = Log.loadImage("/bg");
        Globe.upImage = bgImage;
        serverList = new List("\u9009\u62E9\u7F51\u7EDC\u8FDE\u63A5", 3, networkOptions, null);
        serverList.setFitPolicy(1);
        okCommand = new Command("\u786E\u5B9A", 4, 1);
        exitCommand = new Command("\u9000\u51FA", 7, 1);
        serverList.addCommand(okCommand);
        serverList.addCommand(exitCommand);
        serverList.setCommandListener(this);
        loginSessions = new NetworkClient[2];
        RecordCache settings = new RecordCache("DZHtianyuan1");
        userName = AppConfig.getString("name");
        if ((Globe.col = settings.getInt("FONT_CHOICE")) == 0)
            Globe.col = 3;
    }

    public final void run()
    {
        if (Globe.screenWidth > 310 && Globe.screenWidth < 330 && Globe.screenHeight > 230 && Globe.screenHeight < 250)
        {
            Globe.paused = true;
        } else
        if (Globe.screenWidth > 350 && Globe.screenHeight > 550)
            Globe.running = true;
        // Session id: the flag name followed by random digits and a trailing "R"
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(Globe.flagName);
        Random random = new Random();
        int digits;
        if (Globe.flagName.length() == 3)
            digits = 16;
        else
            digits = 15;
        for (int j = 0; j < digits; j++)
            stringbuffer.append(Math.abs(random.nextInt()) % 10);

        stringbuffer.append("R");
        sessionId = stringbuffer.toString();
        if (Globe.running)
        {
            ChartMetrics.mode = 3;
            ChartMetrics.unitWidth = 13;
            ChartMetrics.headerHeight = 22;
        } else
        {
            ChartMetrics.mode = 2;
            ChartMetrics.unitWidth = 6;
            ChartMetrics.headerHeight = 9;
        }
        loadConfig();
        layoutRegions();
    }

    public final void paintOverlay(Graphics g)
    {
        super.paintOverlay(g);
        paintToolbar(g);
    }

    public final void paintForeground(Graphics g)
    {
        super.paintForeground(g);
        Globe.screenWidth = navigator.getWidth();
        Globe.screenHeight = navigator.getHeight();
        if (screenState == 1)
        {
            if (loginSessions[0] != null && loginSessions[0].isSucceeded())
            {
                Globe.frame = loginSessions[0].connectMode;
                handleNotice(loginSessions[0].getResponse());
                loginSessions[0].cancel();
            } else
            if (loginSessions[1] != null && loginSessions[1].isSucceeded())
            {
                Globe.frame = loginSessions[1].connectMode;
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

    private void handleNotice(Response response)
    {
        if (response == null)
            return;
        byte noticeData[] = response.getValue(1000);
        if (noticeData != null)
        {
            DataReader reader = new DataReader(noticeData);
            String marketHosts[] = reader.readStringArray();
            String tradeHosts[] = reader.readStringArray();
            String notice = reader.readString();
            Globe.lastError = notice;
            Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
            String version = reader.readString();
            Globe.nick = version.trim();
            Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
            String downloadUrl = reader.readString();
            Globe.phone = downloadUrl.trim();
            Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
            updateMode = reader.readByte();
            reader.readByte();
            if (marketIp.length() == 0)
                Globe.serverAddress = marketHosts[0];
            else
                Globe.serverAddress = marketIp;
            if (Globe.statusLine.length() == 0)
                Globe.statusLine = tradeHosts[0];
            RecordCache settings = new RecordCache("DZHtianyuan1");
            settings.putString("SYSTEM_ID", Globe.email);
            if (Globe.email.endsWith("R"))
                Globe.email = Globe.email.substring(0, Globe.email.length() - 1);
            settings.putString("SYSTEM_ID", Globe.email);
            settings.putString("SHSI", Globe.serverAddress);
            progress = 98;
            if (getController().dataParser != null)
                getController().dataParser.update();
            if (getController().widgets != null)
                getController().widgets.refresh();
        }
    }

    private void paintToolbar(Graphics g)
    {
        if (Globe.touchY == 5 && screenState == 0)
        {
            Thread thread = new Thread(this);
            thread.start();
        }
        g.setClip(0, 0, Globe.screenWidth, Globe.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Globe.screenWidth, Globe.screenHeight);
        if (screenState == 2)
        {
            if (progress < 90)
            {
                if (Globe.touchY % 2 == 0)
                    progress++;
            } else
            if (progress > 94)
                progress++;
            progress = progress >= 101 ? 101 : progress;
            if (Globe.upImage == null)
                drawLoading(g);
            else
                drawMain(g);
            if (progress == 90)
            {
                g.setColor(0);
                g.drawString("\u7F51\u7EDC", 25, Globe.screenHeight - 5, 33);
                advanceRetry();
            }
            if (progress == 99 && Globe.statusLine.length() == 0)
            {
                skipLogin = true;
                connectTo(Globe.frame, 0);
            }
            if (progress == 101)
            {
                if (updateMode == 1)
                {
                    navigator.setScreen(this, true);
                    navigator.setScreen(new DialogPage(102, new StringBuffer().append("\u60A8\u5F53\u524D\u7248\u672C\u4E3A:5.86\u3002\n\u7CFB\u7EDF\u6709\u66F4\u65B0\u7248\u672C:").append(Globe.nick).append("\n").append("\u70B9\"\u5347\u7EA7\"\u952E\u540E\u81EA\u52A8\u66F4\u65B0\u3002").toString()));
                    return;
                }
                if (Globe.lastError == null || Globe.lastError.length() == 0)
                {
                    if (AccountStore.accounts.length == 0)
                    {
                        TradeTables.showHome(navigator);
                        return;
                    }
                    navigator.setScreen(this, true);
                    navigator.setScreen(new HomeMenuScreen());
                    return;
                }
                else
                {
                    navigator.setScreen(this, true);
                    navigator.setScreen(new DialogPage(101, Globe.lastError));
                    return;
                }
            }
        }
        if (screenState == 1)
        {
            if (progress < 90)
            {
                if (Globe.touchY % 2 == 0)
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
                if (!skipLogin)
                    sendQuery();
                else
                {
                    skipLogin = false;
                    progress = 99;
                }
            }
            if (Globe.upImage == null)
                drawLoading(g);
            else
                drawMain(g);
            if (progress == 90)
            {
                g.setColor(0);
                g.drawString("\u7F51\u7EDC", 25, Globe.screenHeight - 5, 33);
                advanceRetry();
            }
        }
        if (screenState == 0)
        {
            if (progress == 101)
            {
                if (Globe.serverAddress == null || Globe.serverAddress.length() <= 0 || Globe.serverAddress.endsWith("12346"))
                {
                    screenState = 1;
                    statusText = "\u6B63\u5728\u767B\u5F55...";
                    progress = 0;
                    if (Globe.autoHeartbeat)
                        sendLogin();
                    else
                    if (Globe.frame == 0)
                    {
                        loginSessions[0] = new NetworkClient();
                        loginSessions[0].submit(sessionId, 1);
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 2);
                    } else
                    if (Globe.frame == 1)
                    {
                        loginSessions[0] = new NetworkClient();
                        loginSessions[0].submit(sessionId, 1);
                    } else
                    if (Globe.frame == 2)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 2);
                    } else
                    if (Globe.frame == 3)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 3);
                    } else
                    if (Globe.frame == 4)
                    {
                        loginSessions[1] = new NetworkClient();
                        loginSessions[1].submit(sessionId, 4);
                    } else
                    {
                        sendLogin();
                    }
                } else
                {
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
        g.setColor(0x606060);
        g.drawRect(1, 1, Globe.screenWidth - 2, Globe.screenHeight - 2);
    }

    private void drawLoading(Graphics g)
    {
        g.drawImage(bgImage, Globe.screenWidth / 2, 0, 17);
        g.setColor(0);
        g.drawString(statusText, Globe.screenWidth / 2, (Globe.screenHeight << 1) / 3 + 33, 17);
        g.setColor(0);
        g.fillRect(Globe.screenWidth / 8, (Globe.screenHeight - 25) - Globe.fontHeight, (Globe.screenWidth * 6) / 8, 15);
        g.setColor(0xffffff);
        g.drawRect(Globe.screenWidth / 8, (Globe.screenHeight - 25) - Globe.fontHeight, (Globe.screenWidth * 6) / 8, 15);
        g.setColor(0x909090);
        g.fillRect(Globe.screenWidth / 8 + 2, ((Globe.screenHeight - 25) - Globe.fontHeight) + 2, ((Globe.screenWidth * 6) / 8 - 3) * progress / 100, 12);
        g.setColor(0);
        g.drawString("\u9000\u51FA", Globe.screenWidth - 8, Globe.screenHeight - (24 - Globe.fontHeight) / 2, 40);
    }

    private void drawMain(Graphics g)
    {
        g.setColor(0);
        g.drawString(userName, Globe.screenWidth / 2, 50, 33);
        if (Globe.running)
            g.drawImage(Globe.upImage, Globe.screenWidth / 2, Globe.screenHeight / 2, 3);
        else
            g.drawImage(Globe.upImage, Globe.screenWidth / 2, 0, 17);
        g.setColor(0);
        g.drawString(statusText, Globe.screenWidth / 2, Globe.screenHeight - 5, 33);
        g.setColor(0);
        g.fillRect(Globe.screenWidth / 8, (Globe.screenHeight - 25) - Globe.fontHeight, (Globe.screenWidth * 6) / 8, 15);
        g.setColor(0xffffff);
        g.drawRect(Globe.screenWidth / 8, (Globe.screenHeight - 25) - Globe.fontHeight, (Globe.screenWidth * 6) / 8, 15);
        g.setColor(0x909090);
        g.fillRect(Globe.screenWidth / 8 + 2, ((Globe.screenHeight - 25) - Globe.fontHeight) + 2, ((Globe.screenWidth * 6) / 8 - 3) * progress / 100, 12);
        g.setColor(0);
        g.drawString("\u9000\u51FA", Globe.screenWidth - 8, Globe.screenHeight - 5, 40);
    }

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

    public final void connectTo(int mode, int hostIndex)
    {
        String debugFlag = AppConfig.getString("debug");
        if (debugFlag != null && debugFlag.equals("\u662F"))
        {
        }
        else
        {
            AccountStore.serverIndex = hostIndex + 1;
            AccountStore.select(28);
            Globe.serverAddress = AppConfig.getString((new StringBuffer()).append("host").append(AccountStore.serverIndex).toString());
        }
        Globe.frame = mode;
        RecordCache recordcache = new RecordCache("DZHtianyuan1");
        recordcache.putInt("GPRS_CHOICE", Globe.frame);
        if (getController().dataParser != null)
            getController().dataParser.update();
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

    private void sendLogin()
    {
        PacketWriter packetwriter = new PacketWriter(1000);
        packetwriter.writeString("5.86");
        if (Globe.email == null || Globe.email.length() == 0)
            Globe.email = sessionId;
        packetwriter.writeString(Globe.email);
        packetwriter.writeString(Globe.account);
        packetwriter.writeByte(Globe.state);
        sendRequest(new Request(packetwriter, protocolId));
    }

    private void sendQuery()
    {
        Vector vector = new Vector();
        PacketWriter loginPacket = new PacketWriter(1000);
        loginPacket.writeString("5.86");
        if (Globe.email == null || Globe.email.length() == 0)
            Globe.email = sessionId;
        loginPacket.writeString(Globe.email);
        loginPacket.writeString(Globe.account);
        loginPacket.writeByte(Globe.state);
        vector.addElement(loginPacket);
        PacketWriter accountPacket = new PacketWriter(2936);
        if (Globe.password.length() < 2)
            accountPacket.writeInt(0);
        else
            accountPacket.writeInt(Integer.parseInt(Globe.password));
        if (Globe.userName.length() < 11)
            accountPacket.writeString("");
        else
            accountPacket.writeString(Globe.userName);
        if (Globe.period == 0)
        {
            accountPacket.writeString("");
            accountPacket.writeString("");
        } else
        {
            accountPacket.writeString(Globe.token);
            accountPacket.writeString(Globe.sessionKey);
        }
        vector.addElement(accountPacket);
        vector.addElement(new PacketWriter(2945));
        Globe.lastClick = System.currentTimeMillis();
        vector.addElement(new PacketWriter(2963));
        // The word table is requested when none is cached, and again every fourth day
        if (scwdCache == null || System.currentTimeMillis() / 1000L / 3600L / 24L % 4L == 2L)
        {
            vector.addElement(new PacketWriter(2947));
        }
        vector.addElement(new PacketWriter(2207));
        sendRequest(new Request(vector, protocolId));
    }

    private void loadConfig()
    {
        progress = 1;
        RecordCache recordcache = new RecordCache("DZHtianyuan1");
        progress = 2;
        if ((Globe.frame = recordcache.getInt("GPRS_CHOICE")) == 0)
            Globe.frame = 1;
        if ((Globe.serverAddress = recordcache.getString("SHSI")) == null || Globe.serverAddress.length() == 0)
            if (AccountStore.serverIndex > 0)
                Globe.serverAddress = AppConfig.getString((new StringBuffer()).append("host").append(AccountStore.serverIndex).toString());
            else
                Globe.serverAddress = AppConfig.getString("host1");
        if ((Globe.lastPayload = recordcache.getString("CRM")) == null || Globe.lastPayload.length() == 0)
            Globe.lastPayload = "00";
        Globe.email = recordcache.getString("SYSTEM_ID");
        if ((Globe.note = recordcache.getString("SMS_TIME_ID")) == null)
            Globe.note = "";
        Globe.scrollOffset = recordcache.getInt("FORCE_OUT_ID");
        Globe.retryCount = recordcache.getInt("STOCK_POND_ID");
        Globe.saveCount = recordcache.getInt("STOCK_POND_CHOICE");
        Globe.drawCount = recordcache.getInt("STOCK_POND_SMS");
        if (Globe.lastPayload.equals("00"))
        {
            Globe.saveCount = 6;
            Globe.drawCount = 1;
            recordcache.putInt("STOCK_POND_CHOICE", Globe.saveCount);
            recordcache.putInt("STOCK_POND_SMS", Globe.drawCount);
        }
        String misValue = recordcache.getString("MIS");
        if (misValue != null && misValue.length() > 0)
            Globe.colors = Log.parseInts(misValue);
        if (Globe.colors == null || Globe.colors.length < 9)
        {
            Globe.colors = new int[9];
            for (int i = 0; i < Globe.colors.length; i++)
                Globe.colors[i] = i >= 4 ? -(i + 1) : i + 1;

        }
        scwdCache = recordcache.getBytes("SCWD");
        Globe.pageIndex = recordcache.getInt("SSJP");
        progress = 3;
        if ((Globe.page = recordcache.getInt("SERVER_CHOICE")) == 0)
            Globe.page = 2;
        if ((Globe.row = recordcache.getInt("TIME_CHOICE")) == 0)
            Globe.row = 1;
        progress = 4;
        int touchChoice;
        if ((touchChoice = recordcache.getInt("TOUCH_CHOICE")) != 0)
            Globe.zoom = touchChoice;
        switch (Globe.col)
        {
        default:
            break;

        case 1:
            Globe.font = Font.getFont(0, 0, 0);
            break;

        case 2:
            Globe.font = Font.getFont(0, 0, 16);
            break;

        case 3:
            Globe.font = Font.getFont(0, 0, 8);
            break;
        }
        Globe.fontHeight = Globe.font.getHeight();
        Globe.hanWidth = Globe.font.stringWidth("\u56FD");
        Globe.digitWidth = Globe.font.stringWidth("9");
        if (Globe.running)
        {
            Globe.pageRows = Globe.hanWidth;
            Globe.pageCols = Globe.fontHeight;
        }
        if ((Globe.lineHeight = recordcache.getInt("FLASH_TABLE")) == 0)
            Globe.lineHeight = 5;
        Globe.itemHeight = Globe.lineHeight;
        if ((Globe.margin = recordcache.getInt("FLASH_MIN")) == 0)
            Globe.margin = 5;
        if ((Globe.rowHeight = recordcache.getInt("FLASH_KLINE")) == 0)
            Globe.rowHeight = 15;
        progress = 5;
        byte freeStocks[] = recordcache.getBytes("STOCK_FREE");
        if (freeStocks == null)
        {
            for (int i = 0; i < MarketConfig.indexCodes.length; i++)
                Log.addCode(MarketConfig.indexCodes[i]);

            PacketWriter writer = new PacketWriter();
            writer.writeStringVector(Globe.messages);
            recordcache.putBytes("STOCK_FREE", writer.toByteArray());
        } else
        {
            Globe.messages = (new DataReader(freeStocks)).readVector();
            Object removed = null;
            for (int i = 0; i < Globe.messages.size(); i++)
            {
                String code = (String)Globe.messages.elementAt(i);
                if (code.length() <= 3)
                    Globe.messages.removeElement(code);
            }

        }
        progress = 10;
        byte laterStocks[] = recordcache.getBytes("STOCK_LATER");
        if (laterStocks != null)
            Globe.pendingMessages = (new DataReader(laterStocks)).readVector();
        else
        {
            Globe.pendingMessages.addElement("SZ399001");
            Globe.pendingMessages.addElement("SH000001");
        }
        progress = 15;
        if ((Globe.userName = recordcache.getString("PHONE_NUMBER")) == null)
            Globe.userName = "";
        Log.log((new StringBuffer()).append("Globe.phoneNumber = ").append(Globe.userName).toString());
        if ((Globe.password = recordcache.getString("USER_ID")) == null)
            Globe.password = "";
        if ((Globe.token = recordcache.getString("USER_REG")) == null)
            Globe.token = "";
        if ((Globe.sessionKey = Log.decode(recordcache.getString("USER_PAS"))) == null)
            Globe.sessionKey = "";
        Globe.market = recordcache.getInt("LGRM");
        if (Globe.sessionKey.length() == 0)
            Globe.market = 1;
        Globe.period = recordcache.getInt("LGAU");
        if (Globe.sessionKey.length() == 0)
            Globe.period = 1;
        Globe.state = (byte)recordcache.getInt("MONEY_TAG");
        progress = 20;
        progress = 25;
    }

    private void layoutRegions()
    {
        progress = 26;
        int barHeight = 25;
        if (Globe.running)
            barHeight = 50;
        Globe.homeScreen = new Rect(0, 0, Globe.screenWidth, barHeight);
        Globe.marketScreen = new Rect(0, Globe.screenHeight - barHeight, Globe.screenWidth, barHeight);
        Globe.detailScreen = new Rect(0, (Globe.screenHeight - barHeight) - 3, Globe.screenWidth, 3);
        int sideWidth = 100;
        if (Globe.running)
            sideWidth = ChartMetrics.unitWidth * 15;
        int toolbarHeight = 24;
        if (Globe.running)
            toolbarHeight = 50;
        Globe.aboutScreen = new Rect(0, (Globe.screenHeight - Globe.marketScreen.height) - 3 - toolbarHeight, Globe.screenWidth, toolbarHeight);
        Globe.menuScreen = Globe.helpScreen = new Rect(0, (Globe.screenHeight - Globe.marketScreen.height) - 4 - toolbarHeight, Globe.screenWidth, toolbarHeight);
        Globe.newsScreen = new Rect(0, (Globe.screenHeight - Globe.marketScreen.height) - 3 - toolbarHeight, Globe.screenWidth, toolbarHeight);
        Globe.loginScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth - sideWidth, Globe.menuScreen.y - Globe.homeScreen.height);
        Globe.settingsScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.helpScreen.y - Globe.helpScreen.height) - 3);
        if (Globe.running)
            Globe.chartScreen = new Rect(Globe.screenWidth - sideWidth, (Globe.homeScreen.height + ChartMetrics.headerHeight) - 0 + 7, sideWidth, (Globe.menuScreen.y - Globe.homeScreen.height - Globe.pageCols) - 3);
        else
            Globe.chartScreen = new Rect(Globe.screenWidth - sideWidth, (Globe.homeScreen.height + ChartMetrics.headerHeight) - 0 + 7, sideWidth, (Globe.menuScreen.y - Globe.homeScreen.height - ((ChartMetrics.headerHeight + 7) - 0)) - 0);
        Globe.noticeScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.screenHeight - Globe.homeScreen.height - Globe.marketScreen.height - Globe.aboutScreen.height) - 3);
        Globe.listScreen = new Rect(-200, (Globe.homeScreen.height + 16) - 0, sideWidth, ((((Globe.screenHeight - 27) - 22) - 28) - 25 - 16) - 0);
        Globe.tradeScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, Globe.loginScreen.height);
        Globe.errorScreen = new Rect(0, Globe.homeScreen.height + (Globe.fontHeight + 2 << 2) + 5, Globe.screenWidth, Globe.screenHeight - Globe.marketScreen.height - Globe.homeScreen.height - Globe.aboutScreen.height - Globe.menuScreen.height - ((Globe.fontHeight + 2 << 2) + 5) - 3);
        Globe.infoScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.helpScreen.y - Globe.homeScreen.height) - 2);
        Globe.bannerScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.helpScreen.y - Globe.homeScreen.height) - 2);
        Globe.dialogScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.screenHeight - Globe.homeScreen.height - Globe.marketScreen.height) - 3);
        Globe.currentScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, (Globe.screenHeight - Globe.homeScreen.height - Globe.marketScreen.height) - 3 - toolbarHeight);
        Globe.hintScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, Globe.screenHeight - Globe.marketScreen.height - Globe.homeScreen.height - Globe.menuScreen.height - 5);
        if (Globe.zoom == 1)
            Globe.accountScreen = new Rect(0, Globe.homeScreen.height + 3, Globe.screenWidth, ((Globe.screenHeight - Globe.homeScreen.height) - Globe.marketScreen.height - 7 - toolbarHeight) - 0);
        else
            Globe.accountScreen = new Rect(0, Globe.homeScreen.height + 3, Globe.screenWidth, (Globe.screenHeight - Globe.homeScreen.height - Globe.marketScreen.height - 7) - 0);
        Globe.stockScreen = new Rect(0, Globe.homeScreen.height + 1, Globe.screenWidth, Globe.newsScreen.y - Globe.homeScreen.height - 1);
        int fundHeight = 78;
        if (Globe.running)
            fundHeight = 160;
        Globe.fundScreen = new Rect(0, Globe.homeScreen.height + 3, Globe.screenWidth, fundHeight);
        Globe.bondScreen = new Rect(0, Globe.fundScreen.y + Globe.fundScreen.height + 3, Globe.screenWidth, toolbarHeight);
        Globe.indexScreen = new Rect(0, Globe.bondScreen.y + Globe.bondScreen.height + 5, Globe.screenWidth, ((Globe.screenHeight - Globe.bondScreen.y) - Globe.bondScreen.height - Globe.marketScreen.height) - 8);
        Globe.quoteScreen = new Rect(0, Globe.homeScreen.height + 10, Globe.screenWidth, (Globe.screenHeight - ((Globe.homeScreen.height + 10) - 0 + Globe.marketScreen.height)) - 3);
        Globe.searchScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, Globe.loginScreen.height + toolbarHeight);
        Globe.rankScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, Globe.aboutScreen.y - Globe.homeScreen.height);
        Globe.sectorScreen = new Rect(0, Globe.homeScreen.height, Globe.screenWidth, Globe.screenHeight - Globe.homeScreen.height - Globe.marketScreen.height);
        int profileOffset = 30;
        if (Globe.running)
            profileOffset = 60;
        Globe.profileScreen = new Rect(0, Globe.homeScreen.height + profileOffset, Globe.screenWidth, ((Globe.screenHeight - Globe.homeScreen.height) - Globe.marketScreen.height - profileOffset) - 0);
        Globe.registerScreen = new Rect(0, Globe.screenHeight / 2, Globe.screenWidth, (Globe.screenHeight / 2 - Globe.marketScreen.height) - 0);
        progress = 30;
        Globe.bgImage = Log.loadImage("/screen/title.png");
        if (Globe.running)
            Globe.bgImage = Log.scaleImage(Globe.bgImage, 80, 50);
        progress = 40;
        Globe.splashImage = Log.loadImage("/screen/alarm.png");
        progress = 55;
        Globe.arrowImage = Log.loadImage("/l");
        progress = 60;
        Globe.checkImage = Log.loadImage("/screen/minute.png");
        progress = 65;
        Globe.closeImage = Log.loadImage("/screen/pad.png");
        if (Globe.running)
            Globe.closeImage = Log.scaleImage(Globe.closeImage, 102, 24);
        progress = 70;
        Globe.buttonImages = new Image[2];
        Globe.buttonImages[0] = Log.loadImage("/screen/up.png");
        Globe.buttonImages[1] = Log.loadImage("/screen/down.png");
        if (Globe.running)
        {
            Globe.buttonImages[0] = Log.scaleImage(Globe.buttonImages[0], Globe.buttonImages[0].getWidth() << 1, Globe.buttonImages[0].getHeight() << 1);
            Globe.buttonImages[1] = Log.scaleImage(Globe.buttonImages[1], Globe.buttonImages[1].getWidth() << 1, Globe.buttonImages[1].getHeight() << 1);
        }
        progress = 75;
        Globe.downImage = Log.loadImage("/screen/touch.png");
        if (Globe.running)
            Globe.downImage = Log.scaleImage(Globe.downImage, Globe.downImage.getWidth() << 1, Globe.downImage.getHeight() << 1);
        progress = 80;
        Globe.icons = new Image[12];
        Globe.logoImage = Log.loadImage("/screen/SmallIconSelect.png");
        if (Globe.running)
            Globe.logoImage = Log.scaleImage(Globe.logoImage, Globe.logoImage.getWidth() << 1, Globe.logoImage.getHeight() << 1);
        for (int iconIndex = 0; iconIndex < Globe.icons.length; iconIndex++)
        {
            Globe.icons[iconIndex] = Log.loadImage((new StringBuffer()).append("/screen/SmallIcon").append(iconIndex).append(".png").toString());
            if (Globe.running)
                Globe.icons[iconIndex] = Log.scaleImage(Globe.icons[iconIndex], Globe.icons[iconIndex].getWidth() << 1, Globe.icons[iconIndex].getHeight() << 1);
            progress++;
        }

        progress = 99;
        Globe.titleHeight = ((Globe.stockScreen.height / (Globe.fontHeight + 5)) - 1) * 2 - 2;
    }

    public final void post(Event event)
    {
    }

    public final void onResponse(Response response)
    {
        super.onResponse(response);
        byte loginData[] = response.getValue(2936);
        if (loginData != null)
        {
            RecordCache recordcache = new RecordCache("DZHtianyuan1");
            recordcache.putInt("GPRS_CHOICE", Globe.frame);
            DataReader reader = new DataReader(loginData);
            int sign = reader.readByte();
            Log.log((new StringBuffer()).append("LOGIN sign = ").append(sign).toString());
            if (sign == 0 || sign == 7)
            {
                Globe.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(Globe.startTime).toString());
                if (Globe.sessionKey.length() > 0)
                    Globe.state = 1;
            } else
            if (sign == 6)
            {
                Globe.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(Globe.startTime).toString());
                Globe.state = 0;
                if (Globe.token.length() > 0 && Globe.sessionKey.length() > 0)
                    Globe.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u6216\u8005\u5BC6\u7801\u9519\u8BEF\uFF0C\u4E3A\u4E86\u60A8\u7684\u6743\u76CA\uFF0C\u8BF7\u5230 \"\u7CFB\u7EDF\u8BBE\u7F6E\"--\"\u8D26\u6237\u7BA1\u7406\"--\"\u7528\u6237\u767B\u5F55\" \u4E2D\u91CD\u65B0\u767B\u5F55\u8D26\u6237!\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(Globe.lastError).toString();
            } else
            if (sign == 8)
            {
                Globe.state = 0;
                if (Globe.token.length() > 0 && Globe.sessionKey.length() > 0)
                    Globe.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u5DF2\u7ECF\u8FC7\u671F\uFF0C\u5F53\u524D\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(Globe.lastError).toString();
            } else
            if (sign == 9)
            {
                Globe.startTime = reader.readLong();
                Log.log((new StringBuffer()).append("key = ").append(Globe.startTime).toString());
                Globe.state = 0;
                if (Globe.token.length() > 0 && Globe.sessionKey.length() > 0)
                    Globe.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u5DF2\u7ECF\u8FC7\u671F\uFF0C\u5F53\u524D\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(Globe.lastError).toString();
            } else
            if (sign == 10)
            {
                Globe.state = 0;
                Globe.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\n\u60A8\u7684\u8D26\u6237\u6743\u9650\u4E3A\u514D\u8D39\u7528\u6237\u6743\u9650\uFF0C\u8BF7\u8D2D\u4E70\u6211\u4EEC\u7684\u4EA7\u54C1\uFF0C\u8C22\u8C22\u3002\n\u5982\u6709\u7591\u95EE\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002 \n\n").append(Globe.lastError).toString();
            } else
            {
                if (Globe.token.length() > 0 && Globe.sessionKey.length() > 0)
                    Globe.lastError = (new StringBuffer()).append("\u5C0A\u656C\u7684\u7528\u6237\uFF0C\u672C\u6B21\u767B\u5F55\u5931\u8D25\uFF0C\u672A\u83B7\u53D6\u5230\u60A8\u7684VIP\u6743\u9650!\n").append("\u8BF7\u8054\u7CFB\u5BA2\u670D\uFF1A021-55550123 \u8BE2\u95EE\u5177\u4F53\u539F\u56E0\u3002\n").append("\u60A8\u53EF\u4EE5\u7EE7\u7EED\u8FDB\u5165\u4F7F\u7528\uFF0C\u4F46\u662F\u6743\u9650\u4E3A\u666E\u901A\u7528\u6237\u6743\u9650\u3002 \n\n").append(Globe.lastError).toString();
                Globe.state = 0;
            }
            recordcache.putInt("MONEY_TAG", Globe.state);
            Globe.lastTime = reader.readLong();
            Log.log((new StringBuffer()).append("Globe.limits = ").append(Globe.lastTime).toString());
            recordcache.putInt("USERL", (int)Globe.lastTime);
            Globe.vibrate = (int)(Globe.lastTime >>> 13 & 1L) == 1;
            // Each set bit of the limits mask takes the next value of the list in turn
            int limits[] = reader.readIntArray();
            Globe.selected = new int[Globe.maxRows];
            int limitIndex = 0;
            try
            {
                for (int j = 0; j < Globe.maxRows; j++)
                    if ((int)(Globe.lastTime >>> j & 1L) == 1)
                    {
                        Globe.selected[j] = limits[limitIndex];
                        limitIndex++;
                    } else
                    {
                        Globe.selected[j] = 0;
                    }

            }
            catch (Exception exception) { }
            reader.readUnsignedShort();
            Globe.touchX = 0;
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
            data = response.getValue(2914);
            if (data != null)
                try
                {
                    Globe.session = new TextBox2(Globe.indexScreen, 3000);
                    if (Globe.zoom == 1)
                        Globe.session.loadText(data, (new StringBuffer()).append("http://mnews.example/wap/").append(Globe.mode).append("/touchindex.wml").toString());
                    else
                        Globe.session.loadText(data, (new StringBuffer()).append("http://mnews.example/wap/").append(Globe.mode).append("/index.wml").toString());
                }
                catch (Exception exception) { }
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
                    if ((wordId = wordsReader.readByte()) > Globe.columnNames.length - 1)
                        wordsReader.readString();
                    else
                        Globe.columnNames[wordId] = wordsReader.readString();
                    Log.log((new StringBuffer()).append("WORDS id = ").append(wordId).toString());
                    if (wordId < Globe.columnNames.length)
                        Log.log(Globe.columnNames[wordId]);
                }
            }
            data = response.getValue(2948);
            if (data != null)
            {
                DataReader phoneReader = new DataReader(data);
                String phone = phoneReader.readString();
                int uid = phoneReader.readIntLE();
                if (phone.length() > 0)
                {
                    Globe.userName = phone;
                    Globe.password = (new StringBuffer()).append("").append(uid).toString();
                    recordcache.putString("USER_ID", Globe.password);
                    recordcache.putString("PHONE_NUMBER", Globe.userName);
                }
                Log.log((new StringBuffer()).append("phone = ").append(phone).toString());
                Log.log((new StringBuffer()).append("uid = ").append(uid).toString());
            }
            data = response.getValue(2949);
            if (data != null && data.length > 0)
            {
                DataReader groupReader = new DataReader(data);
                int groupCount = groupReader.readUnsignedShort();
                Globe.history = new Vector();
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
                        Globe.queue.addElement(quotedata);
                    }

                    QuoteData group = new QuoteData();
                    group.top = groupId;
                    group.label = groupName;
                    Globe.history.addElement(group);
                    Globe.soundOn = true;
                }

            } else
            if (data != null && data.length == 0)
                Globe.soundOn = false;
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
                TextEditor texteditor = new TextEditor(Globe.indexScreen);
                texteditor.setText(page);
                texteditor.layout();
            }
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
                Globe.title = stringbuffer.toString();
                // Difference in minutes between the server clock and the local clock
                Calendar calendar = Calendar.getInstance();
                Globe.sortMode = (hour - calendar.get(11)) * 60 + minute - calendar.get(12);
            }
            data = response.getValue(1000);
            if (data != null)
            {
                DataReader noticeReader = new DataReader(data);
                String marketHosts[] = noticeReader.readStringArray();
                String tradeHosts[] = noticeReader.readStringArray();
                String notice = noticeReader.readString();
                if (Globe.lastError == null)
                    Globe.lastError = notice;
                Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
                String version = noticeReader.readString();
                Globe.nick = version.trim();
                Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
                String downloadUrl = noticeReader.readString();
                Globe.phone = downloadUrl.trim();
                Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
                updateMode = noticeReader.readByte();
                noticeReader.readByte();
                try
                {
                    if (noticeReader.readByte() == 1)
                        Globe.debug = true;
                }
                catch (Exception exception) { }
                if (marketIp.length() != 0)
                    Globe.serverAddress = marketIp;
                if (Globe.statusLine.length() == 0)
                    Globe.statusLine = tradeHosts[0];
                if (getController().dataParser != null)
                    getController().dataParser.update();
                if (getController().widgets != null)
                    getController().widgets.refresh();
                if (Globe.email.endsWith("R"))
                    Globe.email = Globe.email.substring(0, Globe.email.length() - 1);
                recordcache.putString("SYSTEM_ID", Globe.email);
                if (marketHosts != null && marketHosts.length > 0 && marketHosts[0] != null && marketHosts[0].length() > 0)
                    recordcache.putString("SHSI", marketHosts[0]);
            }
            progress = 98;
        } else
        {
            byte noticeData[] = response.getValue(1000);
            if (noticeData != null)
            {
                DataReader noticeReader = new DataReader(noticeData);
                String marketHosts[] = noticeReader.readStringArray();
                String tradeHosts[] = noticeReader.readStringArray();
                String notice = noticeReader.readString();
                if (Globe.lastError == null)
                    Globe.lastError = notice;
                Log.log((new StringBuffer()).append("\u516C\u544A\u4FE1\u606F = ").append(notice).toString());
                String version = noticeReader.readString();
                Globe.nick = version.trim();
                Log.log((new StringBuffer()).append("\u65B0\u7248\u672C\u53F7 = ").append(version).toString());
                String downloadUrl = noticeReader.readString();
                Globe.phone = downloadUrl.trim();
                Log.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740 = ").append(downloadUrl).toString());
                updateMode = noticeReader.readByte();
                noticeReader.readByte();
                try
                {
                    if (noticeReader.readByte() == 1)
                        Globe.debug = true;
                }
                catch (Exception exception) { }
                if (marketIp.length() != 0)
                    Globe.serverAddress = marketIp;
                if (Globe.statusLine.length() == 0)
                    Globe.statusLine = tradeHosts[0];
                RecordCache recordcache = new RecordCache("DZHtianyuan1");
                if (Globe.email.endsWith("R"))
                    Globe.email = Globe.email.substring(0, Globe.email.length() - 1);
                recordcache.putString("SYSTEM_ID", Globe.email);
                if (marketHosts != null && marketHosts.length > 0 && marketHosts[0] != null && marketHosts[0].length() > 0)
                    recordcache.putString("SHSI", marketHosts[0]);
                progress = 98;
                Globe.startTime = 0L;
                if (getController().dataParser != null)
                    getController().dataParser.update();
                if (getController().widgets != null)
                    getController().widgets.refresh();
            }
        }
    }

    public final void onError(Exception exception)
    {
    }

    public final void handleKeyInput(boolean keys[])
    {
        super.handleKeyInput(keys);
        if (keys[5])
        {
            if (progress == 90 && screenState == 1 || progress == 90 && screenState == 2)
                advanceRetry();
            navigator.goBack();
        } else
        if (keys[6])
        {
            navigator.exitApp();
            navigator.goBack();
        } else
        if (keys[10])
            navigator.goBack();
    }

    public final void handlePointerPress(int x, int y)
    {
        if (touchAreas[1].isPointOutside(x, y))
        {
            navigator.exitApp();
            return;
        }
        if (touchAreas[0].isPointOutside(x, y))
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

    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand || command == List.SELECT_COMMAND)
        {
            if (getController().dataParser != null)
                getController().dataParser.update();
            Globe.frame = networkIndexes[serverList.getSelectedIndex()];
            if (serverList.getSelectedIndex() == 0)
            {
                statusText = "\u6B63\u5728\u767B\u5F55...";
                progress = 0;
                loginSessions = new NetworkClient[2];
                loginSessions[0] = new NetworkClient();
                loginSessions[0].submit(sessionId, 1);
                loginSessions[1] = new NetworkClient();
                loginSessions[1].submit(sessionId, 2);
                navigator.prepare();
                dazhihui.getDisplay().setCurrent(navigator);
            } else
            {
                loginSessions = new NetworkClient[2];
                navigator.prepare();
                dazhihui.getDisplay().setCurrent(navigator);
                screenState = 1;
                statusText = "\u6B63\u5728\u767B\u5F55...";
                progress = 0;
                sendLogin();
            }
        } else
        if (command == exitCommand)
            navigator.exitApp();
    }

    private Command okCommand;
    private Command exitCommand;
    private Rect touchAreas[];
    private Image bgImage;
    private int screenState;
    private String networkOptions[] = {
        "1.\u81EA\u52A8\u68C0\u6D4B(\u63A8\u8350)", "2.\u4E92\u8054\u7F51\uFF08\u79FB\u52A8NET,\u8054\u901ANET\uFF09", "3.WAP\u7F51\u7EDC\uFF08\u79FB\u52A8WAP,\u8054\u901AWAP\uFF09", "4.\u7535\u4FE1\u4E92\u8054\u7F51\uFF08CTNET\uFF09", "5.\u7535\u4FE1\u4E92\u8054\u661F\u7A7A\uFF08CTWAP\uFF09"
    };
    private int networkIndexes[] = {
        0, 1, 2, 3, 4
    };
    private List serverList;
    private String userName = "\u793A\u4F8B\u8BC1\u5238\u624B\u673A\u7248";
    private String statusText = "\u6B63\u5728\u521D\u59CB\u5316...";
    private int progress;
    static
    {
        new Hashtable();
    }
    private NetworkClient loginSessions[];
    private int updateMode;
    private String sessionId = "";
    private String marketIp = "";
    private byte scwdCache[];
    private boolean skipLogin;
    private byte retryCount;

}
