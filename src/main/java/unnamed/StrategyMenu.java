/*
 * Draws a scrolling list of menu rows, each with a three-slice background, an icon and wrapped
 * text, and the entries come from the constructor's parent code. topIndex is the first shown entry
 * and cursor is the offset within the visible window, so the chosen entry is topIndex+cursor. Keys
 * and pointer events move these two values and report actionBase+6, +7 or +8 through notifyAction.
 * The constructor fixes visibleRows, the row spacing and the two scroll-arrow boxes that the
 * pointer handlers test.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StrategyMenu extends Control {
  private Image[] rowBgs;
  private Image[] rowBgsSelected;
  private Image[] icons;

  /**
   * getTitleIndex maps a row back to its position in this array by string equality.
   */
  private String[] titles ={"五步选好股\n" +
          "优质股池 价值投资\n" +
          "研判新股上涨能量",
          "追踪盘口资金\n" +
          "大单监控 DDE选股",
          "捕捉活跃股\n" +
          "发掘阶段性潜能",
          "关注热点板块\n" +
          "把握资金流向",
          "实时主题监控\n" +
          "搜罗强势个股 透析上涨题材"};
  private String[] rowText;

  private Rect[] scrollButtons = new Rect[2];

  private int bgWidth = 0;
  private int midWidth = 0;
  private int endWidth = 0;
  private int bgHeight = 0;
  private int iconWidth = 0;

  /**
   * Widened in the constructor so that whole rows fill the height.
   */
  private int rowGap = 2;

  private int visibleRows = 0;
  private int rowCount = 0;

  private int topIndex = 0;
  private int cursor = 0;

  private int actionBase = 0;

  public StrategyMenu(int id, Rect bounds, int parent) {
    super(bounds);

    actionBase = 1000;

    rowBgs = new Image[3];
    rowBgs[0] = Log.loadImage("/screen/listBg1.png");
    rowBgs[1] = Log.loadImage("/screen/listBg2.png");
    rowBgs[2] = Log.loadImage("/screen/listBg3.png");
    rowBgsSelected = new Image[3];
    rowBgsSelected[0] = Log.loadImage("/screen/listBg1s.png");
    rowBgsSelected[1] = Log.loadImage("/screen/listBg2s.png");
    rowBgsSelected[2] = Log.loadImage("/screen/listBg3s.png");

    // Sizes are taken from the unselected slices only and are used for both image sets.
    this.bgWidth = rowBgs[0].getWidth();
    this.midWidth = rowBgs[1].getWidth();
    this.endWidth = rowBgs[2].getWidth();
    this.bgHeight = rowBgs[0].getHeight();


    switch(parent){
      case 1150: {
        Vector myv = new Vector();
        Vector imagev = new Vector();
        // For parent 1150, rows 1–3 always appear, the first only with soundOn and the last only
        // with vibrate, so there are 3 to 5 rows, each paired with its jcxt icon.
        if(AppState.soundOn){
          myv.addElement(titles[0]);
          imagev.addElement(Log.loadImage("/screen/jcxt1.png"));

        }
        rowText = new String[0];

        for(int i=0; i<3; i++){
          myv.addElement(titles[i+1]);
          imagev.addElement(Log.loadImage("/screen/jcxt" + (i + 2) + ".png"));
        }

        if(AppState.vibrate){
          myv.addElement(titles[4]);
          imagev.addElement(Log.loadImage("/screen/jcxt5.png"));

        }

        rowCount = myv.size();
        rowText = new String[rowCount];
        myv.copyInto(rowText);
        icons = new Image[rowCount];
        imagev.copyInto(icons);
        this.iconWidth = icons[0].getWidth();
        break;
      }
      // For parent 1151 there are six fixed rows with icons qqsc1 to qqsc6. Any other parent
      // leaves rowCount at 0, so draw shows nothing.
      case 1151: {
        rowCount = 6;
        icons = new Image[rowCount];
        for(int i=0; i<rowCount; i++){
          icons[i] = Log.loadImage("/screen/qqsc" + (i + 1) + ".png");
        }
        iconWidth = icons[0].getWidth();

        rowText = new String[] {"纳斯达克 道琼斯 标普500...",
                                "股指期货 上海期货 大连期货 郑州商品...",
                                "香港指数 国企股 红筹股 蓝筹股...",
                                "美元 英镑 欧元 卢布...",
                                "股票型、货币型",
                                "上证债券 深证债券",

        };
        break;
      }
    }
    // Example: height 260 and bgHeight 60 give 260/62 = 4 rows. The gap grows until 4*(gap+60) is
    // not less than 260, which happens at gap 5, and is then stepped back to 4, so the rows take
    // 256 pixels.
    visibleRows = this.height/(this.rowGap+this.bgHeight);
    while((this.rowGap+this.bgHeight)*visibleRows<this.height){
      this.rowGap++;
    }
    this.rowGap--;
    // Each arrow box is 30 pixels wide and one row tall, at the top row and at the last visible
    // row.
    this.scrollButtons[0] = new Rect(this.x+this.width-30,
                                     this.y, 30, this.bgHeight);
    this.scrollButtons[1] = new Rect(this.x+this.width-30,
                                     this.y+(visibleRows-1)*(this.rowGap+this.bgHeight),
                                     30, this.bgHeight);
  }

  public void draw(Graphics g) {
    g.setClip(this.x, this.y, this.width, this.height);
    g.setColor(0x000000);
    g.fillRect(this.x, this.y, width, height);

    // Stops at whichever comes first: the visible window or the last entry after topIndex.
    for(int i=0; i<rowCount&&i<=visibleRows-1&&i+topIndex<rowCount; i++){
      if(i==cursor){
        drawRow(rowBgsSelected, g, this.x, this.y+this.rowGap/2+i*(this.rowGap+this.bgHeight));
      }else{
        drawRow(rowBgs, g, this.x, this.y+this.rowGap/2+i*(this.rowGap+this.bgHeight));
      }
      g.drawImage(icons[i+topIndex], this.x + 4,
                  this.y+3+this.rowGap/2+i*(this.rowGap+this.bgHeight),
                  Graphics.TOP|Graphics.LEFT);

      String text = rowText[i+topIndex];
      Rect textRect = new Rect(this.x+8+iconWidth, this.y+3+this.rowGap/2+i*(this.rowGap+this.bgHeight),
                               width-10-iconWidth, bgHeight);
      // Lines are counted against the row height in steps of fontHeight+1 but are drawn
      // fontHeight+2 apart.
      Vector lines = Log.wrapText(text, textRect.width, AppState.font);
      for(int j=0, h=0; j<lines.size()&&h+(AppState.fontHeight+1)<=textRect.height; h+=AppState.fontHeight+1, j++){
        g.setColor(0xffffff);
	g.drawString((String)lines.elementAt(j),
		     textRect.x, textRect.y+(AppState.fontHeight+2)*j, Graphics.TOP|Graphics.LEFT);

      }
    }
    // Arrows appear only when entries overflow, up when topIndex is past 0 and down when entries
    // remain below.
    if(rowCount>visibleRows){
      if(topIndex!=0){
        g.drawImage(AppState.buttonImages[0],
                    this.x+this.width-25, this.y+4+this.rowGap/2,
                Graphics.TOP | Graphics.LEFT);
      }
      if(topIndex+visibleRows<rowCount){
        g.drawImage(AppState.buttonImages[1],
                    this.x + this.width - 25, this.y-23-this.rowGap/2+visibleRows*(this.rowGap+this.bgHeight),
                    Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Example: width 240 with slice widths 20, 10 and 20 tiles the middle at 20, 30 and so on up to
   * 210, and places the right cap at x+219.
   */
  private void drawRow(Image[] bgImages, Graphics g, int x, int y){
    g.drawImage(bgImages[0], x+1, y, Graphics.TOP|Graphics.LEFT);
    for(int i=bgWidth; i<this.width-2-endWidth;i+=midWidth){
      g.drawImage(bgImages[1], x+i, y, Graphics.TOP|Graphics.LEFT);
    }
    g.drawImage(bgImages[2], x+this.width-1-endWidth, y,
                Graphics.TOP|Graphics.LEFT);
  }

  public int getAbsoluteIndex(){
    return topIndex+cursor;
  }
  /**
   * Rows that match no title, such as every row for parent 1151, return 0 just like titles[0].
   */
  public int getTitleIndex(){
	  if(rowText[topIndex+cursor].equals(titles[0])){
		  return 0;
	  }else if(rowText[topIndex+cursor].equals(titles[1])){
		  return 1;
	  }else if(rowText[topIndex+cursor].equals(titles[2])){
		  return 2;
	  }else if(rowText[topIndex+cursor].equals(titles[3])){
		  return 3;
	  }else if(rowText[topIndex+cursor].equals(titles[4])){
		  return 4;
	  }
	  return 0;
  }

  public void layout() {
  }

  public void handleKeys(boolean[] keys) {
    // When all rows fit, the cursor wraps from the top to the last row. Otherwise, at entry 0 it
    // stays put, and leaving the window pages back by visibleRows. For example, with visibleRows
    // 4, topIndex 4 and cursor 0, the result is topIndex 0 and cursor 3.
    if(keys[0]){
      cursor--;

      if(rowCount<=visibleRows){
        cursor=cursor<0?rowCount-1:cursor;
      }else{
        if(topIndex+cursor<0){
          cursor++;
        }else if(cursor<0){
          topIndex-=visibleRows;
          topIndex=topIndex<0?0:topIndex;
          cursor=visibleRows-1;
        }
      }
      return;

    } else if(keys[1]){
      cursor++;

      if(rowCount<=visibleRows){
        cursor=cursor>rowCount-1?0:cursor;
      }else{
        if(cursor+topIndex==rowCount){
          cursor--;
        }else if(cursor>=visibleRows){
          topIndex+=cursor;
          cursor=0;
        }
      }
    } else if(keys[5]){
      notifyAction(actionBase+7);
      listener.getView().resetKeys();
    }else if(keys[4]){
      notifyAction(actionBase+6);
      listener.getView().resetKeys();
    }else if(keys[6]){
      notifyAction(actionBase+8);
      listener.getView().resetKeys();
    }
  }

  public void releaseKeys(boolean[] keys) {
  }

  /**
   * A press on a shown arrow leaves the cursor. Anywhere else picks the row under the pointer,
   * capped at the last entry.
   */
  public void pointerPressed(int x, int y){
    if(rowCount>visibleRows){
      if(topIndex!=0&&scrollButtons[0].contains(x, y)){
      }else if(topIndex+visibleRows<rowCount&&
               scrollButtons[1].contains(x, y)){
      }else{
        cursor = Math.min((y-this.y)/(this.rowGap+this.bgHeight), rowCount-1-topIndex);
      }
    }else{
      cursor = Math.min((y-this.y)/(this.rowGap+this.bgHeight), rowCount-1-topIndex);
    }
  }
  public void pointerReleased(int x, int y){
    if(rowCount>visibleRows){
      if(topIndex!=0&&scrollButtons[0].contains(x, y)){
        // Pages by visibleRows-1 so that one row stays in view. For example, with 6 rows and 4
        // visible, down moves topIndex from 0 to 3.
        topIndex-=visibleRows-1;
        topIndex=topIndex<0?0:topIndex;
        cursor=visibleRows-1;
      }else if(topIndex+visibleRows<rowCount&&
               scrollButtons[1].contains(x, y)){
        topIndex+=visibleRows-1;
        topIndex=topIndex>rowCount-1?rowCount-visibleRows:topIndex;
        cursor=0;
      }else if(owner.contains(x, y)){
        notifyAction(actionBase+6);
        listener.getView().resetKeys();
      }
    }else{
      if(owner.contains(x, y)){
        notifyAction(actionBase+6);
        listener.getView().resetKeys();
      }
    }
  }
  /**
   * Uses the same rule as a press, so dragging moves the cursor along with the pointer.
   */
  public void pointerDragged(int x, int y){
    if(rowCount>visibleRows){
      if(topIndex!=0&&scrollButtons[0].contains(x, y)){

      }else if(topIndex+visibleRows<rowCount&&
               scrollButtons[1].contains(x, y)){

      }else{
        cursor = Math.min((y-this.y)/(this.rowGap+this.bgHeight), rowCount-1-topIndex);
      }
    }else{
      cursor = Math.min((y-this.y)/(this.rowGap+this.bgHeight), rowCount-1-topIndex);
    }
  }
}
