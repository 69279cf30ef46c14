/*
 * Builds and runs home page 1001. It holds a grid of feature icons, a clock title bar, a soft-key
 * bar and a pop-up options menu, all created in update(). post() turns event codes and
 * options-menu choices into screen changes on navigator. openStockMenu() maps the grid selection
 * to a name in stockMenuItems. openLink() dispatches the link text held in AppState.session by the
 * marker that follows its title. Replies of type 998 and 999 reload AppState.session and then
 * follow its new selection through openUrl(), which sends a request and shows subPage as a popup
 * until onResponse() stops it. Shared state lives in AppState static fields such as touchX, appUrl
 * and appPath.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HomeMenuScreen extends BasePage {

    /**
     * Clock title bar added in update() above the grid.
     */
    private ClockTitleBar banner;
    /**
     * Icon grid built in update(); openStockMenu() reads its selected index, so update() must have
     * run before any event that reaches that method.
     */
    private ImageGridPanel menuList;
    /**
     * Options menu built in update(); post() reads its group and selected item when event code
     * 4000 arrives.
     */
    private PopupMenu tabBar;
    /**
     * Soft-key bar labelled 确定 and 退出; onResponse() removes it as a popup on every reply.
     */
    private SoftKeyBar confirmDialog;
	/**
	 * 功能表
	 */
	private String[] stockMenuItems = {"最新浏览","我的自选",
			"委托交易","精品资讯","大盘指数","涨跌排行","阶段统计","板块监测","股指期货","全球市场",
			"拼音查询","系统设定"
	};
	/**
	 * Top-level entries of the options menu; post() matches them by text under group -1, so a
	 * renamed entry here needs the same change there.
	 */
	private String[] mainMenuItems = {"打开","导航","用户登录","推荐好友","检查更新","关于"};
	/**
	 * Second-level entries, given group 1 in update(); post() matches them by text when
	 * tabBar.getGroup() is 1.
	 */
	private String []homeMenuItems = {"首页","委托","社区","设置"};
    /**
     * Text that the 关于 entry shows in an AlertDialog; both constructors set the same value.
     */
    private String aboutText;
	/**
	 * Always gives the base page id 1001, the only id that update() and paintOverlay() act on.
	 */
	public HomeMenuScreen()
    {
    	super(1001);
    	aboutText ="示例证券手机版5.86\n"+
		"亲爱的用户，欢迎您使用示例软件，您可登录示例WAP网站http://wap.example或Web网站http://web.example，获得关于本软件的更多信息和服务。\n"+
		"客服热线：000-00000000\n" +
		"合作热线：000-00000001\n" +
		"公司地址：示例市示例路1号\n" +
		"邮政编码：000000\n" +
		"版权所有@2007-2010示例股份有限公司";
    }
	/**
	 * The pageid argument is not used; the page id is still 1001, so this behaves exactly like the
	 * no-argument constructor.
	 */
	public HomeMenuScreen(int pageid)
    {
    	super(1001);
    	aboutText ="示例证券手机版5.86\n"+
		"亲爱的用户，欢迎您使用示例软件，您可登录示例WAP网站http://wap.example或Web网站http://web.example，获得关于本软件的更多信息和服务。\n"+
		"客服热线：000-00000000\n" +
		"合作热线：000-00000001\n" +
		"公司地址：示例市示例路1号\n" +
		"邮政编码：000000\n" +
		"版权所有@2007-2010示例股份有限公司";
    }

    /**
     * For page 1001 the steps run in this order: the grid is highlighted and shown, the title bar
     * and soft-key bar are added, then the options menu is filled with both item groups. Any other
     * page id builds nothing.
     */
    public final void update()
    {
        switch(pageId)
        {
        case 1001:
        	// openStockMenu() looks up the grid selection in stockMenuItems by position, so icon i
        	// stands for stockMenuItems[i].
        	menuList = new ImageGridPanel(AppState.icons.length, AppState.sectorScreen, AppState.icons, null, null, 1000);
        	menuList.setHighlighted(true);
        	showWidget(menuList);
            banner = new ClockTitleBar(AppState.homeScreen, AppState.deviceId);
            addWidget(banner);
            confirmDialog = new SoftKeyBar(2000, AppState.marketScreen, "确定", "退出");
            addWidget(confirmDialog);
            // post() reads this menu's choice under event code 4000, the second number passed
            // here.
            tabBar = new PopupMenu(this, 1003,4000);
            tabBar.setItems(mainMenuItems, true); 
            tabBar.setSubOptions(homeMenuItems, 1);
            break;
        }
    }

    /**
     * A null selection means there is nothing to follow, so no request is sent and no popup is
     * shown. Otherwise the request goes out, and subPage is started and shown as a popup;
     * onResponse() stops and removes it when the reply arrives.
     */
    private void openUrl(String url)
    {	
    	if(url==null)
    		return;
        sendRequest(new Request(url, 998, pageId));
        subPage.start();
        addPopup(subPage);
    }

    /**
     * On page 1001 the clip is first reset to the full screen, so the black fill covers everything
     * whatever clip an earlier draw left; then the base class draws on top.
     */
    public final void paintOverlay(Graphics g)
    {
    	if(pageId==1001)
    	{
    		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    		g.setColor(0x000000);
    		g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
    	}

        super.paintOverlay(g);
    }
  
    public final void paintForeground(Graphics g)
    {
    	
        super.paintForeground(g);
    }

    /**
     * Events are dispatched by code. 1007 opens the options menu, 1006, 2006, 2007 and 3007 open
     * the selected grid entry, the 1008
     * family asks for exit confirmation, and 3002 and 1003 clear the touch position and focus,
     * then redraw (3002 gives the keys back to the grid).
     */
    public final void post(ArrayPrinter event)
    {
        // The checks run in order and the first matching code wins; codes 2007/3007 and 1006/2006
        // take the same path.
        if(event.getCode()==1007)
        {
        	 navigator.setScreen(tabBar);
        }
        else if(event.getCode()==2007||event.getCode()==3007)
        {
        	 openStockMenu();
        }
        else if(event.getCode()==1006||event.getCode()==2006)
        {
        	 openStockMenu();
        }
        else if(event.getCode()==1008||event.getCode()==2008||event.getCode()==3008)
        {
        	 // Code 913 with empty text is the same alert that the 退出 entry opens.
        	 navigator.setScreen(new AlertDialog(913,""));
        }
        else if(event.getCode()==3002)
        {
        	// Moving past the edge of the home page's links gives the keys back to the grid.
        	AppState.touchX=0;
        	// The session page widget is taken off and the grid shown again, the reverse of the 首页
        	// entry handled under code 4000.
        	removeWidget(AppState.session);
        	showWidget(menuList);
        	navigator.requestRedraw();
        	
        	return;
        }
        else if(event.getCode()==3006)
    	{
    		 // Follows whichever link is currently selected in AppState.session.
    		 openLink();
    		return;
    	}
    	else if(event.getCode()==1003)
    	{
    		AppState.touchX=0;
    		// With focus cleared, a later 打开 choice matches neither branch below and does nothing
    		// until a widget is focused again.
    		setFocusedWidget(null);
    		navigator.requestRedraw();
    		
    		return;
    	}
        else if(event.getCode()==4000)
        {
          
            // Group -1 holds the top-level entries and group 1 the second-level ones set in
            // update().
            if (tabBar.getGroup()==-1) 
            {
            	if (tabBar.getSelectedItem().equals("打开")) 
            	{
					if (pageId==1001) 
					{
						
						// 打开 acts on the focused widget: the grid opens its selected feature, and
						// the session page follows its selected link.
						if (focusedWidget != null && focusedWidget.equals(menuList)) 
						{
							openStockMenu();
							
						}
						else if (focusedWidget != null && focusedWidget.equals(AppState.session))
						{//打开链接
							 openLink();
						}
					
					}
					else if (pageId==1001) 
					{
						openStockMenu();
					
					}
                    
                } 
				else if (tabBar.getSelectedItem()	.equals("用户登录")) 
				{
					// An empty token opens the login screen; otherwise the account-binding screen
					// opens with 500.
					if (AppState.token.length() ==0) 
					{
						navigator.setScreen(new LoginScreen2());
					}
					else 
					{
						navigator.setScreen(new BindAccountScreen(500));
					
					}
					return;
				}
				 else if (tabBar.getSelectedItem().equals("推荐好友")) 
				 {
					  navigator.setScreen(new AboutPage());
					return;
				}
				 else if (tabBar.getSelectedItem().equals("检查更新")) 
				 {
					  navigator.setScreen(new SettingsMenu(926));
					  return;
				}
				 else if (tabBar.getSelectedItem().equals("关于")) 
                {
					  navigator.setScreen(new AlertDialog(910,aboutText));
					return;
				}
                else if (tabBar.getSelectedItem().equals("退出")) 
                {
                     navigator.setScreen(new AlertDialog(913,""));
					return;
				}
            } 
            else if (tabBar.getGroup()==1) 
            {
				if (tabBar.getSelectedItem().equals("首页")) {
					// "Home" shows the home page of the 2914 reply in place of the grid.
					removeWidget(menuList);
					showWidget(AppState.session);
					return;
				}
				else if (tabBar.getSelectedItem().equals("功能表")) {
					navigator.setScreen(new HomeMenuScreen(1001));
					return;
				}
				else if (tabBar.getSelectedItem().equals("委托")) 
				{
					// Opens the trade menu directly when already logged in; otherwise
					// TradeTables.checkTwoAccounts decides what the navigator shows.
					if (TradeTables.isLoggedIn()) 
					{
	        	    	navigator.setScreen(new TradeMenuPage());
	        	    	return;
					}
					TradeTables.checkTwoAccounts(navigator);
					return;
				
				}
				else if (tabBar.getSelectedItem().equals("社区"))
				{	
					// The URL of the 社区 page is built from AppState.title through buildMarketUrl.
					navigator.setScreen(new WapPage(6000,buildMarketUrl(AppState.title),null));
                	return;
				}
				else if (tabBar.getSelectedItem().equals("设置"))
				{
					navigator.setScreen(new SettingsMenu(920));
					return;
				}
			
			} 
        }
	}

    /**
     * Runs on each grid open. With an empty AccountStore.register it hands over to
     * TradeTables.checkLogin and opens nothing. Otherwise it opens the screen for the name at the
     * selected position. For example, index 2 is 委托交易: it opens the trade menu if logged in, or
     * else runs the account check.
     */
    private void openStockMenu()
    {
    	// Clears the stored touch position before any screen change.
    	AppState.touchX = 0;
    	if(AccountStore.register.length == 0)
        {
            TradeTables.checkLogin(navigator);
            return;
        }
		// The byte cast keeps selections up to 127 unchanged; the 12 names use indexes 0 to 11.
		byte index=(byte)menuList.getSelectedIndex();
        if (stockMenuItems[index].equals("最新浏览")) 
        {
        	navigator.setScreen(new MarketDataPage(1110));        	       
		}
        else if (stockMenuItems[index].equals("我的自选")) 
        {
			navigator.setScreen(new WatchlistScreen());
			
		}
        else if (stockMenuItems[index].equals("精品资讯")) 
        {
			navigator.setScreen(new WapPage(6000,
            "http://news.example/wap/1/market/index.wml","精品资讯"));
			
		}
        else if (stockMenuItems[index].equals("委托交易")) 
        {
        		if (TradeTables.isLoggedIn()) 
        		{
                	navigator.setScreen(new TradeMenuPage());
                	return;
        		}
        		TradeTables.checkTwoAccounts(navigator);
			
		}
        else if (stockMenuItems[index].equals("大盘指数")) 
        {
            navigator.setScreen(new MarketDataPage(1200));
       
		}
        else if (stockMenuItems[index].equals("涨跌排行")) 
        {
        	navigator.setScreen(new StockRankPage(4002));
		}
        else if (stockMenuItems[index].equals("阶段统计")) 
        {
            navigator.setScreen(new StockStatsPage(4602));
			
		}
        else if (stockMenuItems[index].equals("板块监测")) 
        {
            navigator.setScreen(new ChannelPage(4500));
			
		}
        else if (stockMenuItems[index].equals("股指期货")) 
        {
			 navigator.setScreen(new HelpScreen());
		}
        else if (stockMenuItems[index].equals("全球市场")) 
        {
        	 navigator.setScreen(new GlobalMarketScreen(1151));
		}
        else if (stockMenuItems[index].equals("拼音查询")) 
        {
        	navigator.setScreen(new SearchScreen(1));
			
		}
        else if (stockMenuItems[index].equals("系统设定")) 
        {
            navigator.setScreen(new SettingsMenu(920));
			
		}
    }
    /**
     * Each link is compared against the session title followed by a marker. A word marks a form
     * control, a number a fixed app screen, an @ prefix carries a stock code, and anything else is
     * loaded as a WAP URL. caption+10 and caption+"10" build the same string, so numeric and
     * quoted markers compare alike. With title T, the link T5 opens rank page 4002.
     */
    private void openLink()
    {
        final String url = AppState.session.getText();
        final String caption = AppState.session.getTitle();
        final String header = AppState.session.getHeader();
        final String footer = AppState.session.getFooter();
        // text and password both open a text entry for the session caption; option opens a pick
        // list built from the session's lines, phrases, bounds and line count.
        if(url.equals(caption+"text"))
        {
        	navigator.setScreen(new TextInputPage(AppState.session.getCaption()));
        }
        else if(url.equals(caption+"password"))
        {
        	navigator.setScreen(new TextInputPage(AppState.session.getCaption()));
        }
        else if(url.equals(caption+"option"))
        {
			
			navigator.setScreen(new OptionMenuPage(
				AppState.session.getLines(),
				AppState.session.getPhrases(),
				AppState.session.getBounds(),
				AppState.session.getLineCount()));
        }
        else if(url.equals(caption+"checkbox"))
        {
            // checkbox and radio call undo() and redo() on the session and change no screen.
            AppState.session.undo();
        }
        else if(url.equals(caption+"radio"))
        {
            AppState.session.redo();
        }
        else if(url.equals(caption+"1"))
        {
            navigator.setScreen(new ChannelPage(4500));
        }
        else if(url.equals(caption+"2"))
        {
            navigator.setScreen(new StockStatsPage(4602));
        }
        else if(url.equals(caption+"20"))
        {
            navigator.setScreen(new FundScreen(2601));
        }
        else if(url.equals(caption+"3"))
        {
        	// 该链接不做处理
        }
        else if(url.equals(caption+"4"))
        {
        	 navigator.setScreen(new MarketDataPage(1110));
        	       
        }
        else if(url.equals(caption+"5"))
        {
        	navigator.setScreen(new StockRankPage(4002));
        }
        else if(url.equals(caption+"6"))
        {
        	navigator.setScreen(new MarketScreen(5001));
        }
        else if(url.equals(caption+"7"))
        {
            navigator.setScreen(new FundScreen(2601));
        }
        
        else if(url.equals(caption+"8"))
        {
			navigator.setScreen(new WatchlistScreen());
			
		}
        else if(url.equals(caption+"9"))
        {
        	 navigator.setScreen(new MarketDataPage(1200));
       
		}
        else if(url.equals(caption+10))
        {
        	navigator.setScreen(new SearchScreen(1));
        }
        else if(url.equals(caption+11))
        {
        	 navigator.setScreen(new MarketScreen(5002));
        }
        else if(url.equals(caption+12))
        {
        	navigator.setScreen(new MarketScreen(5006));
        }
        else if(url.equals(caption+13))
        {
        	navigator.setScreen(new MarketScreen(5005));
        }
        else if(url.equals(caption+14))
        {
        	if (TradeTables.isLoggedIn()) 
        	{
            	navigator.setScreen(new TradeMenuPage());
            	return;
			}	
			TradeTables.checkTwoAccounts(navigator);
        }
        else if(url.equals(caption+15))
        {	
      	  navigator.setScreen(new LoginScreen2());        
        }
        else if(url.equals(caption+16))
        {
            navigator.setScreen(new SettingsMenu(920));
        }
        else if(url.equals(caption+18))
        {
        	navigator.setScreen(new AboutPage());
			
		}
        else if(url.equals(caption+19))
        {
        	navigator.setScreen(new LoginScreen2());
        }
        else if(url.equals(caption+21))
        {
			 navigator.setScreen(new StockRankPage(4012));
        }
        else if(url.equals(caption+22))
        {
        	navigator.setScreen(new WapPage(6000,
                    "http://news.example/wap/" + AppState.mode + "/intro/java/index.wml","功能简介"));
        }
        else if(url.equals(caption+24))
        {
			 navigator.setScreen(new HelpScreen());
        }
        else if(url.equals(caption+25))
        {
            // Marker 25 removes this page from the navigator before opening the login screen;
            // marker 26 opens the same login screen without removing it.
            navigator.removeScreen(this, true);
            navigator.setScreen(new LoginScreen2(504, 6000));
        }
        else if(url.equals(caption+26))
        {
            navigator.setScreen(new LoginScreen2(504, 6000));
        }
        else if(url.equals(caption+28))
        {
            navigator.setScreen(new LoginScreen2(997, 6000));
            return;
        }
        else if(url.equals(caption+"submit"))
        {	
        	// 提交
            navigator.setScreen(new WapPage(6000,footer, null, header));
        }
        else if(url.startsWith(caption+"@min="))
        {	
        	// 分时
        	int size=(caption+"@min=").length();
            // With title T, the link T@min=ABC gives size 6 and appUrl ABC. appPath is cleared and
            // the navigator returns to root 1001 before the detail page is set; the kline and view
            // branches follow the same steps.
            AppState.appUrl = url.substring(size);            
            
            AppState.appPath = "";
            navigator.showRoot(1001,true);
            navigator.setScreen(new StockDetailPage((byte)0));
        }
        else if(url.startsWith(caption+"@kline="))
        {	
        	// K线
        	int size=(caption+"@kline=").length();
            AppState.appUrl = url.substring(size);
  
            AppState.appPath = "";
            navigator.showRoot(1001,true);
            navigator.setScreen(new StockChartScreen());
        }
        else if(url.startsWith(caption+"@view="))
        {	
        	int size=(caption+"@view=").length();
            AppState.appUrl = url.substring(size);
        
            AppState.appPath = "";
            navigator.showRoot(1001,true);
            navigator.setScreen(new AttentionPage());
        }
        else if(url.startsWith(caption+"@buy="))
        {	
        	// 买入
        	int size=(caption+"@buy=").length();
            AppState.appUrl = url.substring(size);
        	// Buying goes on only when StockCodeUtil accepts the code; any other code leaves
        	// appUrl set but opens nothing.
        	if(StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl))
            {
        		if (TradeTables.isLoggedIn()) 
            		{
                    // The first two characters are dropped to get the order code, so an appUrl of
                    // XYABC gives ABC; setStockCode runs only after the page is set on the
                    // navigator.
                    String stockCode =AppState.appUrl.substring(2);
                    // Order type 0 here and 1 in the sell branch is the only difference between
                    // the buy and sell paths.
                    OrderPage page = new OrderPage(0);
                    navigator.showRoot(1001,true);
                    navigator.setScreen(page);
                    page.setStockCode(stockCode);
                    return;
            		}
                navigator.showRoot(1001,true);
        		TradeTables.checkTwoAccounts(navigator);
            }
        }
        else if(url.startsWith(caption+"@sell="))
        {
        	// 卖出
        	int size=(caption+"@sell=").length();
            AppState.appUrl =url.substring(size);
            if(StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl))
            {
            		if (TradeTables.isLoggedIn()) 
            		{
                    String stockCode = AppState.appUrl.substring(2);
                    OrderPage page = new OrderPage(1);
                    navigator.showRoot(1001,true);
                    navigator.setScreen(page);
                    page.setStockCode(stockCode);
                    return;
            		}
            	navigator.showRoot(1001,true);
            	TradeTables.checkTwoAccounts(navigator);
            }
        }
        else
        {
            // 普通链接，部分需要模块权限
            String link = url;
            // Three fixed news URLs built with the current AppState.mode, and the two l= prefixes,
            // need module rights; when checkModuleAccess returns false, nothing opens.
            if(link.equals("http://news.example/wap/" +AppState.mode + "/market/zbxw/1.wml"))
            {
                if(!checkModuleAccess(3))
                    return;
            }
            else if(link.equals("http://news.example/wap/" +AppState.mode + "/market/zjjg/1.wml"))
            {
                if(!checkModuleAccess(5))
                    return;
            }
            else if(link.equals("http://news.example/wap/" +AppState.mode + "/market/dzhyj/1.wml"))
            {
                if(!checkModuleAccess(6))
                    return;
            }else if(link.startsWith("l=1024&"))
            {
                if(!checkModuleAccess(10))
                    return;
                // The prefix is dropped before loading, so l=1024&abc loads abc once module 10 is
                // allowed.
                link = link.substring("l=1024&".length());
            }else if(link.startsWith("l=8192&"))
            {
                if(!checkModuleAccess(13))
                    return;
                link = link.substring("l=8192&".length());
            }
            navigator.setScreen(new WapPage(6000,link, null));
        }
            
    }
    public final void handleKeyInput(boolean[] actions)
    {
    	
        super.handleKeyInput(actions);
    }

    /**
     * Every reply goes to the base class first, then the soft-key bar and any null popup are
     * removed. Type 998 replaces the session text with the raw data and type 999 loads it as a
     * page. Both then stop subPage and follow the new selection, which may send another request.
     * Any other type only stops and removes subPage.
     */
    public final void onResponse(Response response)
    {
        super.onResponse(response);
		
        removePopup(confirmDialog);
        removePopup(null);
        switch(response.getType())
        {
        default:
            subPage.stop();
            removePopup(subPage);
            break;

        case 998:
        {
        	AppState.session.setText(response.getRawData());
    		subPage.stop();
            removePopup(subPage);
            openUrl(AppState.session.getSelection());
            }
             break;

            case 999:
                AppState.session.loadText(response.getRawData(), null);
                subPage.stop();
                removePopup(subPage);
                openUrl(AppState.session.getSelection());
                break;
        }
    }
    
    public final void layout()
    {
    	
    }

}
