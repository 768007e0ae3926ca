// Stand-in for the spreadsheet library the app's report export compiled against: a workbook
// writer handing on to JExcelApi (jxl 2.6.12), with its checked exceptions made unchecked.
package excel;

import jxl.write.WritableWorkbook;

public class ExcelWriter {
    private final WritableWorkbook workbook;

    public ExcelWriter(WritableWorkbook workbook) {
        this.workbook = workbook;
    }

    /** Adds a sheet at index (appended when index is past the last sheet). */
    public ExcelSheet createSheet(String name, int index) {
        return new ExcelSheet(workbook.createSheet(name, index));
    }

    public void write() {
        try {
            workbook.write();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            workbook.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
