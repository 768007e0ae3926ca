// Stand-in for the spreadsheet library the app's report export compiled against: opens a new .xls
// workbook file through JExcelApi (jxl 2.6.12); I/O errors become unchecked.
package excelio;

import excel.ExcelWriter;
import jxl.Workbook;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class ExcelFactory {
    public static ExcelWriter createWriter(File file) {
        try {
            return new ExcelWriter(Workbook.createWorkbook(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
