/*
 * Full-screen black message panel that draws text according to a numeric state, plus an optional
 * bottom bar with a back label. States 0 to 2 all draw the current message wrapped and centred a
 * third of the way down the screen. State 3 draws a fixed registration notice under a boxed
 * heading, and any other state draws only the background and the bar. Soft keys and a tap on the
 * bottom strip become command ids offset from the base id passed to the constructor. The keys are
 * reset at the end of every handleKeys call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 消息提示面板组件
 */
public final class MessagePanel extends Control
{
    private int baseCommandId;//命令ID起始值

    private String message = "正在验证，请稍后...";//消息文本

    /**
     * Holds a single rectangle: the bottom strip that pointerPressed uses for the back action.
     */
    private Rect[] buttonRects = new Rect[1];//按钮区域

    private int state = 0;//状态
 
    /**
     * 0 shows the bottom bar and accepts taps on it; any other value hides the bar and ignores
     * those taps.
     */
    private int backHidden=0;
    
    public MessagePanel(int commandId,  Rect bounds)
    {
    	super(bounds);
        this.baseCommandId = commandId;        
        //返回按钮区域
        int titleX= x;
        // The strip covers the bottom 34 pixels of the screen, inset 15 pixels on each side of the
        // panel.
        int titleY= AppState.screenHeight - 34;
        buttonRects[0] = new Rect(titleX+15, 
        		titleY,
                width - 30, 
                34);
        this.state = 0;
        this.backHidden=0;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
    public String getMessage()
    {
        return this.message;
    }
    public void setState(int state)
    {
        this.state = state;
    }
    public int getState()
    {
        return this.state;
    }
    
    /**
     * Every call sets the flag to 1, whatever value is passed; nothing in this class sets it back
     * to 0.
     */
    public void hideBackButton(int value)
    {
    	this.backHidden=1;
    }
    
    public void draw(Graphics g)
    {
        //设置剪切区域    	
		g.setClip(this.x, 
				this.y-1, 
				this.width, 
				this.height);
		//绘制背景 
		g.setColor(0);
		// The fill starts one pixel above y, matching the clip set just before it.
		g.fillRect(this.x,
				this.y-1, 
				this.width, 
				this.height);
		
		// The clip goes back to the full screen because the texts below are placed in screen
		// coordinates, not panel coordinates.
		g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.setColor(0xFFFFFF);
        switch(this.state)
        {
        case 0:
        	// The rect's x is half the screen width and the anchor is HCENTER, so each wrapped
        	// line is centred on the screen.
        	drawWrappedText(g, 
        			this.message, 			
        			new Rect(AppState.screenWidth/2,AppState.screenHeight/3,
        					AppState.screenWidth-10, 100),
        					 Graphics.TOP | 
    	     				Graphics.HCENTER
        					);
            break;
        case 1:
        	drawWrappedText(g, 
        			this.message, 			
        			new Rect(AppState.screenWidth/2,AppState.screenHeight/3,
        					AppState.screenWidth-10, 100),
        					 Graphics.TOP | 
    	     				Graphics.HCENTER
        					);
            break;
        case 2:
        	drawWrappedText(g, 
        			this.message, 			
        			new Rect(AppState.screenWidth/2,AppState.screenHeight/3,
        					AppState.screenWidth-10, 100),
        					 Graphics.TOP | 
    	     				Graphics.HCENTER
        					);
            break;
            //注册成功
        case 3:
        	g.setColor(139,139,139);
	        g.drawLine(1,
	        		AppState.screenHeight/2-10-AppState.fontHeight/2-4,
	        		AppState.screenWidth-2,	
	        		AppState.screenHeight/2-10-AppState.fontHeight/2-4);
	        g.drawLine(1,
	        		AppState.screenHeight/2-10-AppState.fontHeight/2,
	        		AppState.screenWidth-2,	
	        		AppState.screenHeight/2-10-AppState.fontHeight/2);
	        g.drawLine(1,
	        		AppState.screenHeight/2-10-AppState.fontHeight/2+4,
	        		AppState.screenWidth-2,	
	        		AppState.screenHeight/2-10-AppState.fontHeight/2+4);
	        
	        g.setColor(0);
	        g.fillRect(AppState.screenWidth/2-AppState.hanWidth*3,
	        		AppState.screenHeight/2-20-10,
	        		AppState.hanWidth*6,40);
	       
	        g.setColor(0xFFFFFF);
        	drawWrappedText(g, 
        			"亲爱的用户,恭喜你注册成功!"
        			+"\n请重启软件,以便获取新的权限。",
        			new Rect(AppState.screenWidth/2,50,AppState.screenWidth,100),
					 Graphics.TOP | 
	     				Graphics.HCENTER
					);
        	g.drawString("提示",			
					 AppState.screenWidth/2
					 , AppState.screenHeight/2-AppState.fontHeight-10, 
					 Graphics.TOP | Graphics.HCENTER);
        	
        	drawWrappedText(g, 
        			"1.如果您是订购用户,注册后请选择\"账户登录\"。\n"
        			+"2.您已成为注册用户,可绑定积分,参与云帆更多惊喜活动!",
        			new Rect(3,AppState.screenHeight/2+5,AppState.screenWidth-5, 100),
					 Graphics.TOP | 
	     				Graphics.LEFT
					);
            break;
        }
		if(this.backHidden== 0){
		// Tiles the bar image across the screen, anchored by its bottom 2 pixels below the screen
		// edge.
		for(int x2 = 0; x2 < AppState.screenWidth; x2 += AppState.bgImage.getWidth())
		{
			//绘制底栏背景
			g.drawImage(AppState.bgImage, 
					x2,
					AppState.screenHeight+2, 
					Graphics.BOTTOM | Graphics.LEFT);
        }
//绘制返回按钮文本
g.setColor(0);
if(AppState.running){
	// The back label is centred 40 pixels from the right edge when AppState.running is set and 20
	// pixels otherwise; its bottom is placed using AppState.marketScreen's height.
	g.drawString("返回", this.x+AppState.screenWidth - 40 ,AppState.screenHeight- (AppState.marketScreen.height- AppState.fontHeight) / 2, 
			Graphics.BOTTOM | Graphics.HCENTER);
}else{
	g.drawString("返回", this.x+AppState.screenWidth - 20,AppState.screenHeight- (AppState.marketScreen.height- AppState.fontHeight) / 2, 
			Graphics.BOTTOM | Graphics.HCENTER); 
}
		}
    }
    //绘制文本，返回文本高度   
    private static int drawWrappedText(Graphics g, 
			String text, 
			Rect bounds,
			int alignment)
	{
		//获得绘制文本数据的向量
		Vector messageLine = Log.wrapText(text, 
				bounds.width, 
				AppState.font);
		int lineCount = 0;
		//绘制可视区域的文本
		for( int i = 0; i < messageLine.size(); i++)
		{
			g.setColor(0xFFFFFF);
			g.drawString((String)messageLine.elementAt(i),
					bounds.x,
					bounds.y + (AppState.fontHeight + 2) * i,
					alignment);
			lineCount += AppState.fontHeight + 2;
		}
		// Returns the height of the drawn lines plus one spare line: three lines with fontHeight
		// 16 give 3 × 18 + 18 = 72.
		return lineCount + (AppState.fontHeight + 2);
	}
    
    
    
    public void handleKeys(boolean[] keys)
    {       
    	
    	// Only the first matching key acts: keys[5] sends base+7, keys[6] sends base+8 and keys[4]
    	// sends base+6. All keys are reset in every case.
    	if(keys[5])
        {
    		listener.getView().resetKeys();
        	notifyAction(this.baseCommandId + 7);
        }
        else if(keys[6])
        {
        	listener.getView().resetKeys();
        	notifyAction(this.baseCommandId + 8);
        }
        else if(keys[4])
        {
        	listener.getView().resetKeys();
        	notifyAction(this.baseCommandId + 6);
        }
    	listener.getView().resetKeys();
    }

    public void pointerPressed(int x, int y)
    {
    	if(this.backHidden==0&&buttonRects[0].contains(x, y))
        {
        	listener.getView().resetKeys();
        	// A tap on the bottom strip sends the same base+8 command as keys[6].
        	notifyAction(this.baseCommandId + 8);
        }
    	
    }

    public void pointerReleased(int x, int y)
    {
    	
    }
	
	public void layout() {
		
	}
}
