// Stand-in for the spreadsheet library the app's report export compiled against: cell layout
// constants, mapped to JExcelApi (jxl 2.6.12) alignments.
package excelformat;

import jxl.format.Alignment;

public class CellFormat {
    /** Report cells are centred. */
    public static final CellFormat REPORT_FORMAT = new CellFormat(Alignment.CENTRE);

    public final Alignment alignment;

    private CellFormat(Alignment alignment) {
        this.alignment = alignment;
    }
}
