/*
 * Receives action events from controls and supplies the canvas view behind them.
 */
package unnamed;

public interface ActionListener {

    void post(ArrayPrinter eventData);

    ScreenStackCanvas getView();
}
