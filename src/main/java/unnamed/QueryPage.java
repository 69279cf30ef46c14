/*
 * Loads one page of query records from a server response into a table widget. update must run
 * first: it creates recordList with columnTitles and a loading title, and onResponse later fills
 * that same widget. onResponse hides the loading bar and checks the sections and request code. It
 * then copies each row's values by columnKeys into cellValues and lets subclasses adjust them
 * through onRecordsLoaded. Finally it adds previous and next page rows around the records, based
 * on pageIndex, pageSize and totalCount.
 */
package unnamed;

// 查询界面基类。
public class QueryPage extends BasePage {	
	public QueryPage(int id) { super(id); }
	
	private MessagePage errorDialog;
	public TableMenu recordList;
	protected TableDocument queryResponse;
	
	public String[] columnTitles;
	public String[] columnKeys;
	
	protected int recordCount = 0;
	private int totalCount = 0;
	
	/**
	 * Row-major grid shown in recordList; after onResponse it may hold an extra single-cell row at
	 * the start, the end or both for page navigation, so its length can exceed recordCount.
	 */
	public String[][] cellValues = null;
	public int[][] cellColors = null;
	
	protected int pageSize = 20;
	protected int pageIndex = 0;

	public void update() {
		recordList = new TableMenu(1000, (byte) 0);
		recordList.setHeaders(columnTitles, false);
		recordList.setTitle(" 读取中...... ");
		showWidget(recordList);
	}

	// 记录载入后调用，子类可重写。
	protected void onRecordsLoaded() {
	}

	public final void onResponse(Response x) {
		super.onResponse(x);
		///<loading bar
		subPage.stop();
		removePopup(subPage);
		
		///<data
		RecordFile[] t = x.getSections();

		// The request code comes from SocketManager when AppState.frame is 1 and from RequestQueue
		// otherwise; only code 2 leads to the table being filled.
		int status;
		if (AppState.frame == 1)
			status = SocketManager.getRequestCode();
		else
			status = RequestQueue.getRequestCode();
		if (t == null) {
			errorDialog = new MessagePage("　　连接失败，请重试。");
			errorDialog.markLoaded(true);
			navigator.setScreen(errorDialog);
			return;
		} else if (status == 2) {	
			if (t == null) {	
				errorDialog = new MessagePage("读取失败");
				errorDialog.markLoaded(true);
				navigator.setScreen(errorDialog);
				return;
			}
			
			TableDocument doc = TableDocument.fromBytes(t[0].getPayload());
			// A document with an error at this point is treated as an error. The error becomes the
			// message, and this page is then passed to navigate with true.
			if (doc.isOk() == false) {
				errorDialog = new MessagePage(doc.getError());
				errorDialog.markLoaded(true);
				navigator.setScreen(errorDialog);
				
				navigator.removeScreen(this, true);
				return;
			}
			
			recordCount = doc.getRowCount();
			cellValues = new String[recordCount][columnTitles.length];
			// Colour cells start as zero for every record and are not written here, so any colour
			// comes from onRecordsLoaded.
			cellColors = new int[recordCount][columnTitles.length];
			if (recordCount > 0) {
				totalCount = doc.getIntValue("1289");
			
				cellValues = new String[recordCount][columnTitles.length];
				for (int index = 0; index < recordCount; index++)
					for (int column = 0; column < columnTitles.length; column++) {
						cellValues[index][column] = doc.getRowValue(index, columnKeys[column]);
					}
				queryResponse = doc;
				// Runs before navigation rows are inserted, so row i of cellValues and cellColors
				// still matches row i of queryResponse.
				onRecordsLoaded();
					
				// For example, with pageIndex 20, pageSize 20, totalCount 55 and 20 rows, a
				// previous row is prepended to give 21 rows, and since 40 < 55 a next row is
				// appended to give 22.
				if (pageIndex > 0) {
					String[][] temp = cellValues;
					cellValues = null;
					cellValues = new String[temp.length + 1][];
					System.arraycopy(temp, 0, cellValues, 1, temp.length);
					cellValues[0] = new String[1];
					cellValues[0][0] = "上二十条";
					
					int[][] temp1 = cellColors;
					cellColors = null;
					cellColors = new int[temp1.length + 1][];
					System.arraycopy(temp1, 0, cellColors, 1, temp1.length);
					cellColors[0] = new int[1];
					cellColors[0][0] = 0x00ffffff;
				}
				
				if (pageIndex + pageSize < totalCount) {
					String[][] temp = cellValues;
					cellValues = null;
					cellValues = new String[temp.length + 1][];
					System.arraycopy(temp, 0, cellValues, 0, temp.length);
					cellValues[cellValues.length - 1] = new String[1];
					cellValues[cellValues.length - 1][0] = "下二十条";
					
					int[][] temp1 = cellColors;
					cellColors = null; 
					cellColors = new int[temp1.length + 1][];
					System.arraycopy(temp1, 0, cellColors, 0, temp1.length);
					cellColors[cellValues.length - 1] = new int[1];
					cellColors[cellValues.length - 1][0] = 0x00ffffff;
				}
					
			} else {
				recordList.setTitle(" - 无记录 - ");
			}
			
			
			// With no records cellValues has zero rows, so the no-records title set above stays;
			// otherwise the title is blanked.
			if (cellValues.length != 0)
				recordList.setTitle("         ");
			recordList.setCodes(columnKeys);
			recordList.setCells(cellValues, cellColors);
	
			showWidget(recordList);
		}		
	}
}
