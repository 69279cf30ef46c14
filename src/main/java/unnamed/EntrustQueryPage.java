/*
 * Collects a start and end date for an order query, both starting at today from
 * TradeTables.getToday. On confirmation it either opens EntrustListPage2 for the range or shows a
 * message saying what is wrong.
 */
package unnamed;

public final class EntrustQueryPage extends BasePage {
   private MessagePage dialog;
   private ClockTitleBar titleBar;
   private SoftKeyBar buttonBar;
   private int[] fieldTypes;
   private Object[] fieldValues;
   private InputForm inputForm;


   public EntrustQueryPage() {
      super(3033);
   }

   public final void update() {
            this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
                    "查看", "返回");
            this.showWidget(this.buttonBar);
            this.titleBar = new ClockTitleBar(AppState.homeScreen, "委托查询", false);
            this.addWidget(this.titleBar);
            String[] labels = new String[]{"起始日期", "结束日期"};
            this.fieldTypes = new int[labels.length];
            this.fieldTypes[1] = 0;
            this.fieldTypes[0] = 0;
            this.fieldValues = new Object[]{TradeTables.getToday(), TradeTables.getToday()};
            this.inputForm = new InputForm(this, labels, this.fieldTypes, this.fieldValues, 2000);
            this.showWidget(this.inputForm);
            this.addPopup(this.inputForm);
   }

   /**
    * A null value becomes empty. A type 3 field holds a String[] of options and yields the one at
    * the form's selection, or empty if there are none. Anything else is already a String.
    */
   private String getFieldValue(int index) {
      if (this.fieldValues[index] == null) {
         return "";
      } else if (this.inputForm.itemTypes[index] == 3) {
         String[] options;
         return (options = (String[])this.fieldValues[index]).length == 0?"":options[this.inputForm.selections[index]];
      } else {
         return (String)this.fieldValues[index];
      }
   }

   public final int getPageOffset(int index, int offset) {
      return offset;
   }

   /**
    * Returns null for text that Log.isValid rejects, otherwise the text unchanged.
    */
   public final String decorateTitle(int index, String text) {
      return !Log.isValid(text)?null:text;
   }

   public final void post(ArrayPrinter event) {
      // Codes 1007 and 2007 confirm, 1008 and 2008 close the page, and other codes do nothing.
      if(event.getCode() != 1007 && event.getCode() != 2007) {
         if(event.getCode() == 1008 || event.getCode() == 2008) {
            this.navigator.removeScreen(this, true);
         }

      } else {
         String start = this.getFieldValue(0);
         String end = this.getFieldValue(1);
         // The checks run in order: both fields filled, both exactly eight characters, then start
         // not after end.
         if(start.length() != 0 && end.length() != 0) {
            if(start.length() == 8 && end.length() == 8) {
               // This is a string comparison, which follows date order only while both values
               // share one fixed-width layout; equal dates are allowed.
               if(start.compareTo(end) > 0) {
                  this.dialog = new MessagePage("　　起始日期,不能比结束日期晚。");
                  this.dialog.markLoaded(true);
                  this.navigator.setScreen(this.dialog);
               } else {
                  this.navigator.setScreen(new EntrustListPage2(start, end));
               }
            } else {
               this.dialog = new MessagePage("　　起始日期、结束日期未填写完整。");
               this.dialog.markLoaded(true);
               this.navigator.setScreen(this.dialog);
            }
         } else {
            this.dialog = new MessagePage("　　起始日期和结束日期都必须填写。");
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
         }
      }
   }
   

}
