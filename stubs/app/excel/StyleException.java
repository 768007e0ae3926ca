// Stand-in for the spreadsheet library the app's report export compiled against: the checked
// error of styling a cell, carrying JExcelApi's (jxl 2.6.12) WriteException.
package excel;

public class StyleException extends Exception {
    public StyleException(Throwable cause) {
        super(cause);
    }
}
