// Stand-in for the spreadsheet library the app's report export compiled against: cell colour
// constants, mapped to JExcelApi (jxl 2.6.12) colours.
package excelformat;

import jxl.format.Colour;

public class ColorPalette {
    /** Report cells have a pale blue background. */
    public static final ColorPalette REPORT_PALETTE = new ColorPalette(Colour.PALE_BLUE);

    public final Colour background;

    private ColorPalette(Colour background) {
        this.background = background;
    }
}
