// Stand-in for the spreadsheet library the app's report export compiled against: a cell style,
// which is a JExcelApi (jxl 2.6.12) WritableCellFormat.
package excel;

import excelformat.CellFormat;
import excelformat.ColorPalette;
import jxl.write.WritableCellFormat;
import jxl.write.WriteException;

public class CellStyle extends WritableCellFormat {

    public void setFormat(CellFormat format) throws StyleException {
        try {
            setAlignment(format.alignment);
        } catch (WriteException e) {
            throw new StyleException(e);
        }
    }

    public void setPalette(ColorPalette palette) throws StyleException {
        try {
            setBackground(palette.background);
        } catch (WriteException e) {
            throw new StyleException(e);
        }
    }
}
