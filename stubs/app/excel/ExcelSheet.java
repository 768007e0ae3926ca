// Stand-in for the spreadsheet library the app's report export compiled against: one sheet,
// handing on to a JExcelApi (jxl 2.6.12) WritableSheet, with its checked exceptions made unchecked.
package excel;

import jxl.write.WritableSheet;

public class ExcelSheet {
    private final WritableSheet sheet;

    ExcelSheet(WritableSheet sheet) {
        this.sheet = sheet;
    }

    public void addCell(CellValue cell) {
        try {
            sheet.addCell(cell);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
