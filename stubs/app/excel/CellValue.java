// Stand-in for the spreadsheet library the app's report export compiled against: a text cell,
// which is a JExcelApi (jxl 2.6.12) Label.
package excel;

import jxl.write.Label;

public class CellValue extends Label {
    /** column and row are 0-based. */
    public CellValue(int column, int row, String text, CellStyle style) {
        super(column, row, text, style);
    }
}
