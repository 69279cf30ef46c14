/*
 * Draws a vertical list of quote cards on a black background, one per QuoteData. Each card has a
 * left title area filled by drawTitle and a right grid of four labelled value rows filled by
 * drawItem. The selected card gets a highlight image behind it, and optional up and down arrow
 * images are drawn at the right edge. setStocks supplies the array, and handleKeys and the pointer
 * methods move selected and report action codes offset from actionBase through notifyAction.
 * setShowUp and setShowDown build the arrow hit boxes from the current x, y, width and height, and
 * those boxes decide whether the scroll actions fire.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockQuotePanel extends Control {
  private QuoteData[] stocks;
  private int actionBase = 0;
  private int selected = 0;
  /**
   * Set only by setStocks(null), which makes draw show the no-stocks message; clear() nulls stocks
   * without touching this flag.
   */
  private boolean empty = false;
  private Image wordsImage;
  private Image selectImage;
  /**
   * Read by drawLabel as labelTable[src-1][rows+i-1], one character per cell, each cell pageRows
   * pixels wide.
   */
  private String[][] labelTable = 
    {{"时", "间", "进", "入", "价", "涨"},
     {"幅", "收", "益", "时", "间", "进"},
     {"入", "价", "涨", "幅", "收", "益"},
     {"最", "大", "最", "大", "", ""}};
  /**
   * Slot 0 is the up-arrow box and slot 1 the down-arrow box; a slot is null while that arrow is
   * hidden.
   */
  private Rect[] hitBoxes;
  /**
   * Replaced in the constructor when AppState.running, for example fontHeight 16 gives 16*4+12 =
   * 76.
   */
  private int rowHeight = 88;

  private boolean showUp = false;
  private boolean showDown = false;

  public void setStocks(QuoteData[] stocks) {
    if(stocks==null){
      empty=true;
    }
    // A shorter new array resets the selection, for example selected 5 with 3 stocks becomes 0.
    if(stocks!=null && selected>stocks.length-1){
      selected = 0;
    }
    this.stocks = stocks;
  }

  public void draw(Graphics g) {
    g.setClip(x, y, width, height);
    g.setColor(0x000000);
    g.fillRect(x, y, width, height);

    // With no array, the panel stays blank unless setStocks(null) raised the empty flag.
    if(stocks==null){
      if(empty){
        g.setColor(139, 139, 139);
        g.drawString("暂时该池没有股票进入", x+width/2, y+3,
                     Graphics.HCENTER|Graphics.TOP);
      }
      return;
    }

    for(int i=0; i<stocks.length; i++){
      if(i==selected){
        // Clipping to rowHeight-2 keeps the highlight from spilling into the next card, and the
        // panel clip is restored right after.
        g.setClip(x, y+2+selected*rowHeight, width, rowHeight-2);
        g.drawImage(selectImage, x+1, y+2+selected*rowHeight,
                                   Graphics.LEFT|Graphics.TOP);
        g.setClip(x, y, width, height);

      }
      drawItem(g, x, y+2+i*rowHeight, width, stocks[i]);
      drawTitle(g, x, y+2+i*rowHeight, width, stocks[i]);
    }

    if(showUp){
      g.drawImage(AppState.buttonImages[0], x+width-2, y+2,
                  Graphics.RIGHT|Graphics.TOP);
    }
    if(showDown){
      g.drawImage(AppState.buttonImages[1], x+width-2, y+height-2,
                  Graphics.RIGHT|Graphics.BOTTOM);
    }
  }

  /**
   * src picks the table row and rows the starting column, both 1-based, and num is how many cells
   * to draw. When running, the cells are drawn as text pageRows apart. Otherwise the code clips to
   * num cells and shifts wordsImage so that cell (src, rows) lands at x,y. For example, src 2,
   * rows 4 shifts the image left by 3*pageRows and up by pageCols-1.
   */
  private void drawLabel(Graphics g, int x, int y, int src, int rows, int num){
    if(AppState.running){
      g.setColor(0xffffff);
      for(int i=0; i<num; i++){
        g.drawString(labelTable[src-1][rows+i-1], x+i*AppState.pageRows, y,
                     Graphics.TOP|Graphics.LEFT);
      }
    }else{
      g.setClip(x, y, AppState.pageRows*num, AppState.pageCols-1);
      g.drawImage(wordsImage, x-(rows-1)*AppState.pageRows,
                  y-(src-1)*(AppState.pageCols-1),
                  Graphics.TOP|Graphics.LEFT);
      g.setClip(this.x, this.y, width, height);
    }
  }

  /**
   * Draws a frame and a vertical divider, then four rows, each with labels at splitPoint and a
   * value centred at x+width-50 in colour stock.sizes[k]. A count of 1 selects the second label
   * set. Rows step by rowHeight/4 when running, and otherwise by 20, 20 and 21.
   */
  private void drawItem(Graphics g, int x, int y, int width, QuoteData stock) {

    int rowTop = 1;

    int offsetY = rowTop;

    g.setColor(0xc0c0c0);
    g.drawRect(x+1, y+1, width-3, rowHeight-4);
    // For width 240 this gives 102, so the divider sits at x+97.
    int splitPoint = width*3/7;
    g.drawLine(x+splitPoint-5, y+1, x+splitPoint-5, y+1+(rowHeight-4));

    offsetY += AppState.running?1:5;
    if(stock.count==1){
      drawLabel(g, x+splitPoint, y+offsetY, 2, 4, 2);
    }else{
      drawLabel(g, x+splitPoint, y+offsetY, 1, 1, 2);
    }

 
    //时间按位打包
    int color = stock.sizes[0];
    g.setColor(color);
    int[] buy = new int[5];
    // Throws NumberFormatException if codeList[0] is not an integer. The fields are bits 0–5,
    // 6–10, 11–15, 16–19 and 20–31. For example, 227934 holds 30, 9, 15, 3 and 0, so count 1
    // prints "09:30" and any other count prints "03/15".
    int buyTime = Integer.parseInt(stock.codeList[0]);
    buy[0] = buyTime&0x3f;
    buy[1] = (buyTime>>>6)&0x1f;
    buy[2] = (buyTime>>>11)&0x1f;
    buy[3] = (buyTime>>>16)&0xf;
    buy[4] = (buyTime>>>20)&0xfff;
    StringBuffer buf = new StringBuffer();
    if(stock.count==1){
      buf.append(twoDigits(buy[1])).append(":").append(twoDigits(buy[0]));
    }else{
      buf.append(twoDigits(buy[3])).append("/").
          append(twoDigits(buy[2]));
    }
    Log.drawString(g, buf.toString(), x+width-50, y+offsetY+1,
                            Graphics.TOP | Graphics.HCENTER);

    //分割线颜色
    g.setColor(0xc0c0c0);
    // Each separator line is drawn 6 pixels above the new row top.
    offsetY += AppState.running?rowHeight/4:20;

    g.drawLine(x+splitPoint-5, y+offsetY-6, x+width-2, y+offsetY-6);
    if(stock.count==1) {
      drawLabel(g, x+splitPoint, y+offsetY, 2, 6, 1);
      drawLabel(g, x+splitPoint+AppState.pageRows, y+offsetY, 3, 1, 2);
    }else {
      drawLabel(g, x+splitPoint, y+offsetY, 1, 3, 3);
    }


    g.setColor(stock.sizes[1]);
    Log.drawString(g, stock.codeList[1], x+width-50, y+offsetY+1,
                            Graphics.TOP | Graphics.HCENTER);

    g.setColor(0xc0c0c0);

    offsetY += AppState.running?rowHeight/4:20;
    g.drawLine(x+splitPoint-5, y+offsetY-6, x+width-2, y+offsetY-6);
    if(stock.count==1) {
      drawLabel(g, x+splitPoint, y+offsetY, 3, 3, 2);
    }else {
      drawLabel(g, x+splitPoint, y+offsetY, 1, 6, 1);
      drawLabel(g, x+splitPoint+AppState.pageRows, y+offsetY, 2, 1, 1);
    }

    g.setColor(stock.sizes[2]);
    Log.drawString(g, stock.codeList[2], x+width-50, y+offsetY+1,
                            Graphics.TOP | Graphics.HCENTER);

    g.setColor(0xc0c0c0);
    offsetY += AppState.running?rowHeight/4:21;
    g.drawLine(x+splitPoint-5, y+offsetY-6, x+width-2, y+offsetY-6);
    // Only when top is 105 is a second label pair drawn two cells further right.
    if(stock.top==105){
      if(stock.count==1) {
        drawLabel(g, x+splitPoint, y+offsetY, 4, 3, 2);
        drawLabel(g, x+splitPoint+AppState.pageRows*2, y+offsetY, 3, 5, 2);
      }else {
        drawLabel(g, x+splitPoint, y+offsetY, 4, 1, 2);
        drawLabel(g, x+splitPoint+AppState.pageRows*2, y+offsetY, 2, 2, 2);
      }
    }else{
      if(stock.count==1) {
        drawLabel(g, x+splitPoint, y+offsetY, 3, 5, 2);
      }else {
        drawLabel(g, x+splitPoint, y+offsetY, 2, 2, 2);
      }
    }
    g.setColor(stock.sizes[3]);

    Log.drawString(g, stock.codeList[3], x+width-50, y+offsetY+1,
                            Graphics.TOP | Graphics.HCENTER);

    g.setColor(0xc0c0c0);

  }

  /**
   * Text is centred in the left area at width*3/7/2. substring(2) throws if code has fewer than
   * two characters. The font is set back to AppState.font at the end so that later drawing does
   * not inherit the large font.
   */
  private void drawTitle(Graphics g, int x, int y, int width, QuoteData stock) {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    g.setColor(stock.sizes[0]);
    g.drawString(stock.hint, x+width*3/7/2, y+5, Graphics.HCENTER|Graphics.TOP);
    g.drawString(stock.code.substring(2), x+width*3/7/2, y+25,
                 Graphics.HCENTER|Graphics.TOP);
    g.setColor(stock.level);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
    g.drawString(stock.market, x+width*3/7/2, y+53, Graphics.HCENTER|Graphics.TOP);
    g.setFont(AppState.font);
  }

  /**
   * Pads single digits, so 7 gives "07" and 12 gives "12".
   */
  private static String twoDigits(int value){
    if(value<10){
      StringBuffer buf = new StringBuffer("0").append(value);
      return buf.toString();
     }
    return Integer.toString(value);
  }

  public void layout() {
  }

  public StockQuotePanel(int id, Rect bounds) {
    super(bounds);

    actionBase = 1000;

    wordsImage = Log.loadImage("/screen/spwords.png");

    if(AppState.running){
      // rowHeight is fixed here before the highlight image is scaled, so the highlight matches the
      // card height.
      rowHeight = AppState.fontHeight*4+12;
    }
    selectImage = Log.loadImage("/screen/spselect.png");
    // At screen widths other than 240, the highlight is scaled to screenWidth-2 by rowHeight.
    if(AppState.screenWidth !=240){
      selectImage = Log.scaleImage(selectImage, AppState.screenWidth -2,
                                    rowHeight);
    }

    hitBoxes = new Rect[2];

    Log.loadImage("/screen/table.png");
  }

  public QuoteData getSelected() {
    return stocks == null ? null : stocks[selected];
  }

  /**
   * Shows or hides a 30×30 box at the top-right corner, and a key press moving above the first
   * card fires actionBase+2 only while this box exists.
   */
  public void setShowUp(boolean show){
    this.showUp = show;
    if(this.showUp){
      hitBoxes[0] = new Rect(this.x+this.width-30, this.y, 30, 30);
    }else{
      hitBoxes[0] = null;
    }
  }
  public void setShowDown(boolean show){
    this.showDown = show;
    if(showDown){
      hitBoxes[1] = new Rect(this.x+this.width-30, this.y+this.height-30,
                             30, 30);
    }else{
      hitBoxes[1] = null;
    }
  }

  /**
   * keys[0] moves up and keys[1] moves down. Moving past either end fires 1002 or 1003 only if
   * that arrow's box is set, and then the selection is clamped. keys[4], keys[5] and keys[6] fire
   * 1006, 1007 and 1008.
   */
  public void handleKeys(boolean[] keys) {
    if(keys[0]){
      selected--;
      if(hitBoxes[0]!=null && selected<0){
        notifyAction(actionBase+2);
        listener.getView().resetKeys();
      }
      selected = selected<0?0:selected;
    }else if(keys[1]){
      selected++;
      if(hitBoxes[1]!=null && stocks!=null && selected>stocks.length-1){
        notifyAction(actionBase+3);
        listener.getView().resetKeys();
      }
      // Without this return, an empty array would clamp selected to -1.
      if(stocks==null || stocks.length==0){
        return;
      }
      selected = selected>stocks.length-1?stocks.length-1:selected;
    }else if(keys[4]){
      notifyAction(actionBase+6);
      listener.getView().resetKeys();
    }else if(keys[5]){
      notifyAction(actionBase+7);
      listener.getView().resetKeys();
    }else if(keys[6]){
      notifyAction(actionBase+8);
      listener.getView().resetKeys();
    }
  }

  public void pointerPressed(int x, int y){
    if(stocks==null || stocks.length==0){
      return;
    }
    // A press for which owner.contains is false, or one that either arrow box reports,
    // leaves the selection alone.
    if(!owner.contains(x, y)){
    }else if(hitBoxes[0]!=null && hitBoxes[0].contains(x, y)){
    } else if(hitBoxes[1]!=null && hitBoxes[1].contains(x, y)){
    } else{
      // For example, with rowHeight 88 a press 200 pixels below the top picks card 2; the value is
      // then clamped to the array.
      selected = (y-this.y)/rowHeight;
      selected = selected<0?0:selected;
      selected = selected>stocks.length-1?stocks.length-1:selected;
    }
  }
  /**
   * The row was already chosen on press, so a release off the arrows only reports 1006, the same
   * code as keys[4].
   */
  public void pointerReleased(int x, int y){
    if(stocks==null || stocks.length==0){
      return;
    }
    if(!owner.contains(x, y)){
    }else if(hitBoxes[0]!=null && hitBoxes[0].contains(x, y)){
      notifyAction(actionBase + 2);
      listener.getView().resetKeys();
    } else if(hitBoxes[1]!=null && hitBoxes[1].contains(x, y)){
      notifyAction(actionBase + 3);
      listener.getView().resetKeys();
    } else{
      notifyAction(actionBase + 6);
      listener.getView().resetKeys();
    }
  }

  public void clear(){
    stocks = null;
  }
}
