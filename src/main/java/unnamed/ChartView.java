/*
 * Draws a candlestick price panel above a panel of volume or one oscillator, and turns key and
 * pointer input into cursor moves, scrolling and zoom. loadKlines parses a reply into klines,
 * amounts and labels, then computeIndicators rebuilds the moving averages and the 26-bar band.
 * setIndicator computes the chosen oscillator, and the other load methods fill per-bar arrays
 * sized from klines.length, so bars must be loaded first. draw rescans the visible range, then
 * layers candles, an overlay, one lower-panel drawer and drawInfoBox. Input methods change
 * startIndex, selectedIndex and barStep for the next draw and report edges to the parent through
 * notifyAction codes offset by pageSize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ChartView는 K선(캔들) 차트와 거래량, 보조지표를 그리고,
 * 키 입력과 터치로 커서 이동, 스크롤, 확대/축소를 처리하는 컨트롤입니다.
 */
public final class ChartView extends Control
{

  /**
   * Loaded by the first loadSignals call that carries records, and drawn under a bar whose
   * signTypes entry is 1, five pixels below that bar's lowest point.
   */
  private Image buyImage;
  /**
   * Loaded together with buyImage and drawn above a bar whose signTypes entry is 2, 21 pixels
   * above that bar's highest point.
   */
  private Image sellImage;

  /**
   * 하단 차트 아래에 표시되는 보조지표 이름입니다.
   */
  private String[] indicatorNames =
  {
    "VOL",  "MACD", "KDJ",  "RSI",  "BIAS", "CCI",  "WR",   "DMA"
  };

  /**
   * 가격, 거래량, 보조지표 차트 영역을 합친 경계 사각형입니다.
   * 터치 좌표를 판정하는 데 사용됩니다.
   */
  private Rect hitArea;

  /**
   * 현재 선택된 보조지표의 인덱스입니다.
   * (예: 0=거래량, 1=MACD, 2=KDJ 등)
   */
  private int indicator;

  /**
   * 0이면 주가 차트에 이동평균선을, 1이면 M/U/L 밴드를 겹쳐 그립니다.
   */
  private int overlayMode;

  /**
   * 'true'일 경우, 날짜 표시를 일반 날짜 대신 시/분(예: 09:30) 형식으로 표시합니다.
   */
  private boolean dateMode;

  /**
   * 가격 표시 시 사용할 소수점 자릿수입니다.
   */
  private int decimals;

  /**
   * 종목의 K선 데이터를 저장하는 2차원 배열입니다.
   * 각 행은 날짜별로, 열은 [날짜, 시가, 고가, 저가, 종가, 거래량, 거래대금, ...] 정보를 담습니다.
   */
  private int[][] klines;

  /**
   * K선별 거래량을 저장하는 배열입니다.
   */
  private long[] amounts;

  /**
   * 주가 차트에 표시할 이동평균선(MA)의 기간(5일, 10일 등)입니다.
   */
  private int[] maPeriods =
  {
    5, 10, 20, 30
  };

  /**
   * 이동평균선의 색상입니다.
   */
  private int[] maColors =
  {
    0xffff00, 0xff00ff, 0x00ff00, 0xffffff
  };

  /**
   * 주가 이동평균선 계산 결과를 저장하는 2차원 배열입니다.
   */
  private int[][] maValues;

  /**
   * 거래량 차트에 표시할 이동평균선의 계산 결과를 저장하는 2차원 배열입니다.
   */
  private long[][] maAmounts;

  // 차트 UI의 각 부분에 대한 기하학적 속성(좌표, 크기 등)을 저장합니다.
  private int axisWidth; // Y축과 Y축 레이블이 차지하는 너비
  private int chartWidth; // 주가 차트 본체의 너비
  private int topY; // 주가 차트(상단)의 시작 Y 좌표
  private int subHeight; // 주가 차트(상단)의 높이
  private int lowerTop; // 보조지표 차트(하단)의 시작 Y 좌표
  private int lowerHeight; // 보조지표 차트(하단)의 높이

  /**
   * K선 하나가 차지하는 너비(픽셀)입니다.
   * 확대/축소에 따라 이 값이 변경됩니다.
   */
  private int barStep = 4;

  /**
   * 화면에 보이는 K선 중 선택된 K선의 위치(startIndex 기준)입니다.
   * -1은 아무것도 선택되지 않았음을 의미합니다.
   */
  private int selectedIndex = -1;

  /**
   * 현재 화면에 표시될 수 있는 K선의 최대 개수입니다.
   */
  private int visibleCount;

  /**
   * 현재 화면의 가장 왼쪽에 표시되는 K선의 인덱스입니다.
   * 스크롤을 통해 이 값이 변경되며, 이를 기준으로 차트를 그립니다.
   */
  private int startIndex;

  /**
   * K선 왼쪽 끝에서 중심선까지의 가로 픽셀 거리입니다.
   */
  private int barOffset;

  /**
   * 현재 화면에 그려지는 주가 데이터의 최대값과 최소값입니다.
   * Y축 스케일링을 계산하는 데 사용됩니다.
   */
  private int maxValue = 0, minValue = 0;
  /**
   * 현재 화면에 그려지는 거래량의 최대값입니다.
   */
  private long maxVolume = 0;

  /**
   * 시/분 형식일 때 상세 정보에 표시하는 K선별 시각 라벨입니다.
   */
  private String[] labels = null;

  /**
   * 부모에게 알리는 동작 번호의 기준값입니다.
   */
  private int pageSize = 0;

  /**
   * Five values per bar filled by setIndicator(1), all in close-times-ten units: fast average,
   * slow average, DIFF (fast minus slow), DEA (smoothed DIFF) and twice the difference of DIFF and
   * DEA.
   */
  private int[][] macdValues = null;
  /**
   * Recomputed by drawMacd on each draw over the visible rows; both start at zero, so the plotted
   * range keeps the zero line inside the panel.
   */
  private int macdMax = 0, macdMin = 0;

  /**
   * K, D and J per bar on a 0 to 1000 scale, filled by setIndicator(2); the first row is seeded at
   * the midpoint 500.
   */
  private int[][] kdjValues = null;

  /**
   * Three gain-share ratios per bar over the last 6, 12 and 24 close-to-close changes, each on
   * 0..1000; row 0 stays zero.
   */
  private int[][] rsiValues = null;

  /**
   * Per bar, the close's distance from its 6-, 12- and 24-bar averages, in thousandths of each
   * average.
   */
  private int[][] biasValues = null;
  /**
   * Visible-range extremes set by drawBias, both starting from zero like the MACD range.
   */
  private int biasMax = 0, biasMin = 0;

  /**
   * One value per bar from setIndicator(5), computed over up to 14 closes ending at that bar.
   */
  private int[] cciValues = null;
  /**
   * Visible-range extremes recomputed by drawCci on each draw.
   */
  private int cciMax = 0, cciMin = 0;

  /**
   * Extremes of row 0 of ddxValues and ddyValues; the loaders only widen them, while drawDdx and
   * drawDdy reset them to zero and rescan the visible range on each draw.
   */
  private int maxDdx = 0, minDdx = 0;
  private int maxDdy = 0, minDdy = 0;
  /**
   * Extremes of row 0 of ddzValues kept from loading; drawDdz scales with these load-time values
   * and does not rescan them.
   */
  private int minDdz = 0, maxDdz = 0;

  /**
   * First field of each record from whichever of loadDdx, loadDdy or loadDdz ran last, since each
   * of them reallocates it.
   */
  private int[] extraTimes = null;
  /**
   * Per-bar series aligned to the newest bars by loadDdx; only row 0 is written and read in this
   * class.
   */
  private int[][] ddxValues = null;
  /**
   * Same layout and alignment as ddxValues, filled by loadDdy.
   */
  private int[][] ddyValues = null;
  /**
   * Filled by loadDdz: row 0 holds the plotted value and row 1 the byte read after it.
   */
  private int[][] ddzValues = null;

  /**
   * Seven text pieces per signal record from loadSignals, drawn as three lines in the lower panel
   * while indicator is 9.
   */
  private String[][] signTexts = null;
  /**
   * Marker kind per record: 0 draws nothing, 1 draws buyImage, 2 draws sellImage; indexed by bar
   * number counted from the first bar.
   */
  private int[] signTypes = null;

  /**
   * Per bar: the loaded value plus 5000, and a signed step code derived from its change since the
   * previous slot.
   */
  private int[][] supValues;
  /**
   * Set over absolute values by loadSupl, then replaced by the visible-range extremes during
   * drawSupl.
   */
  private int supMax = 0, supMin = 0;

  /**
   * Time of the last accepted pointer release, used by pointerReleased to ignore another release
   * inside the hit area within 400 ms.
   */
  private long lastClickTime = 0;
  /**
   * First byte of the bar reply; 1 gives eight columns per bar (adding column 7) and switches the
   * info box to altIndexTitles.
   */
  private int dataType = 0;
  /**
   * Rows of date, multiplier and offset read by loadAdjust; drawCandles marks each bar whose date
   * equals a row's date.
   */
  private int[][] adjustments = null;
  /**
   * Per bar, the index of the adjustments row applied to it, or -1 when no row matched.
   */
  private int[] adjustIndex = null;
  /**
   * Matching rule used by loadAdjust: with 0 a row matches bars dated before it, with 1 bars dated
   * on or after it; when several rows match, the last one in the array wins.
   */
  public int adjustMode = 0;
  /**
   * Copy of klines taken just before loadAdjust rescales prices; restoreOriginal copies it back
   * and then sets it to null.
   */
  private int[][] originalKlines;
  /**
   * When false, loadAdjust stores the rows without changing prices, and drawCandles draws the
   * unadjusted marker shape.
   */
  public boolean adjusted = false;
  /**
   * Base for the last info-box row when dataType is 0; zero shows "-" there.
   */
  private int prevClose = 0;
  /**
   * Filled by setIndicator(12) when at least 50 bars exist: the 10-close average minus the
   * 50-close average, and from index 60 the 10-bar average of that difference.
   */
  private int[][] amaValues;
  /**
   * Filled by setIndicator(11) when at least 28 bars exist: per bar, how far the close sits below
   * the 14- and 28-bar high, on a 0..10000 scale of the high-low range.
   */
  private int[][] wrValues;
  /**
   * Rows of mean, upper and lower band in close-times-ten units over 26 closes, built by
   * computeIndicators and drawn when overlayMode is 1; the first 26 rows are zero.
   */
  private int[][] dmaValues;

  /**
   * One label per info-box row; its length sets the box height and the sizes of drawInfoBox's Text
   * and color arrays, so it must match the nine rows filled for dataType 0.
   */
  private String[] indexTitles = {
    "\u65F6", "\u5F00", "\u9AD8", "\u4F4E", "\u6536" , "\u91CF", "\u989D", "\u5E45", "\u6362"
  };
  /**
   * Ten labels used once a type-1 reply is read, matching the ten rows drawInfoBox fills for that
   * type.
   */
  private String[] altIndexTitles = {
    "\u65F6", "\u5F00", "\u9AD8", "\u4F4E", "\u6536" , "\u91CF", "\u6da8", "\u6301\u4ed3", "\u589E\u4ed3", "\u589e\u91cf"
  };

  /**
   * 다음 레이아웃 계산 때 스크롤 위치를 맨 왼쪽으로 되돌릴지 여부입니다.
   */
  private boolean keepPosition = false;

  /**
   * 터치 드래그 시작 시점의 X 좌표를 저장합니다.
   */
  private int dragStartX = 0;

  /**
   * ChartView의 생성자입니다.
   * @param indicator 사용되지 않습니다.
   * @param rect 이 컨트롤이 화면에 차지할 영역입니다.
   */
  public ChartView(int indicator, Rect rect)
  {
    // All geometry below is relative to the control's origin except hitArea, which adds x and y
    // because pointer coordinates are compared against it.
    super(rect);
    // Base for the action codes sent to the parent, so edge and key events report 1004 through
    // 1008.
    this.pageSize = 1000;

    // 각 섹션의 크기와 위치를 계산합니다.
    this.axisWidth = Log.charWidth * 6 + 5; // Y축이 차지할 너비
    this.chartWidth = this.width - this.axisWidth - 2; // 주가 차트 본체의 너비
    this.topY = Log.charHeight + 8; // 주가 차트 시작 Y 좌표
    // The shift binds after the subtractions, giving two thirds of the free height: with height
    // 300, topY 20 and fontHeight 15, (300 - 20 - 15 - 5) * 2 / 3 = 173.
    this.subHeight = (this.height - this.topY - AppState.fontHeight - 5 << 1) / 3; // 주가 차트 높이 (보조지표보다 큼)
    this.lowerTop = this.topY + this.subHeight + 1; // 보조지표 차트 시작 Y 좌표
    // Continuing that example, lowerTop is 194 and the lower panel gets 300 - 194 - 15 - 5 = 86
    // pixels, leaving one text row below it for dates and the indicator name.
    this.lowerHeight = this.height - this.lowerTop - AppState.fontHeight - 5; // 보조지표 차트 높이
    this.hitArea = new Rect(this.x + this.axisWidth, this.y + this.topY, this.chartWidth, this.lowerTop + this.lowerHeight - this.topY); // 터치 가능 영역
    this.indicator = 0; // 기본 보조지표는 거래량
    this.dateMode = false;
    // With no bars yet this only sets visibleCount and barOffset; recalcLayout returns before
    // touching startIndex.
    this.recalcLayout(true); // 레이아웃 초기 계산
  }

  /**
   * 보조지표를 변경하고, 해당 지표에 필요한 값을 미리 계산합니다.
   * @param newIndicator 새로 선택된 지표의 인덱스
   */
  public final void setIndicator(int newIndicator)
  {
    // Only numbers 1-5, 11 and 12 compute anything here; the others draw from arrays filled by the
    // load methods. loadKlines does not call this, so these arrays reflect the bars present at the
    // last setIndicator call.
    this.indicator = newIndicator;
    if (klines != null)
    {
      try
      {
        int i;
        int j;
        switch (indicator)
        {
            case 1: // MACD
            macdValues = new int[klines.length][5];
            // Seeds both averages with the close times ten via shifts, e.g. close 1234 gives
            // 12340, so DIFF, DEA and the bar start at zero.
            macdValues[0][0] = (klines[0][4] << 3) + (klines[0][4] << 1);
            macdValues[0][1] = macdValues[0][0];
            macdValues[0][2] = macdValues[0][0] - macdValues[0][1];
            macdValues[0][3] = macdValues[0][2] * 10;
            macdValues[0][4] = macdValues[0][2] - macdValues[0][3];
            for (i = 1; i < klines.length; i++)
            {
              // Fast average with weight 11/13 on the previous value and 2/13 on the new close
              // times ten: previous 12340 and close 1250 give (135740 + 25000) / 13 = 12364 after
              // integer division.
              j = (macdValues[i - 1][0] * (13 - 2) + (klines[i][4] * 10 << 1)) / (13);
              // Slow average in the same form with weights 25/27 and 2/27.
              int k = (macdValues[i - 1][1] * (27 - 2) + (klines[i][4] * 10 << 1)) / (27);
              int m = j - k;
              // DEA smooths DIFF with weights 8/10 and 2/10; the bar is stored doubled, which
              // drawMacd halves when finding the range.
              int n = (macdValues[i - 1][3] * (10 - 2) + (m << 1)) / (10);
              int i1 = m - n;
              macdValues[i][0] = j;
              macdValues[i][1] = k;
              macdValues[i][2] = m;
              macdValues[i][3] = n;
              macdValues[i][4] = i1 << 1;
            }
            break;
          case 2: // KDJ
            kdjValues = new int[klines.length][3];
            kdjValues[0][0] = 500;
            kdjValues[0][1] = 500;
            kdjValues[0][2] = 500;
            for (i = 1; i < klines.length; i++)
            {
              int i1 = 0;
              int i2 = 0;
              // Finds the lowest low and highest high over up to nine bars ending at i; the k == 0
              // step seeds both from bar i, and steps reaching before bar 0 are skipped.
              for (int k = 0; k < 9; k++)
              {
                if (k == 0)
                {
                  i1 = klines[i - k][3];
                  i2 = klines[i - k][2];
                }
                if (i - k < 0)
                {
                  continue;
                }
                if (i1 > klines[i - k][3])
                {
                  i1 = klines[i - k][3];
                }
                if (i2 < klines[i - k][2])
                {
                  i2 = klines[i - k][2];
                }
              }
              int m = klines[i][4] - i1;
              int n;
              // A flat window would divide by zero, so its range is taken as 1.
              if ((n = i2 - i1) == 0)
              {
                n = 1;
              }
              // Raw stochastic value on 0..1000: close 110 in a 100..120 range gives 10 * 1000 /
              // 20 = 500.
              int i3 = m * 1000 / n;
              // K smooths the raw value as (2 * previous K + raw) / 3, D smooths K the same way,
              // and J = 3K - 2D can leave the 0..1000 band, which drawKdj clamps to the panel
              // edges.
              int i4 = ((kdjValues[i - 1][0] << 1) + i3) / 3;
              int i5 = ((kdjValues[i - 1][1] << 1) + i4) / 3;
              int i6 = i4 * 3 - i5 * 2;
              kdjValues[i][0] = i4;
              kdjValues[i][1] = i5;
              kdjValues[i][2] = i6;
            }
            break;
          case 3: // RSI
            int i7 = 0;
            int i8 = 0;
            int i9 = 0;
            int i10 = 0;
            int i11 = 0;
            int i12 = 0;
            int i13 = 0;
            int i14 = 0;
            rsiValues = new int[klines.length][3];
            rsiValues[0][0] = 0;
            rsiValues[0][1] = 0;
            rsiValues[0][2] = 0;
            for (i = 1; i < klines.length; i++)
            {
              int m = 0;
              int n = 0;
              // Walks back over up to 24 close-to-close changes (fewer near the start), summing
              // gains in m and losses as a negative n; the snapshots taken while j is below 6, 12
              // and 24 keep the sums over the first 6, 12 and 24 changes.
              for (j = 0; j < 24 && i - j > 0; j++)
              {
                int i1;
                if ((i1 = klines[i - j][4] - klines[i - j - 1][4]) > 0)
                {
                  m += i1;
                }
                else
                {
                  n += i1;
                }
                if (j < 6)
                {
                  i7 = m;
                  i10 = Math.abs(n);
                }
                if (j < 12)
                {
                  i8 = m;
                  i11 = Math.abs(n);
                }
                if (j < 24)
                {
                  i9 = m;
                  i12 = Math.abs(n);
                }
              }
              // A window with no movement gives 0 instead of dividing by zero.
              if (i7 + i10 == 0)
              {
                rsiValues[i][0] = 0;
              }
              else
              {
                // Gain share on 0..1000: gains 30 and losses 10 give 30 * 1000 / 40 = 750.
                rsiValues[i][0] = i7 * (1000) / (i7 + i10);
              }
              if (i8 + i11 == 0)
              {
                rsiValues[i][1] = 0;
              }
              else
              {
                rsiValues[i][1] = i8 * (1000) / (i8 + i11);
              }
              if (i9 + i12 == 0)
              {
                rsiValues[i][2] = 0;
              }
              else
              {
                rsiValues[i][2] = i9 * (1000) / (i9 + i12);
              }
            }
            break;
          case 4: // BIAS
            int i15 = 0;
            int i16 = 0;
            int i17 = 0;
            int i18 = 0;
            int i19 = 0;
            biasValues = new int[klines.length][3];
            biasValues[0][0] = 0;
            biasValues[0][1] = 0;
            biasValues[0][2] = 0;
            for (i = 1; i < klines.length; i++)
            {
              i19 = klines[i][4];
              i18 = 0;
              // Builds a running sum of up to 24 closes ending at bar i; the snapshots hold the
              // 6-, 12- and 24-close averages, using fewer closes near the start.
              for (j = 0; j < 24 && i - j > 0; j++)
              {
                i18 += klines[i - j][4];
                if (j < 6)
                {
                  i15 = i18 / (j + 1);
                }
                if (j < 12)
                {
                  i16 = i18 / (j + 1);
                }
                if (j < 24)
                {
                  i17 = i18 / (j + 1);
                }
              }
              // Distance from each average in thousandths: close 105 against average 100 gives 50.
              biasValues[i][0] = (i19 - i15) * 1000 / i15;
              biasValues[i][1] = (i19 - i16) * 1000 / i16;
              biasValues[i][2] = (i19 - i17) * 1000 / i17;
            }
            break;
          case 5: // CCI
            int i20 = 0;
            int i21 = 0;
            cciValues = new int[klines.length];
            for (i = 0; i < klines.length; i++)
            {
              i21 = 0;
              i20 = 0;
              // i21 ends as the average of up to 14 closes ending at bar i.
              for (j = 0; j < 14 && i - j >= 0; j++)
              {
                i20 += klines[i - j][4];
                i21 = i20 / (j + 1);
              }
              int devSum = 0;
              // i20 is reused here for the mean absolute deviation of those closes from i21.
              for (j = 0; j < 14 && i - j >= 0; j++)
              {
                devSum += Math.abs(i21 - klines[i - j][4]);
                i20 = devSum / (j + 1);
              }
              // Typical price: the average of high, low and close.
              int m = (klines[i][2] + klines[i][3] + klines[i][4]) / 3;
              cciValues[i] = 0;
              if (i20 != 0)
              {
                // (typical - average) * 2000 / 3 / deviation: typical 110, average 100 and
                // deviation 5 give 20000 / 3 = 6666, then 1333; a zero deviation leaves 0.
                cciValues[i] = (m - i21) * 2000 / 3 / i20;
              }
            }
            break;
          case 11: // WR
            // With fewer than 28 bars nothing is computed and wrValues keeps whatever it held,
            // which drawWr checks for null.
            if (klines.length >= 28)
            {
              long l = 0;
              wrValues = new int[klines.length][2];
              for (i = 0; i < klines.length; i++)
              {
                if (i < 14)
                {
                  wrValues[i][0] = 0;
                }
                else
                {
                  l = 0L;
                  int m = 0;
                  int n = 100000;
                  // Highest high in m and lowest low in n over the 14 bars ending at i; n starts
                  // at 100000 as the initial low to beat.
                  for (j = i - 14 + 1; j <= i; j++)
                  {
                    if (m < klines[j][2])
                    {
                      m = klines[j][2];
                    }
                    if (n > klines[j][3])
                    {
                      n = klines[j][3];
                    }
                  }
                  // (high - close) * 10000 / (high - low): high 120, low 100 and close 110 give
                  // 5000; a flat window gives 0.
                  l = m == n ? 0L : (m - klines[i][4]) * 10000 / (m - n);
                  wrValues[i][0] = (int) l;
                }
                if (i < 28)
                {
                  wrValues[i][1] = 0;
                }
                else
                {
                  l = 0L;
                  int m = 0;
                  int n = 100000;
                  // Same scan over the 28 bars ending at i for the second series.
                  for (j = i - 28 + 1; j <= i; j++)
                  {
                    if (m < klines[j][2])
                    {
                      m = klines[j][2];
                    }
                    if (n > klines[j][3])
                    {
                      n = klines[j][3];
                    }
                  }
                  l = m == n ? 0L : (m - klines[i][4]) * 10000 / (m - n);
                  wrValues[i][1] = (int) l;
                }
              }
            }
            break;
          case 12: // DMA
            int i22 = 0;
            int i23 = 0;
            // With fewer than 50 bars amaValues is left unchanged.
            if (klines.length >= 50)
            {
              amaValues = new int[klines.length][2];
              for (i = 0; i < klines.length; i++)
              {
                // Both averages are zero before index 50, so column 0 is zero there and drawAma
                // starts its line at index 50.
                if (i < 50)
                {
                  i23 = 0;
                }
                else
                {
                  i23 = 0;
                  for (j = i - 10 + 1; j <= i; j++)
                  {
                    i23 += klines[j][4];
                  }
                  i23 /= 10;
                }
                if (i < 50)
                {
                  i22 = 0;
                }
                else
                {
                  i22 = 0;
                  for (j = i - 50 + 1; j <= i; j++)
                  {
                    i22 += klines[j][4];
                  }
                  i22 /= 50;
                }
                amaValues[i][0] = i23 - i22;
                // The signal needs ten differences from full windows, so it starts at index 60 and
                // averages column 0 of bars i-9 through i.
                if (i < 60)
                {
                  amaValues[i][1] = 0;
                }
                else
                {
                  i23 = 0;
                  for (j = i - 10 + 1; j <= i; j++)
                  {
                    i23 += amaValues[j][0];
                  }
                  amaValues[i][1] = i23 / 10;
                }
              }
              break;
            }
            break;
          default:
            break;
        }
      }
      catch (Exception e)
      {
        // A failure is printed and the arrays keep whatever they had reached.
        e.printStackTrace();
      }
    }
  }

  /**
   * 현재 설정된 보조지표의 인덱스를 반환합니다.
   * @return 현재 indicator 값
   */
  public final int getIndicator()
  {
    return this.indicator;
  }

  /**
   * 주가 차트에 겹쳐 그릴 선의 종류를 설정합니다.
   * @param mode 0: 이동평균선, 1: M/U/L 밴드
   */
  public final void setOverlayMode(int mode)
  {
    this.overlayMode = mode;
  }

  /**
   * 날짜 표시 모드를 변경합니다.
   * @param enable true이면 시/분 형식, false이면 일반 날짜 형식
   */
  public final void setDateMode(boolean enable)
  {
    this.dateMode = enable;
  }

  /**
   * 줌 레벨이 변경되거나 데이터가 로드될 때
   * 보이는 K선 개수와 스크롤 위치를 다시 계산합니다.
   */
  private void recalcLayout(boolean reset)
  {
    // With chartWidth 200 and barStep 4 this gives 49 slots and a center offset of 1; with barStep
    // 8, 24 slots and offset 3.
    this.visibleCount = (chartWidth - 2) / barStep; // 현재 너비에서 보일 수 있는 K선 개수 계산
    this.barOffset = (barStep / 2) - 1; // K선 중심선까지의 가로 오프셋

    // keepPosition is a one-shot flag set by reset(true): the next layout shows the oldest bars
    // and clears it.
    if (this.keepPosition)
    {
      this.keepPosition = false;
      this.startIndex = 0; // 스크롤 위치를 맨 왼쪽으로 초기화
    }
    else
    {
      if (this.klines == null)
      {
        return;
      }
      // 스크롤 위치를 맨 오른쪽 (가장 최신 데이터)으로 설정
      this.startIndex = Math.max(0, this.klines.length - this.visibleCount - 1);
    }
  }

  /**
   * 변경된 barStep을 기본값으로 되돌립니다.
   */
  public final void resetZoom()
  {
    // Returning to 4 and re-laying out also scrolls to the newest bars, unless keepPosition is
    // pending.
    this.barStep = 4;
    recalcLayout(true);
  }

  /**
   * 수신한 K선 데이터를 파싱하여 내부 변수에 저장합니다.
   * 이미 데이터가 있는 경우, 기존 데이터에 새로운 데이터를 병합합니다.
   * @param reply 서버로부터 받은 바이트 스트림
   * @param decimals 가격 표시에 사용할 소수점 자릿수
   * @param kLineState 현재 차트가 표시하는 K선의 주기
   */
  public final void loadKlines(byte[] reply, int decimals, int kLineState)
  {
    if (reply == null)
    {
      return;
    }
    DataReader in = new DataReader(reply);
    this.decimals = decimals;
    // Reply layout: one type byte, an unsigned short count, then per bar date, open, high, low,
    // close, volume and one more field, plus a further int when the type is 1.
    this.dataType = in.readByte();
    if (dataType == 1)
    {
      // indexTitles is only switched to the alternate set here, so a later type-0 reply keeps the
      // alternate labels.
      indexTitles = altIndexTitles;
    }
    boolean firstLoad = false;
    int count;
    // With a zero count no bars change, and the existing bars get their averages recomputed
    // without moving the scroll position.
    if ((count = in.readUnsignedShort()) > 0)
    {
      int[][] newKlines = new int[count][7];
      if (dataType == 1)
      {
        newKlines = new int[count][8];
      }
      long[] newAmounts = new long[count];
      String[] newLabels = new String[count];
      for (int i = 0; i < count; i++)
      {
        newKlines[i][0] = in.readInt(); // date
        // The label is the raw date as decimal text, or HH:MM from formatDate in dateMode;
        // drawInfoBox shows it in dateMode.
        newLabels[i] = Integer.toString(newKlines[i][0]);
        if (dateMode)
        {
          newLabels[i] = formatDate(newKlines[i][0]);
        }
        newKlines[i][1] = in.readInt(); // open
        newKlines[i][2] = in.readInt(); // high
        newKlines[i][3] = in.readInt(); // low
        newKlines[i][4] = in.readInt(); // close
        // amounts keeps the full volume from Log.toLong, while column 5 holds it divided by 10000
        // and column 6 holds the next field divided by 100.
        newAmounts[i] = Log.toLong(in.readInt());
        newKlines[i][5] = (int) (newAmounts[i] / 10000L);
        newKlines[i][6] = (int) (Log.toLong(in.readInt()) / 100L);
        if (dataType == 1)
        {
          newKlines[i][7] = in.readInt();
        }
        // A zero high is replaced by the close so the bar still has a top.
        if (newKlines[i][2] == 0)
        {
          newKlines[i][2] = newKlines[i][4]; // high <- close
        }
      }
      if (this.klines != null) // exist data
      {
        // 같은 주기 안의 마지막 K선 갱신이면 마지막 항목만 교체합니다.
        if (kLineState < 6 && kLineState > 1
            && count == 1 && this.klines.length > 2 && ((newKlines[0][0] - this.klines[this.klines.length - 2][0] <= 5 && kLineState == 2)
            || (newKlines[0][0] - this.klines[this.klines.length - 2][0] <= 15 && kLineState == 3)
            || (newKlines[0][0] - this.klines[this.klines.length - 2][0] <= 30 && kLineState == 4)
            || (newKlines[0][0] - this.klines[this.klines.length - 2][0] <= 60 && kLineState == 5)))
        {
          // The update applies for a single-bar reply with period state 2 to 5 when its date lies
          // within 5, 15, 30 or 60 raw date units of the second-to-last bar: state 3,
          // second-to-last date 1000 and new date 1012 give a gap of 12, within 15.
          for (int i = 0; i < this.klines[this.klines.length - 1].length; i++)
          {
            this.klines[this.klines.length - 1][i] = newKlines[0][i];
          }
          // The parallel arrays are updated together so index i names the same bar in klines,
          // amounts and labels.
          this.amounts[this.amounts.length - 1] = newAmounts[0];
          this.labels[this.labels.length - 1] = newLabels[0];
          // false keeps the current scroll position during a live update.
          computeIndicators(false);
          return;
        }
        // Otherwise the merge point is the newest existing bar whose date equals the first new
        // date; everything from there is replaced, and when no date matches the new bars are
        // appended after all existing ones.
        int start = newKlines[0][0];
        int end = this.klines.length;
        for (int i = this.klines.length - 1; i >= 0; i--)
        {
          if (this.klines[i][0] == start)
          {
            end = i;
            break;
          }
        }
        // Example: 100 existing bars with the match at index 97 and 5 new bars give 102 bars, old
        // 0..96 followed by the new 5.
        int[][] tmpList = new int[end + count][];
        System.arraycopy(this.klines, 0, tmpList, 0, end);
        System.arraycopy(newKlines, 0, tmpList, end, count);
        long[] tmpAmounts = new long[end + count];
        System.arraycopy(this.amounts, 0, tmpAmounts, 0, end);
        System.arraycopy(newAmounts, 0, tmpAmounts, end, count);
        String[] tmpLabels = new String[end + count];
        System.arraycopy(this.labels, 0, tmpLabels, 0, end);
        System.arraycopy(newLabels, 0, tmpLabels, end, count);
        this.klines = tmpList;
        this.amounts = tmpAmounts;
        this.labels = tmpLabels;
      }
      else
      {
        // Only the very first load scrolls to the newest bars, through computeIndicators(true).
        firstLoad = true;
        this.klines = newKlines;
        this.amounts = newAmounts;
        this.labels = newLabels;
      }
    }
    computeIndicators(firstLoad);
  }

  /**
   * K선 데이터가 로드된 후, 주가 이동평균선(MA), 거래량 이동평균선,
   * M/U/L 밴드를 미리 계산합니다.
   * @param computePos 스크롤 위치를 재계산할지 여부
   */
  private void computeIndicators(boolean computePos)
  {
    // Keeps a sliding sum of closes per period, subtracting the close that leaves the window; rows
    // before period - 1 stay 0, which the drawers treat as having no value.
    this.maValues = new int[this.klines.length][this.maPeriods.length]; // MA 계산
    for (int i = 0; i < this.maPeriods.length; i++)
    {
      long s = 0;
      for (int j = 0; j < this.klines.length; j++)
      {
        if (j >= this.maPeriods[i])
        {
          s -= this.klines[j - this.maPeriods[i]][4];
        }
        s += this.klines[j][4];
        if (j >= this.maPeriods[i] - 1)
        {
          // The sum is multiplied by ten before dividing and then passed to Log.roundTenth: period
          // 5 with closes summing 500 passes 5000 / 5 = 1000. The min with j + 1 equals the period
          // here because j is at least period - 1.
          this.maValues[j][i] = Log.roundTenth((int)(s) * 10 / Math.min(j + 1, this.maPeriods[i]));
        }
      }
    }

    // Volume averages use the same sliding sum over amounts, without scaling.
    this.maAmounts = new long[this.klines.length][this.maPeriods.length]; // 거래량 이동평균선 계산
    for (int i = 0; i < this.maPeriods.length; i++)
    {
      long s = 0;
      for (int j = 0; j < this.klines.length; j++)
      {
        if (j >= this.maPeriods[i])
        {
          s -= this.amounts[j - this.maPeriods[i]];
        }
        s += this.amounts[j];
        if (j >= this.maPeriods[i] - 1)
        {
          this.maAmounts[j][i] = s / Math.min(j + 1, this.maPeriods[i]);
        }
      }
    }

    // true only on the first load, so merges, live updates and adjustments keep the scroll
    // position.
    if (computePos)
    {
      recalcLayout(true);
    }

    try
    {
      // With fewer than 26 bars the band array is not rebuilt and keeps its previous contents.
      if (this.klines.length >= 26)
      {
        this.dmaValues = new int[this.klines.length][3];
        for (int i = 0; i < 26; i++)
        {
          this.dmaValues[i][0] = 0;
          this.dmaValues[i][1] = 0;
          this.dmaValues[i][2] = 0;
        }
        for (int i = 26; i < this.klines.length; i++)
        {
          long sum = 0;
          for (int j = i - 26 + 1; j <= i; j++)
          {
            sum += (long)(this.klines[j][4]);
          }
          // Mean in close-times-ten units: 26 closes of 100 sum to 2600, giving 1000.
          int mean = (int)(sum) * 10 / 26;
          long var_sum = 0;
          for (int j = i - 26 + 1; j <= i; j++)
          {
            // Deviations are taken on the times-ten closes, so var_sum is 100 times the sum of
            // squared close deviations.
            var_sum += (long)((this.klines[j][4] * 10 - mean) * (this.klines[j][4] * 10 - mean));
          }
          // Sign flag for sigma below; a zero sum negates the root.
          boolean control = var_sum > 0;
          // 분산 * 100 의 정수 제곱근(표준편차 * 10)을 자릿수 단위로 구합니다.
          String s = String.valueOf(Math.abs(var_sum) * 100L / 26L);
          int exp = 0;
          int s_dot = s.indexOf(".");            // 소수점 위치
          int sndpart = 0;
          int zeroPoint = 0;                     // 소수점 이후의 '0' 개수
          long firstPart;
          if (s_dot >= 0)
          {
            firstPart = Long.parseLong(s.substring(0, s_dot));         // 소수점 이전 자리의 수
            sndpart = Integer.parseInt(s.substring(s_dot + 1, s.length())); // 소수점 이후 자리의 수
            for (; "0".equals(s.substring(s_dot + 1 + zeroPoint, s_dot + 2 + zeroPoint)); zeroPoint++)
            {
            }
          }
          else
          {
            firstPart = Long.parseLong(s);
          }
          if (0 > (19 - digitCount(firstPart)) / 2)
          {
            exp = (19 - digitCount(firstPart)) / 2;
          }
          // n is the radicand; the steps below extract its integer square root two digits at a
          // time.
          long n = multiplyByPow10(firstPart, exp << 1) + scaleTo((long) sndpart, (exp << 1) - zeroPoint);
          int digits = digitCount(n);
          // Digit pairs are taken from the left: an even digit count takes two digits first and an
          // odd count one, and loop is the number of pairs.
          int computePoint = digits % 2 == 0 ? 2 : 1;
          int loop = digits % 2 == 0 ? digits / 2 : digits / 2 + 1;
          // Trace for radicand 1521: four digits, so base is the leading pair 15, giving root 3
          // and rest 15 - 9 = 6.
          int base = (int) scaleTo(n, computePoint);
          int root;
          if (base < 4)
          {
            root = 1;
          }
          else
          {
            for (root = 2; base >= root * root; root++)
            {
            }
            root = root - 1;
          }
          int rest = base - root * root;
          // Each step brings down the next pair, here 6 * 100 + 21 = 621, finds the largest digit
          // d with (20 * root + d) * d within it (d = 9, since 69 * 9 = 621), and appends it: root
          // 39, rest 0.
          for (int idx = 1; idx < loop; idx++)
          {
            int part = rest * 100 + (int)(scaleTo(n, (idx << 1) + computePoint) % 100L);
            int i1;
            for (i1 = 1; part >= (root * 20 + i1) * i1; i1++)
            {
            }
            root = root * 10 + i1 - 1;
            rest = part - (root / 10 * 20 + root % 10) * (root % 10);
          }
          int[] result = new int[2];
          // result[0] is root divided by ten to the power exp, result[1] the remainder.
          result[0] = (int)(root / multiplyByPow10(1L, exp));
          result[1] = (int)(root % multiplyByPow10(1L, exp));
          int rlx = result[0];
          int sigma = control ? rlx : rlx * -1;
          // sigma is 100 times the close standard deviation (the root of var_sum * 100 / 26), so
          // sigma * 2 / 10 is two deviations in the mean's times-ten units: root 39 moves each
          // band by 7.
          int up = mean + sigma * 2 / 10;
          int dw = mean - sigma * 2 / 10;
          this.dmaValues[i][0] = mean;
          this.dmaValues[i][1] = up;
          this.dmaValues[i][2] = dw;
        }
      }
      return;
    }
    catch (Exception e)
    {
      // A failure is printed and leaves the band rows computed so far in place.
      e.printStackTrace();
      return;
    }
  }

  /**
   * 상세 정보의 마지막 항목 계산에 쓰이는 기준값을 설정합니다.
   * @param preClose 기준값 (0이면 "-"로 표시)
   */
  public final void setPrevClose(int preClose)
  {
    this.prevClose = preClose;
  }

  /**
   * Reads an unsigned short count, then per record an int and a 24-bit int, aligning records to
   * the newest bars: with 300 bars and 280 records they land at 20..299 and slots 0..19 stay 0;
   * with 320 records the oldest 20 are read and dropped. klines must already be loaded. maxDdx and
   * minDdx are widened from their previous values, not reset.
   */
  public final void loadDdx(byte[] reply)
  {
    if (reply == null)
    {
      return;
    }
    DataReader in = new DataReader(reply);
    int count;
    if ((count = in.readUnsignedShort()) <= 0)
    {
      return;
    }
    int offset;
    if ((offset = this.klines.length - count) < 0)
    {
      for (int i = 0; i < Math.abs(offset); i++)
      {
        in.readInt();
        in.readInt24();
      }
      offset = 0;
      count = this.klines.length;
    }
    this.extraTimes = new int[count + offset];
    this.ddxValues = new int[4][count + offset];
    for (int i = offset; i < count + offset; i++)
    {
      this.extraTimes[i] = in.readInt();
      this.ddxValues[0][i] = in.readInt24();
      this.maxDdx = Math.max(this.ddxValues[0][i], this.maxDdx);
      this.minDdx = Math.min(this.ddxValues[0][i], this.minDdx);
    }
  }

  /**
   * Same record layout and tail alignment as loadDdx, filling ddyValues and widening maxDdy and
   * minDdy.
   */
  public final void loadDdy(byte[] reply)
  {
    if (reply == null)
    {
      return;
    }
    DataReader in = new DataReader(reply);
    int count;
    if ((count = in.readUnsignedShort()) <= 0)
    {
      return;
    }
    int offset;
    if ((offset = this.klines.length - count) < 0)
    {
      for (int i = 0; i < Math.abs(offset); i++)
      {
        in.readInt();
        in.readInt24();
      }
      offset = 0;
      count = this.klines.length;
    }
    this.extraTimes = new int[count + offset];
    this.ddyValues = new int[4][count + offset];
    for (int i = offset; i < count + offset; i++)
    {
      this.extraTimes[i] = in.readInt();
      this.ddyValues[0][i] = in.readInt24();
      this.maxDdy = Math.max(this.ddyValues[0][i], this.maxDdy);
      this.minDdy = Math.min(this.ddyValues[0][i], this.minDdy);
    }
  }

  /**
   * Tail-aligned like loadDdx, but each record also carries a byte, which is skipped for dropped
   * records and kept in row 1; afterwards maxDdz is raised to at least 0, and minDdz, which starts
   * at 0, stays at or below 0.
   */
  public final void loadDdz(byte[] reply)
  {
    if (reply == null)
    {
      return;
    }
    DataReader in = new DataReader(reply);
    int count;
    if ((count = in.readUnsignedShort()) <= 0)
    {
      return;
    }
    int offset;
    if ((offset = this.klines.length - count) < 0)
    {
      for (int i = 0; i < Math.abs(offset); i++)
      {
        in.readInt();
        in.readInt24();
        in.readByte();
      }
      offset = 0;
      count = this.klines.length;
    }
    this.extraTimes = new int[count + offset];
    this.ddzValues = new int[2][count + offset];
    for (int i = offset; i < count + offset; i++)
    {
      this.extraTimes[i] = in.readInt();
      this.ddzValues[0][i] = in.readInt24();
      this.ddzValues[1][i] = in.readByte();
      this.maxDdz = Math.max(this.ddzValues[0][i], this.maxDdz);
      this.minDdz = Math.min(this.ddzValues[0][i], this.minDdz);
    }
    this.maxDdz = this.maxDdz < 0 ? 0 : this.maxDdz;
  }

  /**
   * Reads per record a type byte, four ints and a 24-bit int, builds seven text pieces and a
   * marker kind, and switches the lower panel to indicator 9 directly, without setIndicator.
   * Records match bars by index from the first bar, unlike the tail alignment of the DDX loaders.
   * Bit 0 picks which price goes in line one, bit 1 which goes in line two, and bit 2 together
   * with bit 0 sets the marker.
   */
  public final void loadSignals(byte[] reply, int upDownLimit)
  {
    if (reply == null)
    {
      return;
    }
    DataReader in = new DataReader(reply);
    int count;
    if ((count = in.readUnsignedShort()) <= 0)
    {
      return;
    }
    if (this.buyImage == null)
    {
      this.buyImage = Log.loadImage("/screen/B.png");
      this.sellImage = Log.loadImage("/screen/S.png");
    }
    this.indicator = 9;
    this.signTexts = new String[count][7];
    this.signTypes = new int[count];
    for (int i = 0; i < count; i++)
    {
      int signType = in.readByte();
      int buyPrice = in.readInt();
      int buyCurPrice = in.readInt();
      int sellPrice = in.readInt();
      int sellCurPrice = in.readInt();
      int energy = in.readInt24();
      this.signTexts[i][0] = (signType & 1) == 1 ? "\u660e\u6536<" : "\u660e\u6536>";
      this.signTexts[i][1] = (signType & 1) == 1 ? Log.formatPrice(buyPrice, upDownLimit) : Log.formatPrice(buyCurPrice, upDownLimit);
      this.signTexts[i][2] = (signType & 1) == 1 ? "\u51fa\u73b0S\u70b9" : "\u51fa\u73b0B\u70b9";
      this.signTexts[i][3] = ((signType >>> 1) & 1) == 1 ? "\u660e\u6536<" : "\u660e\u6536>";
      this.signTexts[i][4] = ((signType >>> 1) & 1) == 1 ? Log.formatPrice(sellPrice, upDownLimit) : Log.formatPrice(sellCurPrice, upDownLimit);
      this.signTexts[i][5] = ((signType >>> 1) & 1) == 1 ? "\u5356\u51fa\u673a\u4f1a" : "\u4e70\u5165\u673a\u4f1a";
      // energy is passed to Log.formatPrice with 2 decimal places.
      this.signTexts[i][6] = "\u80fd\u91cf\u7ea7\u522b:" + Log.formatPrice(energy, 2) + "\u7ea7";
      this.signTypes[i] = 0;
      // Marker rule: type byte 5 (bits 0 and 2 set) gives kind 1, byte 4 (bit 2 only) gives kind
      // 2, and any byte without bit 2 gives 0.
      if ((signType & 1) == 1)
      {
        if (((signType >>> 2) & 1) == 1)
        {
          this.signTypes[i] = 1;
          this.signTexts[i][0] = "B\u70b9," + this.signTexts[i][0];
        }
        else
        {
          this.signTexts[i][0] = "\u6301\u80a1," + this.signTexts[i][0];
        }
      }
      else
      {
        if (((signType >>> 2) & 1) == 1)
        {
          this.signTypes[i] = 2;
          this.signTexts[i][0] = "S\u70b9," + this.signTexts[i][0];
        }
        else
        {
          this.signTexts[i][0] = "\u6301\u5e01," + this.signTexts[i][0];
        }
      }
      if (((signType >>> 1) & 1) == 1)
      {
        this.signTexts[i][3] = "\u5411\u4e0a," + this.signTexts[i][3];
      }
      else
      {
        this.signTexts[i][3] = "\u5411\u4e0b," + this.signTexts[i][3];
      }
      // These prefixes are added last so they lead the final text of lines one and two.
      this.signTexts[i][0] = "BS\u70b9:" + this.signTexts[i][0];
      this.signTexts[i][3] = "\u77ed\u7ebf:" + this.signTexts[i][3];
    }
  }

  /**
   * Tail-aligned like loadDdx; each value gets 5000 added and a step code from twice its change
   * since the previous slot: a change of 1 gives 6, 2 or more gives 8, no change gives -1, -1
   * gives -6, and -2 or less gives -8. supMax and supMin track absolute values, and slots before
   * the first record copy that record.
   */
  public final void loadSupl(byte[] reply)
  {
    if (reply == null)
    {
      return;
    }
    int i;
    int j;
    DataReader in = new DataReader(reply);
    int count;
    if ((count = in.readUnsignedShort()) <= 0)
    {
      return;
    }
    int offset;
    if ((offset = this.klines.length - count) < 0)
    {
      for (i = 0; i < Math.abs(offset); i++)
      {
        in.readInt();
        in.readInt24();
      }
      offset = 0;
      count = this.klines.length;
    }
    this.supValues = new int[count + offset][2];
    int priceDif = 0;
    for (i = offset; i < count + offset; i++)
    {
      j = in.readInt();
      this.supValues[i][0] = in.readInt24() + 5000;
      // The first slot has no predecessor, so its step code comes from twice its own value.
      priceDif = (i > 0) ? (this.supValues[i][0] - this.supValues[i - 1][0]) : this.supValues[i][0];
      priceDif *= 2;
      if (priceDif > 0 & priceDif <= 0)
      {
        this.supValues[i][1] = 1;
      }
      else if (priceDif > 0 & priceDif < 2)
      {
        this.supValues[i][1] = 4;
      }
      else if (priceDif >= 2 & priceDif < 4)
      {
        this.supValues[i][1] = 6;
      }
      else if (priceDif >= 4)
      {
        this.supValues[i][1] = 8;
      }
      else if (priceDif <= 0 & priceDif >= 0)
      {
        this.supValues[i][1] = -1;
      }
      else if (priceDif < 0 & priceDif > -2)
      {
        this.supValues[i][1] = -4;
      }
      else if (priceDif <= -2 & priceDif > -4)
      {
        this.supValues[i][1] = -6;
      }
      else if (priceDif <= -4)
      {
        this.supValues[i][1] = -8;
      }
      // Seeding happens only when the first record lands at slot 0; otherwise the extremes carry
      // over from earlier values.
      if (i == 0)
      {
        this.supMax = this.supMin = Math.abs(this.supValues[i][0]);
      }
      this.supMax = Math.max(this.supMax, Math.abs(this.supValues[i][0]));
      this.supMin = Math.min(this.supMin, Math.abs(this.supValues[i][0]));
    }
    // Fills slots before offset with the first loaded record so the line begins flat.
    for (j = 0; j < offset; j++)
    {
      this.supValues[j][0] = this.supValues[offset][0];
      this.supValues[j][1] = this.supValues[offset][1];
    }
  }

  /**
   * Reads count rows of date, multiplier and offset. When adjust is false it stores them and
   * returns with prices unchanged. Otherwise it matches a row to each bar by adjustMode, snapshots
   * klines into originalKlines, rescales open, high, low and close, and recomputes the averages.
   * The snapshot copies the current prices, so restoreOriginal should run before another adjusting
   * call. At least one bar must be loaded.
   */
  public final void loadAdjust(byte[] reply, int adjustMode, boolean adjust)
  {
    int i;
    int k;
    DataReader in = new DataReader(reply);
    int count = in.readUnsignedShort();
    this.adjustments = new int[count][3];
    this.adjustMode = adjustMode;
    this.adjusted = adjust;
    for (i = 0; i < count; i++)
    {
      this.adjustments[i][0] = in.readInt(); // date
      this.adjustments[i][1] = in.readInt();
      this.adjustments[i][2] = in.readInt();
    }
    if (!adjusted)
    {
      return;
    }
    this.adjustIndex = new int[this.klines.length];
    for (i = 0; i < this.adjustIndex.length; i++)
    {
      this.adjustIndex[i] = -1;
    }
    for (i = 0; i < this.klines.length; i++)
    {
      for (k = 0; k < this.adjustments.length; k++)
      {
        if (this.adjustMode == 0)  // before adjust
        {
          if (this.klines[i][0] < this.adjustments[k][0])
          {
            this.adjustIndex[i] = k;
          }
        }
        else if (this.adjustMode == 1)  // after adjust
        {
          if (this.klines[i][0] >= this.adjustments[k][0])
          {
            this.adjustIndex[i] = k;
          }
        }
      }
    }
    this.originalKlines = new int[this.klines.length][this.klines[0].length];
    for (i = 0; i < this.klines.length; i++)
    {
      for (k = 0; k < this.klines[i].length; k++)
      {
        this.originalKlines[i][k] = this.klines[i][k];
      }
      if (this.adjustIndex[i] != -1)
      {
        // (price * multiplier + offset * 100) / 10000: price 1000, multiplier 9500 and offset 20
        // give (9500000 + 2000) / 10000 = 950.
        this.klines[i][1] = (this.klines[i][1] * this.adjustments[this.adjustIndex[i]][1] + this.adjustments[this.adjustIndex[i]][2] * 100) / 10000; // open
        this.klines[i][2] = (this.klines[i][2] * this.adjustments[this.adjustIndex[i]][1] + this.adjustments[this.adjustIndex[i]][2] * 100) / 10000; // high
        this.klines[i][3] = (this.klines[i][3] * this.adjustments[this.adjustIndex[i]][1] + this.adjustments[this.adjustIndex[i]][2] * 100) / 10000; // low
        this.klines[i][4] = (this.klines[i][4] * this.adjustments[this.adjustIndex[i]][1] + this.adjustments[this.adjustIndex[i]][2] * 100) / 10000; // close
      }
    }
    // false keeps the scroll position while the averages follow the new prices.
    computeIndicators(false);
  }

  /**
   * 수정주가 적용 전의 원래 K선 데이터로 되돌립니다.
   */
  public final void restoreOriginal()
  {
    if (this.originalKlines == null)
    {
      return;
    }
    for (int i = 0; i < this.klines.length; i++)
    {
      for (int k = 0; k < this.klines[i].length; k++)
      {
        this.klines[i][k] = this.originalKlines[i][k];
      }
    }
    computeIndicators(false);
    // Clearing the snapshot makes a repeat call return at once; adjustments stay, so drawCandles
    // still marks their dates.
    this.originalKlines = null;
  }

  /**
   * 보여줄 K선 데이터가 없는지 확인합니다.
   * @return 데이터가 없으면 true, 있으면 false
   */
  public final boolean isEmpty()
  {
    if (this.klines == null)
    {
      return true;
    }
    return false;
  }

  /**
   * 차트 전체를 그리는 메인 메소드입니다.
   * @param g 그래픽 컨텍스트
   */
  public final void draw(Graphics g)
  {
    g.setFont(AppState.font);
    // Clip to the whole control; the drawers narrow it, and draw resets it before the date labels
    // and the crosshair.
    g.setClip(this.x, this.y, this.width, this.height);
    g.setColor(0);
    g.fillRect(this.x, this.y, this.width, this.height);
    g.setColor(0);
    g.fillRect(this.x, this.y, this.width, this.height);
    // Frame around both panels, a separator above the lower panel and the axis line at the right
    // of the label strip.
    g.setColor(12582912);
    g.drawRect(this.x, this.y + this.topY - 1, this.width - 1, this.subHeight + 2 + this.lowerHeight);
    g.drawLine(this.x, this.y + this.lowerTop - 1, this.x + this.width - 1, this.y + this.lowerTop - 1);
    g.drawLine(this.x + this.axisWidth - 1, this.y + this.topY, this.x + this.axisWidth - 1, this.y + this.lowerTop + this.lowerHeight);
    g.setColor(10485760);
    // Dotted guides at the quarter heights of the price panel and the middle of the lower panel,
    // one dot every 3 pixels.
    int[] gridYs = {
      this.y + this.topY + this.subHeight / 4,
      this.y + this.topY + this.subHeight / 2,
      this.y + this.topY + this.subHeight * 3 / 4,
      this.y + this.lowerTop + this.lowerHeight / 2
    };
    for (int i = 0; i < gridYs.length; i++)
    {
      int m = gridYs[i];
      for (int n = this.x + this.axisWidth + 1; n < this.width - 1; n += 3)
      {
        g.drawLine(n, m, n, m);
      }
    }
    // Without bars only the frame and guides are drawn.
    if (this.klines == null)
    {
      return;
    }
    // The range is rebuilt on each draw from startIndex to the last bar, including bars beyond the
    // right edge.
    this.maxValue = Integer.MIN_VALUE;
    this.minValue = Integer.MAX_VALUE;
    this.maxVolume = 0;
    for (int j = this.startIndex; j < this.klines.length; j++)
    {
      if (this.klines[j][2] > this.maxValue)  // high
      {
        this.maxValue = this.klines[j][2];
      }
      // Zero lows are left out of the minimum.
      if (this.klines[j][3] < this.minValue && this.klines[j][3] != 0)  // low
      {
        this.minValue = this.klines[j][3];
      }
      if (this.amounts[j] > this.maxVolume)
      {
        this.maxVolume = this.amounts[j];
      }
      // With the band overlay its times-ten values are divided by 10 before joining the range, and
      // the zero rows of the first 26 bars are left out of the minimum.
      if (this.overlayMode == 1 && this.dmaValues != null)
      {
        for (int k = 0; k < 3; k++)
        {
          if (this.maxValue < this.dmaValues[j][k] / 10)
          {
            this.maxValue = this.dmaValues[j][k] / 10;
          }
          if (this.minValue > this.dmaValues[j][k] / 10 && this.dmaValues[j][k] != 0)
          {
            this.minValue = this.dmaValues[j][k] / 10;
          }
        }
      }
      else if (this.overlayMode == 0 && this.maPeriods != null)
      {
        // With the average overlay the four averages join the range, zeros again left out of the
        // minimum.
        for (int k = 0; k < 4; k++)
        {
          if (this.maxValue < this.maValues[j][k])
          {
            this.maxValue = this.maValues[j][k];
          }
          if (this.minValue > this.maValues[j][k] && this.maValues[j][k] != 0)
          {
            this.minValue = this.maValues[j][k];
          }
        }
      }
    }
    // Keeps the range at least 4 so toScreenY has a nonzero divisor: max and min both 100 make min
    // 96.
    if (this.maxValue - this.minValue < 4)
    {
      this.minValue = this.maxValue - 4;
    }
    // A floor of 2 keeps amountToY's divisor nonzero.
    if (this.maxVolume < 2)
    {
      this.maxVolume = 2;
    }
    int high = this.maxValue;
    int low = this.minValue;
    // Five labels from high down to low in quarter steps; high 120 and low 100 give 120, 115, 110,
    // 105, 100. Negative values are skipped.
    for (int n = 0; n < 5; n++)
    {
      int value;
      if ((value = high - (high - low) * n / 4) < 0)
      {
        continue;
      }
      int ly = this.topY + 2 + (this.subHeight - Log.charHeight - 4) * n / 4;
      String s = Log.formatPrice(value, this.decimals);
      // Log.formatAxisCompact replaces the full format whenever AppState.paused is false.
      if (!AppState.paused)
      {
        s = Log.formatAxisCompact(value, this.decimals);
      }
      g.setColor(16711680);
      Log.drawString(g, s, this.x + this.axisWidth - 3, this.y + ly, 16 | 8);
    }
    long l = this.maxVolume;
    g.setColor(16711680);
    // Two volume labels, the maximum and half of it. Texts under 5 characters are drawn as they
    // are; 5 to 8 digits are shortened with formatVolume(s, 4) beside label 13 and longer ones
    // beside label 14, so 123456 becomes "12.3".
    for (int n = 0; n < 2; n++)
    {
      int ly = this.lowerTop + 2 + (this.lowerHeight - Log.charHeight) * n / 2;
      String s = String.valueOf((l * (2 - n)) / 2L);
      if (s.length() < 5)
      {
        Log.drawString(g, s, this.x + this.axisWidth, this.y + ly, 16 | 8);
      }
      else if (s.length() < 9)
      {
        Log.drawLabel(g, this.x + this.axisWidth - AppState.pageRows, this.y + ly - 2, 3, 13, 1);
        Log.drawString(g, formatVolume(s, 4), this.x + this.axisWidth - AppState.pageRows, this.y + ly, 16 | 8);
      }
      else
      {
        Log.drawLabel(g, this.x + this.axisWidth - AppState.pageRows, this.y + ly - 2, 3, 14, 1);
        Log.drawString(g, formatVolume(s, 4), this.x + this.axisWidth - AppState.pageRows, this.y + ly, 16 | 8);
      }
    }
    // The header shows the averages of the selected bar, or of the last bar when nothing is
    // selected; a selection past the data is clamped to the last row.
    int i7 = this.maValues.length - 1;
    if (this.selectedIndex != -1 && (i7 = this.selectedIndex + this.startIndex) > this.maValues.length - 1)
    {
      i7 = this.maValues.length - 1;
    }
    int columns;
    // Estimated header width: 17 characters plus the digits of the four values, so four 4-digit
    // values at charWidth 6 need (17 + 16) * 6 = 198 pixels; too wide, or a zero fourth average,
    // drops to three columns.
    int i8 = Log.charWidth * (17 + String.valueOf(this.maValues[i7][0]).length() + String.valueOf(this.maValues[i7][1]).length()
             + String.valueOf(this.maValues[i7][2]).length() + String.valueOf(this.maValues[i7][3]).length());
    if (i8 > this.width)
    {
      columns = 3;
    }
    else if (this.maValues[i7][3] == 0)
    {
      columns = 3;
    }
    else
    {
      columns = 4;
    }
    int i9 = this.width / columns;
    for (int i10 = 0; i10 < columns; i10++)
    {
      String s = this.maPeriods[i10] + ":";
      g.setColor(173, 173, 173);
      Log.drawString(g, s, this.x + 2 + i9 * i10, this.y + 5, 16 | 4);
      int i11 = s.length() * Log.charWidth;
      s = Log.formatPrice(this.maValues[i7][i10], this.decimals);
      g.setColor(this.maColors[i10]);
      Log.drawString(g, s, this.x + 2 + i9 * i10 + i11, this.y + 5, 16 | 4);
    }
    // Candles first, then the averages unless signals are shown, so the lines lie over the bodies.
    drawCandles(g);
    if (this.indicator != 9 && this.overlayMode == 0)  // ma
    {
      drawPriceMa(g);
    }
    g.setClip(this.x, this.y, this.width, this.height);
    g.setColor(14540253);
    // The axis dates drop the first four digits of the raw date and put a slash after the next
    // two; dateMode uses formatDate instead.
    String st = String.valueOf(this.klines[this.startIndex][0]).substring(4);
    String dateText = st.substring(0, 2) + "/" + st.substring(2);
    if (this.dateMode)
    {
      dateText = formatDate(this.klines[this.startIndex][0]);
    }
    Log.drawString(g, dateText, this.x + this.axisWidth, this.y + this.lowerTop + this.lowerHeight + 5, 16 | 1);
    st = String.valueOf(this.klines[this.klines.length - 1][0]).substring(4);
    dateText = st.substring(0, 2) + "/" + st.substring(2);
    if (this.dateMode)
    {
      dateText = formatDate(this.klines[this.klines.length - 1][0]);
    }
    Log.drawString(g, dateText, this.x + this.width - 2, this.y + this.lowerTop + this.lowerHeight + 5, 16 | 8);
    // Names map 0-5 directly, 11 to index 6 and 12 to index 7; other numbers show no name.
    if (this.indicator < 6 || this.indicator == 11 || this.indicator == 12)
    {
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth + this.chartWidth / 2;
      g.setColor(0xffffff);
      if (this.indicator < 6)
      {
        g.drawString(this.indicatorNames[this.indicator], tx, ty, 16 | 1);
      }
      else if (this.indicator == 11)
      {
        g.drawString(this.indicatorNames[6], tx, ty, 16 | 1);
      }
      else if (this.indicator == 12)
      {
        g.drawString(this.indicatorNames[7], tx, ty, 16 | 1);
      }
    }
    // Exactly one lower-panel drawer runs per draw, chosen by indicator; 9 has none here because
    // its text is drawn at the end.
    if (this.indicator == 0) // vol
    {
      drawAmountMa(g);
    }
    else if (this.indicator == 1) // macd
    {
      drawMacd(g);
    }
    else if (this.indicator == 2) // kdj
    {
      drawKdj(g);
    }
    else if (this.indicator == 3) // rsi
    {
      drawRsi(g);
    }
    else if (this.indicator == 4) // bias
    {
      drawBias(g);
    }
    else if (this.indicator == 5) // cci
    {
      drawCci(g);
    }
    else if (this.indicator == 6) // ddx
    {
      drawDdx(g);
    }
    else if (this.indicator == 7) // ddy
    {
      drawDdy(g);
    }
    else if (this.indicator == 8) // ddz
    {
      drawDdz(g);
    }
    else if (this.indicator == 10) // supl
    {
      drawSupl(g);
    }
    else if (this.indicator == 11) // wr
    {
      drawWr(g);
    }
    else if (this.indicator == 12) // dma
    {
      drawAma(g);
    }
    // The band overlay is independent of indicator and lies over the candles.
    if (this.overlayMode == 1)  // M/U/L 밴드
    {
      drawDma(g);
    }
    // Crosshair through the selected bar's center and its close.
    if (this.selectedIndex != -1 && this.selectedIndex + this.startIndex < this.klines.length)
    {
      g.setClip(this.x, this.y, this.width, this.height);
      int cx = this.axisWidth + this.selectedIndex * this.barStep + barOffset;
      int cy = toScreenY(this.klines[this.selectedIndex + this.startIndex][4] - this.minValue, this.maxValue - this.minValue);
      g.setColor(10526880);
      g.drawLine(this.x + cx, this.y + this.topY, this.x + cx, this.y + this.lowerTop + this.lowerHeight - 1);
      g.drawLine(this.axisWidth, this.y + cy, this.axisWidth + this.chartWidth, this.y + cy);
    }
    // Drawn after the crosshair so the box covers it.
    drawInfoBox(g);
    // For signals, the text of the selected bar (or the last bar) replaces the lower panel; any
    // missing entry ends the draw without output.
    if (this.indicator == 9)
    {
      int n;
      if (this.selectedIndex < 0)
      {
        n = this.klines.length - 1;
      }
      else
      {
        n = this.selectedIndex + this.startIndex;
      }
      if (this.signTexts == null)
      {
        return;
      }
      if (this.signTexts.length <= n)
      {
        return;
      }
      if (this.signTexts[n][0] == null)
      {
        return;
      }
      g.setClip(this.x, this.y + this.lowerTop, this.width, this.lowerHeight);
      g.setColor(0);
      g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - 2, this.lowerHeight);
      g.setColor(0xffffff);
      g.drawString(this.signTexts[n][0], this.x + 2, this.y + this.lowerTop + 1, 16 | 4);
      // Each piece starts where the previous one ended, measured with the font, so the price
      // pieces can take their own color mid-line.
      int i10 = 0 + AppState.font.stringWidth(this.signTexts[n][0]);
      g.setColor(255, 198, 0);
      g.drawString(this.signTexts[n][1], this.x + 2 + i10, this.y + this.lowerTop + 1, 16 | 4);
      int i11 = i10 + AppState.font.stringWidth(this.signTexts[n][1]);
      g.setColor(0xffffff);
      g.drawString(this.signTexts[n][2], this.x + 2 + i11, this.y + this.lowerTop + 1, 16 | 4);
      // The three lines sit at the top, one third and two thirds of the way down the lower panel.
      g.drawString(this.signTexts[n][3], this.x + 2, this.y + this.lowerTop + 1 + this.lowerHeight / 3, 16 | 4);
      int i12 = 0 + AppState.font.stringWidth(this.signTexts[n][3]);
      g.setColor(255, 198, 0);
      g.drawString(this.signTexts[n][4], this.x + 2 + i12, this.y + this.lowerTop + 1 + this.lowerHeight / 3, 16 | 4);
      int i13 = i12 + AppState.font.stringWidth(this.signTexts[n][4]);
      g.setColor(0xffffff);
      g.drawString(this.signTexts[n][5], this.x + 2 + i13, this.y + this.lowerTop + 1 + this.lowerHeight / 3, 16 | 4);
      g.drawString(this.signTexts[n][6], this.x + 2, this.y + this.lowerTop + 1 + (this.lowerHeight / 3 << 1), 16 | 4);
    }
  }

  /**
   * 캔들, 거래량 막대, 매매 신호 이미지와 권리락 표시를 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawCandles(Graphics g)
  {
    if (this.klines == null)
    {
      return;
    }
    for (int i1 = this.startIndex; i1 < this.klines.length; i1++)
    {
      // A bar with a zero open is skipped and leaves its slot empty.
      if (this.klines[i1][1] == 0) // open
      {
        continue;
      }
      int i = this.axisWidth + (i1 - this.startIndex) * this.barStep;
      // Rising means close at or above open; when the two are equal, the close is compared with
      // the previous close instead.
      boolean bullish = this.klines[i1][1] <= this.klines[i1][4]; // open <= close
      if (this.klines[i1][1] == this.klines[i1][4] && i1 > 0)
      {
        bullish = this.klines[i1 - 1][4] < this.klines[i1][4]; // (prev) close < (cur) close
      }
      g.setColor(bullish ? 16711680 : 65535);
      int[] ys = new int[4];
      int bottomY = 0;
      int topMostY = 99999;
      // Screen y for open, high, low and close; bottomY keeps the largest y (lowest point) and
      // topMostY the smallest, for placing the markers.
      for (int m = 0; m < 4; m++)
      {
        ys[m] = toScreenY(this.klines[i1][m + 1] - this.minValue, this.maxValue - this.minValue);
        bottomY = bottomY < ys[m] ? ys[m] : bottomY;
        topMostY = topMostY > ys[m] ? ys[m] : topMostY;
      }
      int vc = amountToY(this.amounts[i1], this.maxVolume);
      // Two wick segments, open to low and high to close, together span the bar; the body drawn
      // next covers the middle.
      g.drawLine(this.x + i + this.barOffset, this.y + ys[0], this.x + i + this.barOffset, this.y + ys[2]);
      g.drawLine(this.x + i + this.barOffset, this.y + ys[1], this.x + i + this.barOffset, this.y + ys[3]);
      if (bullish)
      {
        // A rising bar is an outline from the close down to the open; a falling bar is filled from
        // the open down to the close.
        g.drawRect(this.x + i, this.y + ys[3], this.barStep - 2, ys[0] - ys[3]);
      }
      else
      {
        g.fillRect(this.x + i, this.y + ys[0], this.barStep - 1, ys[3] - ys[0] + 1);
      }
      // The volume bar's color compares only with the previous close, ignoring the open.
      if (i1 > 0)
      {
        bullish = this.klines[i1 - 1][4] <= this.klines[i1][4];
        g.setColor(bullish ? 16711680 : 65535);
      }
      // Volume bars rise from the bottom of the lower panel to amountToY, and only when indicator
      // is 0.
      if (this.indicator == 0) // vol
      {
        if (bullish)
        {
          g.drawRect(this.x + i, this.y + vc, this.barStep - 2, this.lowerTop + this.lowerHeight - 1 - vc);
        }
        else
        {
          g.fillRect(this.x + i, this.y + vc, this.barStep - 1, this.lowerTop + this.lowerHeight - 1 - vc + 1);
        }
      }
      // Markers index signTypes by bar number and appear only in signal mode.
      if (this.indicator == 9 && this.signTypes != null && i1 < this.signTypes.length)
      {
        if (this.signTypes[i1] == 1)
        {
          g.drawImage(this.buyImage, this.x + i + this.barOffset - 3, this.y + bottomY + 5, 16 | 4);
        }
        else if (this.signTypes[i1] == 2)
        {
          g.drawImage(this.sellImage, this.x + i + this.barOffset - 3, this.y + topMostY - 21, 16 | 4);
        }
      }
      // A bar whose date equals an adjustment row gets a small mark at the bottom of the price
      // panel, built from stacked rectangles; its shape depends on adjusted and adjustMode.
      if (this.adjustments != null)
      {
        for (int j = 0; j < this.adjustments.length; j++)
        {
          if (this.adjustments[j][0] == this.klines[i1][0])
          {
            int markX = this.x + i + this.barOffset;
            int markY = this.y + this.topY + this.subHeight;
            g.setColor(128, 128, 128);
            if (!this.adjusted)
            {
              markX -= 4;
              int top = markY - 6;
              g.drawRect(markX + 3, top + 0, 1, 6);
              g.drawRect(markX + 2, top + 2, 3, 4);
              g.drawRect(markX + 1, top + 3, 5, 2);
              g.drawRect(markX + 0, top + 5, 7, 1);
            }
            else if (this.adjustMode == 0)  // before adjusted
            {
              markX -= 3;
              int top = markY - 7;
              g.drawRect(markX + 0, top + 3, 6, 1);
              g.drawRect(markX + 2, top + 2, 4, 3);
              g.drawRect(markX + 4, top + 1, 2, 5);
              g.drawRect(markX + 5, top + 0, 1, 7);
            }
            else // after adjusted
            {
              markX -= 3;
              int top = markY - 7;
              g.drawRect(markX + 0, top + 3, 6, 1);
              g.drawRect(markX + 0, top + 2, 4, 3);
              g.drawRect(markX + 0, top + 1, 2, 5);
              g.drawRect(markX + 0, top + 0, 1, 7);
            }
          }
        }
      }
    }
  }

  /**
   * 주가 차트 위에 이동평균선(MA)을 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawPriceMa(Graphics g)
  {
    int j;
    g.setClip(this.x + this.axisWidth, this.y + this.topY, this.chartWidth, this.subHeight);
    for (int i = 0; i < this.maColors.length; i++)
    {
      // An average longer than the data has no values and is skipped.
      if (this.klines.length < this.maPeriods[i])
      {
        continue;
      }
      g.setColor(this.maColors[i]);
      // Starts at the first visible bar or the first bar with a value, whichever comes later.
      int m = Math.max(this.startIndex, this.maPeriods[i] - 1);
      int x1 = this.x + this.axisWidth + (m - this.startIndex) * this.barStep + this.barOffset;
      int y1 = this.y + toScreenY(this.maValues[m][i] - this.minValue, this.maxValue - this.minValue);
      for (j = m; j < this.klines.length; j++)
      {
        int x3 = this.x + this.axisWidth + (j - this.startIndex) * this.barStep + this.barOffset;
        int y3 = this.y + toScreenY(this.maValues[j][i] - this.minValue, this.maxValue - this.minValue);
        // Zero entries draw no segment but still move the pen, so the line resumes at the next
        // value.
        if (this.maValues[j][i] > 0)
        {
          g.drawLine(x1, y1, x3, y3);
        }
        x1 = x3;
        y1 = y3;
      }
    }
  }

  /**
   * 거래량 차트 위에 거래량 이동평균선을 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawAmountMa(Graphics g)
  {
    int j;
    // Same walk as drawPriceMa, but in the lower panel and scaled by amountToY against the visible
    // maximum volume.
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    for (int i = 0; i < this.maColors.length; i++)
    {
      if (this.klines.length < this.maPeriods[i])
      {
        continue;
      }
      g.setColor(this.maColors[i]);
      int m = Math.max(this.startIndex, this.maPeriods[i] - 1);
      int x1 = this.x + this.axisWidth + (m - this.startIndex) * this.barStep + this.barOffset;
      int y1 = this.y + amountToY(this.maAmounts[m][i], this.maxVolume);
      for (j = m; j < this.klines.length; j++)
      {
        int x3 = this.x + this.axisWidth + (j - this.startIndex) * this.barStep + this.barOffset;
        int y3 = this.y + amountToY(this.maAmounts[j][i], this.maxVolume);
        if (this.maAmounts[j][i] > 0)
        {
          g.drawLine(x1, y1, x3, y3);
        }
        x1 = x3;
        y1 = y3;
      }
    }
  }

  /**
   * MACD 지표를 하단 차트 영역에 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawMacd(Graphics g)
  {
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    // Range scan over the visible rows except the last, using half the stored bar so all three
    // series share one scale.
    this.macdMax = 0;
    this.macdMin = 0;
    int m;
    for (int i = this.startIndex; i < this.macdValues.length - 1; i++)
    {
      m = Math.max(Math.max(this.macdValues[i][2], this.macdValues[i][3]), this.macdValues[i][4] / 2);
      this.macdMax = Math.max(m, this.macdMax);
      m = Math.min(Math.min(this.macdValues[i][2], this.macdValues[i][3]), this.macdValues[i][4] / 2);
      this.macdMin = Math.min(m, this.macdMin);
    }
    int headHeight = Math.abs(this.macdMax) + Math.abs(this.macdMin);
    if (headHeight == 0)
    {
      headHeight = 1;
    }
    // bysx is the zero line's offset from the panel top: lowerHeight 80, max 300 and min -100 give
    // 80 - 80 * 100 / 400 = 60, so 300 maps to the top and -100 to the bottom.
    int bysx = this.macdMin < 0 ? this.lowerHeight - this.lowerHeight * Math.abs(this.macdMin) / headHeight : 0;
    for (int i = this.startIndex; i < this.macdValues.length - 1; i++)
    {
      int x1 = this.x + this.axisWidth + (i - this.startIndex) * this.barStep + this.barOffset;
      int x2 = this.x + this.axisWidth + (i + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(16777215);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.macdValues[i][2] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.macdValues[i + 1][2] / headHeight);
      g.setColor(16776960);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.macdValues[i][3] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.macdValues[i + 1][3] / headHeight);
      int zeroY = this.y + this.lowerTop + bysx;
      if (this.macdValues[i][4] > 0)
      {
        g.setColor(16732754);
      }
      else
      {
        g.setColor(5439487);
      }
      // Bars go up or down from the zero line, colored by sign.
      g.drawLine(x1, zeroY, x1, zeroY - this.lowerHeight * this.macdValues[i][4] / headHeight);
    }
    // The loop stops one row early so it can draw segments to i + 1, so the last bar is drawn
    // here.
    try
    {
      int x1 = this.x + this.axisWidth + (this.macdValues.length - 1 - this.startIndex) * this.barStep + this.barOffset;
      int zeroY = this.y + this.lowerTop + bysx;
      if (this.macdValues[this.macdValues.length - 1][4] > 0)
      {
        g.setColor(16732754);
      }
      else
      {
        g.setColor(5439487);
      }
      g.drawLine(x1, zeroY, x1, zeroY - this.lowerHeight * this.macdValues[this.macdValues.length - 1][4] / headHeight);
    }
    catch (Exception localException) {}
    // Clears the label strip left of the plot and writes max, min and midpoint divided by ten to
    // undo the times-ten scale.
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(16776960);
    int i = this.y + this.lowerTop + 2;
    Log.drawString(g, Log.formatPrice(this.macdMax / 10, 2), this.x + this.axisWidth - 3, i, 16 | 8);
    i = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(this.macdMin / 10, 2), this.x + this.axisWidth - 3, i, 32 | 8);
    i = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice((this.macdMax + this.macdMin) / 2 / 10, 2), this.x + this.axisWidth - 3, i, 2 | 8);
    // With a selection, the name row under the panel is cleared and replaced by that bar's DIFF
    // and DEA.
    if (this.selectedIndex != -1)
    {
      int i1 = this.selectedIndex + this.startIndex;
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth;
      g.setClip(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(16776960);
      g.drawString("DIFF: ", tx, ty, 16 | 4);
      tx += AppState.font.stringWidth("DIFF: ");
      Log.drawString(g, Log.formatPrice(this.macdValues[i1][2] / 10, 2), tx, ty + AppState.fontHeight / 2, 2 | 4);
      tx += Log.charWidth * 10;
      g.drawString("DEA: ", tx, ty, 16 | 4);
      tx += AppState.font.stringWidth("DEA: ");
      Log.drawString(g, Log.formatPrice(this.macdValues[i1][3] / 10, 2), tx, ty + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * 스토캐스틱 오실레이터(KDJ) 지표를 하단 차트 영역에 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawKdj(Graphics g)
  {
    int x1;
    int x2;
    int y1;
    int y2;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    for (int i = this.startIndex; i < this.kdjValues.length - 1; i++)
    {
      x1 = this.x + this.axisWidth + (i - this.startIndex) * this.barStep + this.barOffset;
      x2 = this.x + this.axisWidth + (i + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(0xffffff);
      // Fixed 0..1000 scale: a value of 500 maps to the middle of the panel.
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i][0] / 1000, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i + 1][0] / 1000);
      g.setColor(0xffff00);
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i][1] / 1000, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i + 1][1] / 1000);
      g.setColor(16711935);
      y1 = this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i][2] / 1000;
      // Only J is clamped to the panel edges when it leaves 0..1000; K and D are not clamped and
      // rely on the clip.
      if (this.kdjValues[i][2] > 1000)
      {
        y1 = this.y + this.lowerTop + 1;
      }
      else if (this.kdjValues[i][2] < 0)
      {
        y1 = this.y + this.lowerTop + this.lowerHeight - 1;
      }
      y2 = this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.kdjValues[i + 1][2] / 1000;
      if (this.kdjValues[i + 1][2] > 1000)
      {
        y2 = this.y + this.lowerTop + 1;
      }
      else if (this.kdjValues[i + 1][2] < 0)
      {
        y2 = this.y + this.lowerTop + this.lowerHeight - 1;
      }
      g.drawLine(x1, y1, x2, y2);
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    x1 = this.y + this.lowerTop + 2;
    // Fixed labels 1000, 500 and 0, each passed with one decimal place.
    Log.drawString(g, Log.formatPrice(1000, 1), this.x + this.axisWidth - 3, x1, 16 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(0, 1), this.x + this.axisWidth - 3, x1, 32 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice(500, 1), this.x + this.axisWidth - 3, x1, 2 | 8);
    if (this.selectedIndex != -1)
    {
      int i = this.selectedIndex + this.startIndex;
      y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      x1 = this.x + this.axisWidth;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("K: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("K: ");
      Log.drawString(g, Log.formatPrice(this.kdjValues[i][0], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 7;
      g.drawString("D: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("D: ");
      Log.drawString(g, Log.formatPrice(this.kdjValues[i][1], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 7;
      g.drawString("J: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("J: ");
      Log.drawString(g, Log.formatPrice(this.kdjValues[i][2], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * 상대강도지수(RSI) 지표를 하단 차트 영역에 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawRsi(Graphics g)
  {
    int x1;
    int x2;
    int y1;
    int y2;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    // Same fixed 0..1000 mapping and J-style clamping of the third series as drawKdj.
    for (int i = this.startIndex; i < this.rsiValues.length - 1; i++)
    {
      x1 = this.x + this.axisWidth + (i - this.startIndex) * this.barStep + this.barOffset;
      x2 = this.x + this.axisWidth + (i + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(0xffffff);
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i][0] / 1000, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i + 1][0] / 1000);
      g.setColor(0xffff00);
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i][1] / 1000, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i + 1][1] / 1000);
      g.setColor(16711935);
      y1 = this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i][2] / 1000;
      if (this.rsiValues[i][2] > 1000)
      {
        y1 = this.y + this.lowerTop + 1;
      }
      else if (this.rsiValues[i][2] < 0)
      {
        y1 = this.y + this.lowerTop + this.lowerHeight - 1;
      }
      y2 = this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * this.rsiValues[i + 1][2] / 1000;
      if (this.rsiValues[i + 1][2] > 1000)
      {
        y2 = this.y + this.lowerTop + 1;
      }
      else if (this.rsiValues[i + 1][2] < 0)
      {
        y2 = this.y + this.lowerTop + this.lowerHeight - 1;
      }
      g.drawLine(x1, y1, x2, y2);
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    x1 = this.y + this.lowerTop + 2;
    Log.drawString(g, Log.formatPrice(1000, 1), this.x + this.axisWidth - 3, x1, 16 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(0, 1), this.x + this.axisWidth - 3, x1, 32 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice(500, 1), this.x + this.axisWidth - 3, x1, 2 | 8);
    if (this.selectedIndex != -1)
    {
      int i = this.selectedIndex + this.startIndex;
      y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      // The value row starts right-aligned: three label widths and 15 characters back from the
      // control width.
      x1 = this.width - AppState.font.stringWidth("RSI1: ") * 3 - Log.charWidth * 15;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("RSI1: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("RSI1: ");
      Log.drawString(g, Log.formatPrice(this.rsiValues[i][0], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 5;
      g.drawString("RSI2: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("RSI2: ");
      Log.drawString(g, Log.formatPrice(this.rsiValues[i][1], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 5;
      g.drawString("RSI3: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("RSI3: ");
      Log.drawString(g, Log.formatPrice(this.rsiValues[i][2], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * 이격도(BIAS) 지표를 하단 차트 영역에 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawBias(Graphics g)
  {
    int x1;
    int x2;
    int y1;
    int js;
    int headHeight;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    this.biasMax = 0;
    this.biasMin = 0;
    // Range over the visible rows, anchored at zero, then the same zero-line mapping as drawMacd.
    for (int i = this.startIndex; i < this.biasValues.length - 1; i++)
    {
      this.biasMax = Math.max(Math.max(js = Math.max(this.biasValues[i][0], this.biasValues[i][1]), this.biasValues[i][2]), this.biasMax);
      this.biasMin = Math.min(Math.min(js = Math.min(this.biasValues[i][0], this.biasValues[i][1]), this.biasValues[i][2]), this.biasMin);
    }
    headHeight = Math.abs(this.biasMax) + Math.abs(this.biasMin);
    if (headHeight == 0)
    {
      headHeight = 1;
    }
    int bysx = this.biasMin < 0 ? this.lowerHeight - this.lowerHeight * Math.abs(this.biasMin) / headHeight : 0;
    for (int i = this.startIndex; i < this.biasValues.length - 1; i++)
    {
      x1 = this.x + this.axisWidth + (i - this.startIndex) * this.barStep + this.barOffset;
      x2 = this.x + this.axisWidth + (i + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(0xffffff);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i][0] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i + 1][0] / headHeight);
      g.setColor(0xffff00);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i][1] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i + 1][1] / headHeight);
      g.setColor(16711935);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i][2] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.biasValues[i + 1][2] / headHeight);
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    x1 = this.y + this.lowerTop + 2;
    // Labels show max, min and midpoint with one decimal place.
    Log.drawString(g, Log.formatPrice(this.biasMax, 1), this.x + this.axisWidth - 3, x1, 16 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(this.biasMin, 1), this.x + this.axisWidth - 3, x1, 32 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice((this.biasMax + this.biasMin) / 2, 1), this.x + this.axisWidth - 3, x1, 2 | 8);
    if (this.selectedIndex != -1)
    {
      int i = this.selectedIndex + this.startIndex;
      y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      x1 = this.width - AppState.font.stringWidth("BIAS1: ") * 3 - Log.charWidth * 15;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("BIAS1: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("BIAS1: ");
      Log.drawString(g, Log.formatPrice(this.biasValues[i][0], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 5;
      g.drawString("BIAS2: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("BIAS2: ");
      Log.drawString(g, Log.formatPrice(this.biasValues[i][1], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 5;
      g.drawString("BIAS3: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("BIAS3: ");
      Log.drawString(g, Log.formatPrice(this.biasValues[i][2], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * CCI(Commodity Channel Index) 지표를 하단 차트 영역에 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawCci(Graphics g)
  {
    int x1;
    int x2;
    int y1;
    int headHeight;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    this.cciMax = 0;
    this.cciMin = 0;
    // Single-series form of the zero-anchored mapping used by drawBias.
    for (int i = this.startIndex; i < this.cciValues.length - 1; i++)
    {
      this.cciMax = Math.max(this.cciValues[i], this.cciMax);
      this.cciMin = Math.min(this.cciValues[i], this.cciMin);
    }
    headHeight = Math.abs(this.cciMax) + Math.abs(this.cciMin);
    if (headHeight == 0)
    {
      headHeight = 1;
    }
    int bysx = this.cciMin < 0 ? this.lowerHeight - this.lowerHeight * Math.abs(this.cciMin) / headHeight : 0;
    for (int i = this.startIndex; i < this.cciValues.length - 1; i++)
    {
      x1 = this.x + this.axisWidth + (i - this.startIndex) * this.barStep + this.barOffset;
      x2 = this.x + this.axisWidth + (i + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(0xffffff);
      g.drawLine(x1, this.y + this.lowerTop + bysx - this.lowerHeight * this.cciValues[i] / headHeight, x2, this.y + this.lowerTop + bysx - this.lowerHeight * this.cciValues[i + 1] / headHeight);
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    x1 = this.y + this.lowerTop + 2;
    Log.drawString(g, Log.formatPrice(this.cciMax, 1), this.x + this.axisWidth - 3, x1, 16 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(this.cciMin, 1), this.x + this.axisWidth - 3, x1, 32 | 8);
    x1 = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice((this.cciMax + this.cciMin) / 2, 1), this.x + this.axisWidth - 3, x1, 2 | 8);
    if (this.selectedIndex != -1)
    {
      int i = this.selectedIndex + this.startIndex;
      y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      x1 = this.x + this.axisWidth;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("CCI: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("CCI: ");
      Log.drawString(g, Log.formatPrice(this.cciValues[i], 1), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * DDX 지표를 하단 차트 영역에 막대로 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawDdx(Graphics g)
  {
    if (this.ddxValues == null)
    {
      return;
    }
    // Reset before rescanning so the scale follows the visible bars only.
    this.minDdx = 0;
    this.maxDdx = 0;
    for (int i = this.startIndex; i < this.ddxValues[0].length; i++)
    {
      this.maxDdx = Math.max(this.ddxValues[0][i], this.maxDdx);
      this.minDdx = Math.min(this.ddxValues[0][i], this.minDdx);
    }
    int left = this.x + this.axisWidth;
    int top = this.y + this.lowerTop + 2;
    int w = this.chartWidth;
    int h = this.lowerHeight - 2;
    int headHeight = this.maxDdx + Math.abs(this.minDdx);
    if (headHeight == 0)
    {
      headHeight = 1;
    }
    int bysx;
    // Zero line offset h * max / (max + |min|), at least 12 pixels: h 78, max 300 and min -100
    // give 58.
    if ((bysx = h * this.maxDdx / headHeight) < 12)
    {
      bysx = 12;
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(16711680);
    Log.drawString(g, "0.00", this.x + this.axisWidth - 3, top + bysx, 16 | 8);
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    g.setColor(0);
    // The plot area is cleared first, so the guides under it disappear behind the bars.
    g.fillRect(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    if (this.ddxValues != null && this.ddxValues.length != 0)
    {
      for (int i = this.startIndex; i < this.ddxValues[0].length; i++)
      {
        int bsx = (i - this.startIndex) * this.barStep;
        // Bar length is scaled by the largest positive value, or by the whole range when there is
        // none, with a minimum of 1 pixel.
        int bsy = Math.abs(this.ddxValues[0][i]) * bysx / (this.maxDdx != 0 ? this.maxDdx : headHeight);
        bsy = bsy > 0 ? bsy : 1;
        // Positive bars rise from the zero line and negative ones hang below it.
        if (this.ddxValues[0][i] >= 0)
        {
          g.setColor(16711680);
          g.drawRect(left + bsx, top + bysx - bsy, this.barStep - 2, bsy);
          g.fillRect(left + bsx, top + bysx - bsy, this.barStep - 2, bsy);
        }
        else
        {
          g.setColor(5439487);
          g.drawRect(left + bsx, top + bysx, this.barStep - 2, bsy);
          g.fillRect(left + bsx, top + bysx, this.barStep - 2, bsy);
        }
      }
      int idx;
      // Shows the selected bar's value, or the last bar's; an index outside the series ends
      // quietly in the catch.
      if (this.selectedIndex < 0)
      {
        idx = this.klines.length - 1;
      }
      else
      {
        idx = this.selectedIndex + this.startIndex;
      }
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth + this.chartWidth / 2 - 10;
      g.setClip(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(16777215);
      g.drawString("DDX:", tx, ty, 16 | 8);
      tx += AppState.font.stringWidth("DDDX: ");
      try
      {
        Log.drawString(g, Log.formatPrice(this.ddxValues[0][idx], 3), tx, ty + AppState.fontHeight / 2, 2 | 8);
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
  }

  /**
   * DDY 지표를 하단 차트 영역에 막대로 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawDdy(Graphics g)
  {
    if (this.ddyValues == null)
    {
      return;
    }
    // Same scaling and layout as drawDdx, using ddyValues and its extremes.
    this.minDdy = 0;
    this.maxDdy = 0;
    for (int i = this.startIndex; i < this.ddyValues[0].length; i++)
    {
      this.maxDdy = Math.max(this.ddyValues[0][i], this.maxDdy);
      this.minDdy = Math.min(this.ddyValues[0][i], this.minDdy);
    }
    int left = this.x + this.axisWidth;
    int top = this.y + this.lowerTop + 2;
    int w = this.chartWidth;
    int h = this.lowerHeight - 2;
    int headHeight = this.maxDdy + Math.abs(this.minDdy);
    if (headHeight == 0)
    {
      headHeight = 1;
    }
    int bysx;
    if ((bysx = h * this.maxDdy / headHeight) < 12)
    {
      bysx = 12;
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(16711680);
    Log.drawString(g, "0.00", this.x + this.axisWidth - 3, top + bysx, 16 | 8);
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    if (this.ddyValues != null && this.ddyValues.length != 0)
    {
      for (int i = this.startIndex; i < this.ddyValues[0].length; i++)
      {
        int bsx = (i - this.startIndex) * this.barStep;
        int bsy = Math.abs(this.ddyValues[0][i]) * bysx / (this.maxDdy != 0 ? this.maxDdy : headHeight);
        bsy = bsy > 0 ? bsy : 1;
        if (this.ddyValues[0][i] >= 0)
        {
          g.setColor(16711680);
          g.drawRect(left + bsx, top + bysx - bsy, this.barStep - 2, bsy);
          g.fillRect(left + bsx, top + bysx - bsy, this.barStep - 2, bsy);
        }
        else
        {
          g.setColor(5439487);
          g.drawRect(left + bsx, top + bysx, this.barStep - 2, bsy);
          g.fillRect(left + bsx, top + bysx, this.barStep - 2, bsy);
        }
      }
      int idx;
      if (this.selectedIndex < 0)
      {
        idx = this.klines.length - 1;
      }
      else
      {
        idx = this.selectedIndex + this.startIndex;
      }
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth + this.chartWidth / 2 - 10;
      g.setClip(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(16777215);
      g.drawString("DDY:", tx, ty, 16 | 8);
      tx += AppState.font.stringWidth("DDDY: ");
      try
      {
        Log.drawString(g, Log.formatPrice(this.ddyValues[0][idx], 3), tx, ty + AppState.fontHeight / 2, 2 | 8);
        return;
      }
      catch (Exception e)
      {
        return;
      }
    }
  }

  /**
   * DDZ 지표를 하단 차트 영역에 선으로 그립니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawDdz(Graphics g)
  {
    int x1;
    int y1;
    int x2;
    int y2;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    int left = this.x + this.axisWidth;
    int top = this.y + this.lowerTop + 2;
    int w = this.chartWidth;
    int h = this.lowerHeight - 2;
    // Both extremes at zero would divide by zero, so max becomes 1.
    if (this.maxDdz == 0 && this.minDdz == 0)
    {
      this.maxDdz = 1;
    }
    // Splits h at the zero line: h 78, max 30 and min -10 give bysx 58 with 20 pixels below; 15
    // maps to 58 - 29 = 29 and -5 to 5 * 20 / 10 + 58 = 68.
    int bysx = this.maxDdz * h / (this.maxDdz + Math.abs(this.minDdz));
    int zeroLine = h - bysx;
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(16711680);
    Log.drawString(g, "0.00", this.x + this.axisWidth - 3, top + bysx, 16 | 8);
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    g.setColor(12582912);
    g.drawLine(left, top + bysx, left + w, top + bysx);
    if (this.ddzValues != null && this.ddzValues.length != 0)
    {
      for (int i = this.startIndex; i < this.ddzValues[0].length - 1; i++)
      {
        // Points sit at the slot's left edge, not at the bar center used by the other line
        // drawers.
        x1 = left + (i - this.startIndex) * this.barStep;
        if (this.ddzValues[0][i] > 0)
        {
          y1 = bysx - this.ddzValues[0][i] * bysx / this.maxDdz;
        }
        else
        {
          y1 = this.minDdz == 0 ? bysx : Math.abs(this.ddzValues[0][i]) * zeroLine / Math.abs(this.minDdz) + bysx;
        }
        y1 = top + y1;
        x2 = left + (i + 1 - this.startIndex) * this.barStep;
        if (this.ddzValues[0][i + 1] > 0)
        {
          y2 = bysx - this.ddzValues[0][i + 1] * bysx / this.maxDdz;
        }
        else
        {
          y2 = this.minDdz == 0 ? bysx : Math.abs(this.ddzValues[0][i + 1]) * zeroLine / Math.abs(this.minDdz) + bysx;
        }
        y2 = top + y2;
        g.setColor(0xffffff);
        g.drawLine(x1, y1, x2, y2);
      }
      int idx;
      if (this.selectedIndex < 0)
      {
        idx = this.klines.length - 1;
      }
      else
      {
        idx = this.selectedIndex + this.startIndex;
      }
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth + this.chartWidth / 2 - 10;
      g.setClip(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(16777215);
      g.drawString("DDZ: ", tx, ty, 16 | 8);
      tx += AppState.font.stringWidth("DDZ:D");
      try
      {
        Log.drawString(g, Log.formatPrice(this.ddzValues[0][idx], 3), tx, ty + AppState.fontHeight / 2, 2 | 8);
        return;
      }
      catch (Exception ex)
      {
        return;
      }
    }
  }

  /**
   * Draws the series as a line scaled to its visible range, with a short tick at each point. The
   * axis labels use supMax and supMin before they are replaced by the visible extremes, so the
   * first draw shows the load-time values and later draws the previous frame's. Ticks are half the
   * step code long, upward for codes of 0 or more: 8 gives 4 pixels up, -6 gives 3 pixels down.
   */
  private void drawSupl(Graphics g)
  {
    int left = this.x + this.axisWidth + this.barStep / 2;
    int bottom = this.y + this.lowerTop + this.lowerHeight;
    int w = this.chartWidth;
    int h = this.lowerHeight - 2;
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    if (this.supValues != null && this.supValues.length != 0)
    {
      g.setColor(16711680);
      Log.drawString(g, Log.formatPrice(this.supMax, 2), this.x + this.axisWidth - 3, bottom - h + 2, 16 | 8);
      Log.drawString(g, Log.formatPrice(this.supMin, 2), this.x + this.axisWidth - 3, bottom - 4, 32 | 8);
      g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
      this.supMax = this.supMin = this.supValues[this.startIndex][0];
      for (int i = this.startIndex; i < this.supValues.length; i++)
      {
        this.supMax = Math.max(this.supValues[i][0], this.supMax);
        this.supMin = Math.min(this.supValues[i][0], this.supMin);
      }
      int dis = this.supMax - this.supMin;
      if (dis == 0)
      {
        dis = 1;
      }
      for (int i = this.startIndex; i < this.supValues.length - 1; i++)
      {
        int x1 = left + (i - this.startIndex) * this.barStep;
        int y1 = bottom - (this.supValues[i][0] - this.supMin) * h / dis;
        int x2 = left + (i + 1 - this.startIndex) * this.barStep;
        int y2 = bottom - (this.supValues[i + 1][0] - this.supMin) * h / dis;
        g.setColor(245, 147, 0);
        g.drawLine(x1, y1, x2, y2);
        if (this.supValues[i + 1][1] >= 0)
        {
          g.setColor(255, 0, 0);
        }
        else
        {
          g.setColor(0, 255, 255);
        }
        g.drawLine(x2, y2, x2, y2 - this.supValues[i + 1][1] / 2);
      }
      int idx;
      if (this.selectedIndex < 0)
      {
        idx = this.klines.length - 1;
      }
      else
      {
        idx = this.selectedIndex + this.startIndex;
      }
      int ty = this.y + this.lowerTop + this.lowerHeight + 2;
      int tx = this.x + this.axisWidth + this.chartWidth / 2 - 10;
      g.setClip(this.x, ty, this.width, AppState.fontHeight);
      g.setColor(16777215);
      g.drawString("SUPL: ", tx, ty, 16 | 8);
      tx += AppState.font.stringWidth("SUPL:");
      try
      {
        Log.drawString(g, Log.formatPrice(this.supValues[idx][0], 2), tx, ty + AppState.fontHeight / 2, 2 | 8);
        return;
      }
      catch (Exception ex)
      {
        return;
      }
    }
  }

  /**
   * 주가 차트 위에 M/U/L 밴드를 그리고, 선택된 K선의 값을 표시합니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawDma(Graphics g)
  {
    int[] colors = {0xffffff, 0xffff00, 0xff00ff};
    int x1 = 0;
    int x2 = 0;
    int y1 = 0;
    int y2 = 0;
    int i;
    int m;
    g.setClip(this.x + this.axisWidth, this.y + this.topY, this.chartWidth, this.subHeight);
    for (i = 0; i < colors.length; i++)
    {
      // With fewer than 26 bars there are no band values, so nothing is drawn.
      if (this.klines.length < 26)
      {
        continue;
      }
      g.setColor(colors[i]);
      x1 = this.x + this.axisWidth + ((m = Math.max(this.startIndex, 26)) - this.startIndex) * this.barStep + this.barOffset;
      // Band values are times ten, so the price range is scaled by ten to match.
      y1 = this.y + toScreenY(this.dmaValues[m][i] - this.minValue * 10, this.maxValue * 10 - this.minValue * 10);
      for (int j = m; j < this.klines.length; j++)
      {
        x2 = this.x + this.axisWidth + (j - this.startIndex) * this.barStep + this.barOffset;
        y2 = this.y + toScreenY(this.dmaValues[j][i] - this.minValue * 10, this.maxValue * 10 - this.minValue * 10);
        if (this.dmaValues[j][i] > 0)
        {
          g.drawLine(x1, y1, x2, y2);
        }
        x1 = x2;
        y1 = y2;
      }
    }
    // With a selection, the strip under the lower panel is replaced by the selected bar's M, U and
    // L values; AppState.running sets the gap between them to 7 or 8 characters.
    if (this.selectedIndex != -1 && this.dmaValues != null)
    {
      g.setClip(this.x, this.y + this.lowerTop + this.lowerHeight + 2, this.width, this.height - (this.lowerTop + this.lowerHeight));
      g.setColor(0);
      g.fillRect(this.x, this.y + this.lowerTop + this.lowerHeight + 2, this.width, this.height - (this.lowerTop + this.lowerHeight));
      String[] indexs = {"M:", "U:", "L:"};
      x1 = this.x + 5;
      y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      for (i = 0; i < 3; i++)
      {
        g.setColor(colors[i]);
        g.drawString(indexs[i], x1, y1 + 1, 16 | 4);
        x1 += AppState.font.stringWidth(indexs[i]);
        Log.drawString(g, Log.formatPrice(this.dmaValues[this.selectedIndex + this.startIndex][i], 3), x1, y1 + (AppState.fontHeight - Log.charHeight) / 2, 16 | 4);
        x1 += AppState.running ? Log.charWidth * 7 : Log.charWidth << 3;
      }
    }
  }

  /**
   * Scales both series to the visible range, starting the maximum at 0 and the minimum at
   * Integer.MAX_VALUE, draws them as lines, labels max, min and midpoint with two decimal places,
   * and with a selection shows both values of that bar. Returns at once when setIndicator(11) has
   * produced no values.
   */
  private void drawWr(Graphics g)
  {
    if (this.wrValues == null)
    {
      return;
    }
    int i;
    int m;
    int n;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    i = 0;
    m = Integer.MAX_VALUE;
    for (n = this.startIndex; n < this.wrValues.length - 1; n++)
    {
      if (i < this.wrValues[n][0])
      {
        i = this.wrValues[n][0];
      }
      if (i < this.wrValues[n][1])
      {
        i = this.wrValues[n][1];
      }
      if (m > this.wrValues[n][0])
      {
        m = this.wrValues[n][0];
      }
      if (m > this.wrValues[n][1])
      {
        m = this.wrValues[n][1];
      }
    }
    int dis = i - m;
    if (dis == 0)
    {
      dis = 1;
    }
    for (n = this.startIndex; n < this.wrValues.length - 1; n++)
    {
      int x1 = this.x + this.axisWidth + (n - this.startIndex) * this.barStep + this.barOffset;
      int x2 = this.x + this.axisWidth + (n + 1 - this.startIndex) * this.barStep + this.barOffset;
      g.setColor(0xffffff);
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.wrValues[n][0] - m) / dis, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.wrValues[n + 1][0] - m) / dis);
      g.setColor(0xffff00);
      g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.wrValues[n][1] - m) / dis, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.wrValues[n + 1][1] - m) / dis);
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    n = this.y + this.lowerTop + 2;
    Log.drawString(g, Log.formatPrice(i, 2), this.x + this.axisWidth - 3, n, 16 | 8);
    n = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(m, 2), this.x + this.axisWidth - 3, n, 32 | 8);
    n = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice((i + m) / 2, 2), this.x + this.axisWidth - 3, n, 2 | 8);
    if (this.selectedIndex != -1)
    {
      n = this.selectedIndex + this.startIndex;
      int y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      int x1 = this.x + this.axisWidth;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("WR1: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("WR1: ");
      Log.drawString(g, Log.formatPrice(this.wrValues[n][0], 2), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 7;
      g.drawString("WR2: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("WR2: ");
      Log.drawString(g, Log.formatPrice(this.wrValues[n][1], 2), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * Works like drawWr on amaValues, except segments start at index 50 for the difference line and
   * 60 for its average, where those values begin; earlier zero rows still enter the range scan
   * when visible.
   */
  private void drawAma(Graphics g)
  {
    if (this.amaValues == null)
    {
      return;
    }
    int i;
    int m;
    int n;
    g.setClip(this.x + this.axisWidth, this.y + this.lowerTop, this.chartWidth, this.lowerHeight);
    i = 0;
    m = Integer.MAX_VALUE;
    for (n = this.startIndex; n < this.amaValues.length - 1; n++)
    {
      if (i < this.amaValues[n][0])
      {
        i = this.amaValues[n][0];
      }
      if (i < this.amaValues[n][1])
      {
        i = this.amaValues[n][1];
      }
      if (m > this.amaValues[n][0])
      {
        m = this.amaValues[n][0];
      }
      if (m > this.amaValues[n][1])
      {
        m = this.amaValues[n][1];
      }
    }
    int dis = i - m;
    if (dis == 0)
    {
      dis = 1;
    }
    for (n = this.startIndex; n < this.amaValues.length - 1; n++)
    {
      int x1 = this.x + this.axisWidth + (n - this.startIndex) * this.barStep + this.barOffset;
      int x2 = this.x + this.axisWidth + (n + 1 - this.startIndex) * this.barStep + this.barOffset;
      if (n >= 50)
      {
        g.setColor(0xffffff);
        g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.amaValues[n][0] - m) / dis, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.amaValues[n + 1][0] - m) / dis);
        if (n >= 60)
        {
          g.setColor(0xffff00);
          g.drawLine(x1, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.amaValues[n][1] - m) / dis, x2, this.y + this.lowerTop + this.lowerHeight - this.lowerHeight * (this.amaValues[n + 1][1] - m) / dis);
        }
      }
    }
    g.setClip(this.x, this.y + this.lowerTop, this.width - this.chartWidth - 2, this.lowerHeight);
    g.setColor(0);
    g.fillRect(this.x + 1, this.y + this.lowerTop, this.width - this.chartWidth - 4, this.lowerHeight);
    g.setColor(255, 255, 82);
    n = this.y + this.lowerTop + 2;
    Log.drawString(g, Log.formatPrice(i, 2), this.x + this.axisWidth - 3, n, 16 | 8);
    n = this.y + this.lowerTop + this.lowerHeight - 2;
    Log.drawString(g, Log.formatPrice(m, 2), this.x + this.axisWidth - 3, n, 32 | 8);
    n = this.y + this.lowerTop + this.lowerHeight / 2 - 2;
    Log.drawString(g, Log.formatPrice((i + m) / 2, 2), this.x + this.axisWidth - 3, n, 2 | 8);
    if (this.selectedIndex != -1)
    {
      n = this.selectedIndex + this.startIndex;
      int y1 = this.y + this.lowerTop + this.lowerHeight + 2;
      int x1 = this.x + this.axisWidth;
      g.setClip(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(0);
      g.fillRect(this.x, y1, this.width, AppState.fontHeight);
      g.setColor(204, 204, 65);
      g.drawString("DDD: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("DDD: ");
      Log.drawString(g, Log.formatPrice(this.amaValues[n][0], 2), x1, y1 + AppState.fontHeight / 2, 2 | 4);
      x1 += Log.charWidth * 7;
      g.drawString("AMA: ", x1, y1, 16 | 4);
      x1 += AppState.font.stringWidth("AMA: ");
      Log.drawString(g, Log.formatPrice(this.amaValues[n][1], 2), x1, y1 + AppState.fontHeight / 2, 2 | 4);
    }
  }

  /**
   * 선택한 K선의 상세 정보(시, 고, 저, 종가 등)를
   * 차트 위에 상자 형태로 표시합니다.
   * @param g 그래픽 컨텍스트
   */
  private void drawInfoBox(Graphics g)
  {
    int j;
    int i1;
    String[] Text = new String[this.indexTitles.length];
    int[] color = new int[this.indexTitles.length];
    // Draws only while a bar is selected.
    if (this.selectedIndex != -1)
    {
      // Clamps the selection to the last bar.
      if ((i1 = this.selectedIndex + this.startIndex) > this.maValues.length - 1)
      {
        i1 = this.maValues.length - 1;
      }
      Text[0] = String.valueOf(this.klines[i1][0]);
      // Drops the first two digits of the raw date, or uses the stored HH:MM label in dateMode.
      Text[0] = Text[0].substring(2, Text[0].length());
      if (this.dateMode)
      {
        Text[0] = this.labels[i1];
      }
      Text[1] = Log.formatPrice(this.klines[i1][1], this.decimals);
      Text[2] = Log.formatPrice(this.klines[i1][2], this.decimals);
      Text[3] = Log.formatPrice(this.klines[i1][3], this.decimals);
      Text[4] = Log.formatPrice(this.klines[i1][4], this.decimals);
      Text[5] = String.valueOf(this.amounts[i1]);
      color[0] = 0xffffff;
      // Price colors compare with the previous close, or with the open for the first bar, via
      // colorOf.
      color[1] = colorOf(i1, 1);
      color[2] = colorOf(i1, 2);
      color[3] = colorOf(i1, 3);
      color[4] = colorOf(i1, 4);
      color[5] = 0xffff00;
      // Type-0 rows: column 6 with six zeros appended ("-" when zero), the change from the
      // previous close, and the amount against prevClose.
      if (this.dataType == 0)
      {
        if (this.klines[i1][6] == 0)
        {
          Text[6] = "-";
        }
        else
        {
          Text[6] = String.valueOf(this.klines[i1][6]) + "000000";
        }
        color[6] = 65535;
        if (i1 > 0)
        {
          if (this.klines[i1][4] - this.klines[i1 - 1][4] == 0)
          {
            Text[7] = "0.00%";
          }
          else
          {
            Text[7] = Log.formatPercent(this.klines[i1][4], this.klines[i1 - 1][4]);
          }
          color[7] = Log.compareColor(this.klines[i1][4], this.klines[i1 - 1][4]);
        }
        else
        {
          Text[7] = "";
          color[7] = 0;
        }

        if (this.prevClose != 0)
        {
          // Passes amount plus prevClose against prevClose, the same argument shape as the
          // close-versus-previous-close row, so this row shows the amount relative to prevClose.
          Text[8] = Log.formatPercent((int)this.amounts[i1] + this.prevClose, this.prevClose);
          color[8] = 0xffffff;
        }
        else
        {
          Text[8] = "-";
          color[8] = 0xffffff;
        }
      }
      else
      {
        // Type-1 rows: change in close, column 7, its change, and the change in amount; the first
        // bar shows zeros because it has no predecessor.
        if (i1 > 0)
        {
          Text[6] = Log.formatPrice(this.klines[i1][4] - this.klines[i1 - 1][4], this.decimals);
          color[6] = Log.compareColor(this.klines[i1][4], this.klines[i1 - 1][4]);
          Text[7] = String.valueOf(this.klines[i1][7]);
          color[7] = 0xffff00;
          Text[8] = String.valueOf(this.klines[i1][7] - this.klines[i1 - 1][7]);
          color[8] = Log.signColor(this.klines[i1][7] - this.klines[i1 - 1][7]);
          Text[9] = String.valueOf(this.amounts[i1] - this.amounts[i1 - 1]);
          color[9] = Log.signColor((int)(this.amounts[i1] - this.amounts[i1 - 1]));
        }
        else
        {
          Text[6] = "0";
          color[6] = 0xffffff;
          Text[7] = String.valueOf(this.klines[i1][7]);
          color[7] = 0xffff00;
          Text[8] = "0";
          color[8] = 0xffffff;
          Text[9] = "0";
          color[9] = 0xffffff;
        }
      }

      int k = this.topY;
      // One font row per title plus 4 pixels.
      int h = (AppState.fontHeight * this.indexTitles.length) + 2 * 2;
      int width;
      // xx adds the box width to the selected bar's center; past the box width plus a third of
      // chartWidth the box goes to the left edge, otherwise to the right: with x 0, box width 63,
      // chartWidth 210, barStep 4 and offset 1, bar 40 gives 224 > 133 (left) and bar 10 gives 104
      // (right).
      int xx = (width = 2 + 1 + 10 * Log.charWidth) + this.x + this.selectedIndex * this.barStep + this.barOffset;

      // 선택 위치에 따라 상자를 왼쪽 또는 오른쪽에 둡니다.
      if (xx > width + (this.chartWidth / 3))
      {
        j = 0;
      }
      else
      {
        j = this.width - width;
      }
      // In signal mode the box is clipped to the price panel so it does not cover the signal text
      // below.
      if (this.indicator == 9)
      {
        g.setClip(this.x, this.y + this.topY, this.width, this.subHeight);
      }
      else
      {
        g.setClip(this.x + j, this.y + k - 1, width, this.height);
      }
      g.setColor(0x404040);
      g.fillRect(this.x + 1 + j, this.y + k, width - 2, h + 1);
      g.setColor(10526880);
      g.drawRect(this.x + j, this.y + k - 1, width - 1, h + 1);
      k += 2;
      for (int n = 0; n < this.indexTitles.length; n++)
      {
        // Rows 5 and 6 can hold long numbers: under 7 characters they are drawn as they are, 7 to
        // 9 are shortened with formatVolume(..., 5) beside label 13, and 10 or more beside label
        // 14.
        if (n == 5 || n == 6)
        {
          g.setColor(16777215);
          g.drawString(this.indexTitles[n], j + 2, this.y + k, 16 | 4);
          g.setColor(color[n]);
          if (Text[n].length() < 7)
          {
            Log.drawString(g, Text[n], j + width - 2, this.y + k + (AppState.fontHeight - Log.charHeight) / 2, 16 | 8);
          }
          else if (Text[n].length() < 10)
          {
            Log.drawLabel(g, j + width - 2 + 3 - AppState.pageRows, this.y + k + (AppState.fontHeight - Log.charHeight) / 2 - 2, 3, 13, 1);
            Log.drawString(g, formatVolume(Text[n], 5), j + width - 2 - AppState.pageRows + 3, this.y + k + (AppState.fontHeight - Log.charHeight) / 2, 16 | 8);
          }
          else
          {
            Log.drawLabel(g, j + width - 2 + 3 - AppState.pageRows, this.y + k + (AppState.fontHeight - Log.charHeight) / 2 - 2, 3, 14, 1);
            Log.drawString(g, formatVolume(Text[n], 5), j + width - 2 - AppState.pageRows + 3, this.y + k + (AppState.fontHeight - Log.charHeight) / 2, 16 | 8);
          }
          k += AppState.fontHeight;
        }
        else
        {
          g.setColor(0xffffff);
          g.drawString(this.indexTitles[n], j + 2, this.y + k, 16 | 4);
          g.setColor(color[n]);
          Log.drawString(g, Text[n], j + width - 2, this.y + k + (AppState.fontHeight - Log.charHeight) / 2, 16 | 8);
          k += AppState.fontHeight;
        }
        // Stops once rows pass the price panel in signal mode, or the control height otherwise.
        if ((indicator == 9 && k >= this.subHeight) || k > this.height)
        {
          return;
        }
      }
    }
  }

  /**
   * 긴 숫자 문자열을 만(4자리) 또는 억(8자리) 단위의 소수로 줄입니다.
   */
  private static String formatVolume(String n0, int offset)
  {
    StringBuffer sb = new StringBuffer();
    n0 = n0.trim();

    int len = n0.length();
    // This branch needs at least 5 characters and the other more than 8, which the callers' length
    // checks ensure. The point goes four digits from the right, then the text is cut to offset
    // characters: "123456" with offset 4 becomes "12.3456", then "12.3".
    if (len < (4 + offset + 1))
    {
      sb.append(n0.substring(0, len - 4))
      .append(".")
      .append(n0.substring(len - 4, len));
      n0 = sb.toString();
      sb = new StringBuffer();
      sb.append(n0.substring(0, offset));
      n0 = sb.toString();
      // A trailing point or ".0" is trimmed: "120000" with offset 4 becomes "12.0", then "12".
      if (n0.charAt(offset - 1) == '.')
      {
        sb = new StringBuffer();
        sb.append(n0.substring(0, offset - 1));
      }
      else if (n0.charAt(offset - 1) == '0' && n0.charAt(offset - 2) == '.')
      {
        sb = new StringBuffer();
        sb.append(n0.substring(0, offset - 2));
      }

      return sb.toString();
    }

    // Longer strings get the point eight digits from the right: "1234567890" with offset 4 gives
    // "12.34567890", then "12.3".
    sb.append(n0.substring(0, len - 8))
    .append(".")
    .append(n0.substring(len - 8, len));
    n0 = sb.toString();
    sb = new StringBuffer();
    sb.append(n0.substring(0, offset));
    n0 = sb.toString();
    if (n0.charAt(offset - 1) == '.')
    {
      sb = new StringBuffer();
      sb.append(n0.substring(0, offset - 1));
    }
    else if (n0.charAt(offset - 1) == '0' && n0.charAt(offset - 2) == '.')
    {
      sb = new StringBuffer();
      sb.append(n0.substring(0, offset - 2));
    }

    return sb.toString();
  }

  /**
   * K선의 특정 가격을 비교 기준과 견주어 표시 색상을 정합니다.
   * @param i K선의 인덱스
   * @param j 시가(1), 고가(2), 저가(3), 종가(4)
   * @return 결정된 색상 값
   */
  private int colorOf(int i, int j)
  {
    // The first bar has no previous close, so its open is the reference.
    if (i == 0)
    {
      return Log.compareColor(this.klines[i][j], this.klines[i][1]);  // value : open
    }
    return Log.compareColor(this.klines[i][j], this.klines[i - 1][4]);  // value : prev close
  }

  /**
   * 가격 범위 안의 값을 주가 차트의 Y 좌표(컨트롤 기준)로 변환합니다.
   * @param value 최소값을 뺀 가격
   * @param range 현재 화면의 가격 범위
   * @return 계산된 Y 좌표
   */
  private int toScreenY(int value, int range)
  {
    // Value 0 maps to topY + subHeight - 9 and value equal to range maps to topY + 8: with topY 20
    // and subHeight 173, 184 and 28. range must be nonzero.
    return this.topY + this.subHeight - 8 - 1 - value * (this.subHeight - 16 - 1) / range;
  }

  /**
   * 거래량을 하단 차트의 Y 좌표(컨트롤 기준)로 변환합니다.
   * @param amount Y값으로 변환할 거래량
   * @param maxAmount 현재 화면의 최대 거래량
   * @return 계산된 Y 좌표
   */
  private int amountToY(long amount, long maxAmount)
  {
    // Zero maps to the panel's bottom row and maxAmount to lowerTop: with lowerTop 194 and
    // lowerHeight 86, half the maximum gives 194 + 85 - 42 = 237. maxAmount must be nonzero.
    return this.lowerTop + this.lowerHeight - 1 - (int)(amount * (this.lowerHeight - 1) / maxAmount);
  }

  /**
   * 선택 위치를 옮기고, 화면의 좌/우 끝에서는 차트를 한 칸 스크롤합니다.
   * @param index 새로 선택할 위치 (-1, -2는 왼쪽 끝 너머)
   * @return 데이터의 끝에 도달했으면 true
   */
  private boolean selectBar(int index)
  {
    if (this.klines != null && this.klines.length != 0)
    {
      // k is the number of bars that do not fit, so klines.length - k is the number of filled
      // slots.
      int k = Math.max(0, this.klines.length - this.visibleCount);
      // A control narrower than 160 pixels, or an index below -2, changes nothing.
      if (this.width >= 160 && index >= -2)
      {
        if (index != -1 && index != -2)
        {
          // Past the last filled slot: if a bar exists there, the view scrolls one bar and slot
          // visibleCount is selected, otherwise the end is reported. With 300 bars and 49 slots,
          // index 50 at startIndex 200 scrolls to 201 and selects 49; at startIndex 251 the same
          // index returns true.
          if (index > this.klines.length - k)
          {
            if (this.startIndex + index < this.klines.length && index != this.visibleCount)
            {
              ++this.startIndex;
              index = this.visibleCount;
            }
            else if (index >= this.klines.length - k)
            {
              return true;
            }
          }
        }
        else
        {
          // Moving left of slot 0 scrolls one bar left and selects slot 0; at startIndex 0 it
          // returns true instead.
          if (this.startIndex == 0)
          {
            return true;
          }
          --this.startIndex;
          index = 0;
        }
        this.selectedIndex = index;
        return false;
      }
      return false;
    }
    return false;
  }

  /**
   * 차트에 표시된 모든 데이터를 삭제하고 초기화합니다.
   */
  public final void clear()
  {
    // keepPosition is left as it is; reset also sets it.
    this.klines = null;
    this.selectedIndex = -1;
  }

  /**
   * Like clear, but also stores keepPosition, so the next recalcLayout shows the oldest bars
   * instead of the newest.
   */
  public final void reset(boolean keepPosition)
  {
    this.klines = null;
    this.selectedIndex = -1;
    this.keepPosition = keepPosition;
  }

  /**
   * 커서를 왼쪽으로 이동합니다. 선택된 막대가 없으면 마지막 막대를 선택합니다.
   * @param i 이동 단위
   * @return 왼쪽 끝에 도달했고 데이터가 150개 이상이면 true
   */
  public final boolean moveCursorLeft(int i)
  {
    if (this.klines == null)
    {
      return false;
    }
    // From slot 0 the step is forced to 1 so the view scrolls one bar at a time.
    if (this.selectedIndex == 0)
    {
      i = 1;
    }
    // The first move with nothing selected selects the last bar instead of moving.
    if (this.selectedIndex < 0)
    {
      this.selectedIndex = this.klines.length - this.startIndex - 1;
    }
    else if (selectBar(this.selectedIndex - i) && this.klines.length >= 150)
    {
      // Reported only at the left end with at least 150 bars; with fewer, reaching the edge
      // returns false.
      return true;
    }
    return false;
  }

  /**
   * 커서를 오른쪽으로 이동합니다.
   * @param i 이동 단위
   * @return 오른쪽 끝에 도달하면 true
   */
  public final boolean moveCursorRight(int i)
  {
    if (this.klines == null)
    {
      return false;
    }
    if (this.selectedIndex == 0)
    {
      i = 1;
    }
    // With nothing selected, -1 + i selects slot i - 1, so a step of 1 selects slot 0.
    if (selectBar(this.selectedIndex + i))
    {
      return true;
    }
    return false;
  }

  /**
   * 캔들의 너비를 고정된 값(8)으로 설정합니다.
   * @param i 사용되지 않습니다.
   */
  public final void setWideBars(int i)
  {
    // visibleCount and barOffset keep their old values until the next recalcLayout.
    this.barStep = 8;
  }

  /**
   * K선 간격을 2픽셀 늘립니다. 한 번에 보이는 캔들의 개수는 줄어듭니다.
   */
  public final void zoomIn()
  {
    if (this.klines == null)
    {
      return;
    }
    this.selectedIndex = -1;
    // From the default 4 the step grows by 2 up to 16 while AppState.running, otherwise up to 8;
    // the selection is cleared because slot numbers change.
    if (AppState.running)
    {
      if (this.barStep < 15)
      {
        this.barStep += 2;
      }
    }
    else if (this.barStep < 7)
    {
      this.barStep += 2;
    }
    // Re-layout scrolls to the newest bars, or to the oldest when keepPosition is pending.
    recalcLayout(true);
  }

  /**
   * K선 간격을 2픽셀 줄입니다. 한 번에 보이는 캔들의 개수는 늘어납니다.
   */
  public final void zoomOut()
  {
    if (this.klines == null)
    {
      return;
    }
    this.selectedIndex = -1;
    // Shrinks by 2 down to 4 while AppState.running, otherwise down to 2.
    if (AppState.running)
    {
      if (this.barStep > 5)
      {
        this.barStep -= 2;
      }
    }
    else if (this.barStep > 3)
    {
      this.barStep -= 2;
    }
    recalcLayout(true);
  }

  /**
   * 키 입력을 처리합니다.
   * @param keys 눌린 키 상태 배열
   */
  public final void handleKeys(boolean[] keys)
  {
    // Only the first pressed key in the order 2, 3, 0, 1, 5, 6, 4 acts on one call.
    if (keys[2]) // left
    {
      if (this.klines == null)
      {
        return;
      }
      // The first left press selects the last bar.
      if (this.selectedIndex == -1)
      {
        this.selectedIndex = this.klines.length - this.startIndex - 1;
        return;
      }
      // At the left edge with at least 150 bars, code pageSize + 4 goes to the parent.
      if (selectBar(this.selectedIndex - 1) && this.klines.length >= 150)
      {
        notifyAction(this.pageSize + 4);  // left
        return;
      }
    }
    else if (keys[3])  // right
    {
      if (this.klines == null)
      {
        return;
      }
      // At the right end code pageSize + 5 is sent; with nothing selected, selectBar(0) selects
      // the first slot.
      if (selectBar(this.selectedIndex + 1))
      {
        notifyAction(this.pageSize + 5);  // right
        return;
      }
    }
    else
    {
      // Keys 0 and 1 zoom; keys 5, 6 and 4 only pass codes pageSize + 7, + 8 and + 6 to the
      // parent.
      if (keys[0])  // zoomIn
      {
        zoomIn();
        return;
      }
      if (keys[1])  // zoomOut
      {
        zoomOut();
        return;
      }
      if (keys[5])
      {
        notifyAction(this.pageSize + 7);
        return;
      }
      if (keys[6])
      {
        notifyAction(this.pageSize + 8);
        return;
      }
      if (keys[4])
      {
        notifyAction(this.pageSize + 6);
      }
    }
  }

  /**
   * 키를 뗐을 때 커서를 두 칸 이동합니다.
   * @param keys 키 상태 배열
   */
  public final void releaseKeys(boolean[] keys)
  {
    if (keys[2]) // 왼쪽
    {
      // A release moves two more slots; selectBar's edge result is ignored, so no action reaches
      // the parent here.
      selectBar(this.selectedIndex - 2);
      return;
    }
    if (keys[3])  // 오른쪽
    {
      selectBar(this.selectedIndex + 2);
    }
  }

  /**
   * 차트 영역에 터치가 시작되었을 때 호출됩니다.
   * 드래그 시작 좌표를 기억하고 터치한 K선을 선택합니다.
   * @param x 터치한 X 좌표
   * @param y 터치한 Y 좌표
   */
  public final void pointerPressed(int x, int y)
  {
    if (this.klines == null)
    {
      return;
    }
    // Acts only when hitArea.contains returns true. The pressed X is kept for pointerDragged
    // and the slot under it is selected.
    if (this.hitArea.contains(x, y))
    {
      dragStartX = x;
      // The slot is the x offset past axisWidth divided by barStep: x 100, axisWidth 41 and
      // barStep 4 give slot 14.
      selectBar((x - this.axisWidth) / this.barStep);
    }
  }

  /**
   * 터치를 뗐을 때 호출됩니다.
   * 히트 영역 판정에 따라 선택을 해제하고 마지막 시각을 기록합니다.
   * @param x 터치를 뗀 X 좌표
   * @param y 터치를 뗀 Y 좌표
   */
  public final void pointerReleased(int x, int y)
  {
    // A release within 400 ms of the previous one, where contains is true, is ignored and
    // does not update lastClickTime.
    if (this.hitArea.contains(x, y) && System.currentTimeMillis() - lastClickTime < 400)
    {
      return;
    }
    // A release outside the hit area clears the selection.
    if (!this.hitArea.contains(x, y))
    {
      this.selectedIndex = -1;
    }
    lastClickTime = System.currentTimeMillis();
  }

  /**
   * 차트 영역에서 드래그가 발생할 때 호출되어 차트를 스크롤합니다.
   * @param x 드래그된 X 좌표
   * @param y 드래그된 Y 좌표
   */
  public final void pointerDragged(int x, int y)
  {
    if (this.klines == null)
    {
      return;
    }
    if (this.hitArea.contains(x, y))
    {
      // Only the sign of the distance from the press point counts: each drag event scrolls three
      // bars, toward older bars for a rightward drag and newer for a leftward one; dragStartX is
      // not updated, so direction is relative to the original press.
      int dragDistance = x - dragStartX;

      this.startIndex = this.startIndex  - (dragDistance > 0 ? 3 : -3);
      // At the left end the view stops at 0; with fewer than 150 bars it returns there and keeps
      // the selection, otherwise code pageSize + 4 is sent.
      if (this.startIndex < 0)
      {
        this.startIndex = 0;
        if (this.klines.length < 150)
        {
          return;
        }
        notifyAction(this.pageSize + 4);// left
      }
      // k is the slot count; past the right end the view is pinned to the newest bars and pageSize
      // + 5 is sent on every such event: 120 bars with chartWidth 200 and barStep 4 pin startIndex
      // at 69.
      int k = this.chartWidth / this.barStep;
      if (this.klines != null && this.startIndex + k >= this.klines.length)
      {
        this.startIndex = Math.max(0, this.klines.length - k - 1);
        notifyAction(this.pageSize + 5); // right
      }
      // Scrolling clears the selection because slot numbers shift.
      this.selectedIndex = -1;
    }
  }

  /**
   * 현재 로드된 데이터의 첫 번째 날짜를 반환합니다.
   * @return 첫 번째 날짜, 데이터가 2개 미만이면 0
   */
  public final int getFirstDate()
  {
    if (this.klines != null && this.klines.length > 1)
    {
      // At least two bars must be loaded before the first bar's date is returned.
      if (this.klines[1] != null)
      {
        return this.klines[0][0];
      }
    }
    return 0;
  }

  /**
   * 비트로 압축된 날짜/시각 값에서 시와 분을 꺼내 'HH:MM' 형식으로 변환합니다.
   * @param date 원본 값
   * @return 변환된 시각 문자열
   */
  private String formatDate(int date)
  {
    int[] date1 = new int[5];
    // Only the two low fields are used: bits 6-10 give the part before the colon and bits 0-5 the
    // part after, so (9 << 6) | 30 = 606 gives "09:30".
    date1[0] = date & 0x3f;
    date1[1] = (date >>> 6) & 0x1f;
    date1[2] = (date >>> 11) & 0x1f;
    date1[3] = (date >>> 16) & 0x0f;
    date1[4] = (date >>> 20) & 0xfff;
    StringBuffer sb = new StringBuffer();
    sb.append(formatTwo(date1[1])).append(":").append(formatTwo(date1[0]));
    return sb.toString();
  }

  /**
   * 한 자리 숫자 앞에 '0'을 붙여 두 자리 문자열로 만듭니다. (예: 5 -> "05")
   * @param t 원본 숫자
   * @return 두 자리 문자열
   */
  private static String formatTwo(int t)
  {
    StringBuffer sb;
    return t < 10 ? (sb = new StringBuffer("0").append(t)).toString() : Integer.toString(t);
  }

  /**
   * 값의 자릿수가 len이 되도록 뒷자리를 잘라내거나 0을 붙입니다.
   * @param n0 원본 값
   * @param len 목표 자릿수
   * @return 자릿수를 맞춘 값
   */
  private long scaleTo(long n0, int len)
  {
    long n1 = n0;
    int len_n0 = 0;

    // Too many digits divides by 10 per extra digit and too few multiplies: scaleTo(1521, 2) is 15
    // and scaleTo(15, 4) is 1500.
    if ((len_n0 = digitCount(n1)) > len)
    {
      for(int i = len_n0 - len; i > 0; i--)
      {
        n1 = n1 / 10;
      }

      return n1;
    }
    else if (len_n0 < len)
    {
      n1 = multiplyByPow10(n1, len - len_n0);

      return n1;
    }
    return n0;
  }

  /**
   * 값의 자릿수를 셉니다.
   * @param n0 원본 값
   * @return 자릿수
   */
  private static int digitCount(long n0)
  {
    int len_n1 = 0;
    long n1 = n0;
    // Counts 1 for a positive value and one more per division while the value stays above 10: 1521
    // gives 4; zero and negatives give 0.
    if(n1 > 0)
    {
      len_n1++;
    }
    while(n1 > 10)
    {
      n1 = n1 / 10;
      len_n1++;
    }

    return len_n1;
  }

  /**
   * 입력된 value 값을 '10^exp' 만큼 곱한다.
   * @param value 원본 값
   * @param exp 지수
   * @return 곱한 결과
   */
  private static long multiplyByPow10(long value, int exp)
  {
    long n1 = value;
    // A zero or negative exp returns value unchanged; (7, 3) gives 7000.
    for(int i = exp; i > 0; i--)
    {
      n1 = n1 * 10;
    }

    return n1;
  }

  /**
   * 아무 작업도 하지 않습니다.
   */
  public final void layout()
  {
  }
}
