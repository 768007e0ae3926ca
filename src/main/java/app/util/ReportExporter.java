/*
 * Writes one device's monthly battery report as an Excel workbook with jxl. exportReport names the
 * file from the device name and a month label and replaces any old copy. It then adds four sheets
 * in tab order: historical voltages, crank tests, charge tests and running records, each filled
 * from the list passed in. Each sheet writer puts titles in one row and then one row per item,
 * wraps all text in tabs, and gives every cell a fresh centred, pale-blue style from createStyle.
 * The workbook is written once at the end and closed in a finally block, so it is closed even when
 * a sheet fails.
 */
package app.util;

import android.content.Context;

import app.db.BatteryInfoStore;

import com.dc.battery.monitor2_ancel.R;
import com.dc.battery.monitor2_ancel.app.MyApp;
import com.dc.battery.monitor2_ancel.bean.ChargeTestResultBean;
import com.dc.battery.monitor2_ancel.bean.CrankTestResultBean;
import com.dc.battery.monitor2_ancel.bean.HistoricalVoltage;
import com.dc.battery.monitor2_ancel.bean.RecordBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ReportExporter {
    /**
     * A new style is built for every cell. If setting the alignment or background fails, the style
     * comes back without them and the cell is still written.
     */
    private static WritableCellFormat createStyle() {
        WritableCellFormat cellStyle = new WritableCellFormat();
        try {
            cellStyle.setAlignment(Alignment.CENTRE);
            cellStyle.setBackground(Colour.PALE_BLUE);
        } catch (WriteException e) {
            e.printStackTrace();
        }
        return cellStyle;
    }

    /**
     * 充电测试结果表
     */
    private static void writeChargeSheet(Context context, WritableWorkbook workbook, String sheetName, String[] title,
                                         List<ChargeTestResultBean> resultBeans) throws WriteException {
        // Sheet index 2, the third tab, after the history and crank sheets that exportReport adds
        // first. Column 0 is the test time, columns 1 and 2 are the idle and high voltages with
        // two decimals (12.456 becomes "12.46V"), and column 3 is the status label.
        WritableSheet excelSheet = workbook.createSheet(sheetName, 2);
        for (int i = 0; i < title.length; i++) {
            // The first Label argument is the column and the second is the row. Titles occupy
            // row 1 and data rows start at 2, the same in every sheet. All text is wrapped in
            // tabs.
            excelSheet.addCell(new Label(i, 1, "\t" + title[i] + "\t",
                createStyle()));
        }
        String contentText = "";
        for (int j = 0; j < resultBeans.size(); j++) {
            ChargeTestResultBean item = resultBeans.get(j);
            for (int i = 0; i < title.length; i++) {
                switch (i) {
                    case 0:
                        contentText = TimeFormats.formatDateTime(item.testTime);
                        break;
                    case 1:
                        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                        // language.
                        contentText = String.format(Locale.ENGLISH, "%.2fV", item.idleVolt);
                        break;
                    case 2:
                        contentText = String.format(Locale.ENGLISH, "%.2fV", item.highVolt);
                        break;
                    case 3: {
                        // Status 1, 2 and 3 map to good, error and worn; any other code leaves the
                        // cell holding only its tabs.
                        switch (item.status) {
                            case 1:
                                contentText = context.getString(R.string.good);
                                break;
                            case 2:
                                contentText = context.getString(R.string.error);
                                break;
                            case 3:
                                contentText = context.getString(R.string.worn);
                                break;
                            default:
                                contentText = "";
                                break;
                        }
                        break;
                    }
                    // If the title array had more than four entries, the extra columns would be
                    // written blank.
                    default:
                        contentText = "";
                        break;
                }
                excelSheet.addCell(new Label(i, j + 2,
                    "\t" + contentText + "\t",
                    createStyle()));
            }
        }
    }

    private static void writeCrankSheet(Context context, WritableWorkbook workbook, String sheetName, String[] title,
                                        List<CrankTestResultBean> resultBeans) throws WriteException {
        // Sheet index 1, right after the history sheet. Each row holds the test time, the voltage
        // with two decimals and a status label: 1 means lack of energy, 2 strong energy, and any
        // other code blank.
        WritableSheet excelSheet = workbook.createSheet(sheetName, 1);
        for (int i = 0; i < title.length; i++) {
            excelSheet.addCell(new Label(i, 1, "\t" + title[i] + "\t",
                createStyle()));
        }
        String contentText = "";
        for (int j = 0; j < resultBeans.size(); j++) {
            CrankTestResultBean item = resultBeans.get(j);
            for (int i = 0; i < title.length; i++) {
                switch (i) {
                    case 0:
                        contentText = TimeFormats.formatDateTime(item.testTime);
                        break;
                    case 1:
                        contentText = String.format(Locale.ENGLISH, "%.2fV", item.voltage);
                        break;
                    case 2: {
                        switch (item.status) {
                            case 1:
                                contentText = context.getString(R.string.lack_energy);
                                break;
                            case 2:
                                contentText = context.getString(R.string.strong_energy);
                                break;
                            default:
                                contentText = "";
                                break;
                        }
                        break;
                    }
                    default:
                        contentText = "";
                        break;
                }
                excelSheet.addCell(new Label(i, j + 2,
                    "\t" + contentText + "\t",
                    createStyle()));
            }
        }
    }

    private static void writeRecordSheet(Context context, WritableWorkbook workbook, String sheetName, String[] title,
                                         List<RecordBean> resultBeans) throws WriteException {
        // Sheet index 3, the last tab. Each record gives start time, stop time and drive time, and
        // a total line follows the rows: drive times 10, 20 and 5 fill rows 2 to 4, and row 5
        // shows the total label and "35 ".
        WritableSheet excelSheet = workbook.createSheet(sheetName, 3);
        for (int i = 0; i < title.length; i++) {
            excelSheet.addCell(new Label(i, 1, "\t" + title[i] + "\t",
                createStyle()));
        }
        String valueText = "";
        int totalTime = 0;
        for (int j = 0; j < resultBeans.size(); j++) {
            RecordBean item = resultBeans.get(j);
            for (int i = 0; i < title.length; i++) {
                switch (i) {
                    case 0:
                        valueText = TimeFormats.formatDateTime(item.startTime);
                        break;
                    case 1:
                        valueText = TimeFormats.formatDateTime(item.stallTime);
                        break;
                    case 2: {
                        // Column 2 is visited once per record, so each drive time is added to the
                        // sum exactly once.
                        totalTime += item.driveTime;
                        valueText = item.driveTime + " ";
                    }
                    break;
                }
                excelSheet.addCell(new Label(i, j + 2,
                    "\t" + valueText + "\t",
                    createStyle()));
            }
        }
        // An empty list gets only the title row and no total line.
        if (resultBeans.size() == 0) return;
        for (int i = 0; i < title.length; i++) {
            switch (i) {
                case 0:
                    valueText = context.getString(R.string.total);
                    break;
                case 2: {
                    valueText = totalTime + " ";
                }
                break;
                default:
                    // continue skips the write for column 1 and any column other than 0 and 2, so
                    // those cells stay empty on the total line.
                    continue;
            }
            excelSheet.addCell(new Label(i, resultBeans.size() + 2,
                "\t" + valueText + "\t",
                createStyle()));
        }
    }

    /**
     * 保存检测报告
     */
    public static String exportReport(String deviceMacAddress, long date, List<CrankTestResultBean> crankTestResultBeans,
                                      List<ChargeTestResultBean> chargeTestResultBeans, List<RecordBean> deviceRecordBeans,
                                      List<List<HistoricalVoltage>> historicalVoltages) throws IOException, WriteException {
        // The month label names the file and appears in every sheet name: "MMM yyyy" for a
        // non-Chinese setting, "yyyy-MM" otherwise.
        String dateFormat = TimeFormats.formatMonthYear(date);
        Context context = MyApp.getInstance();
        // Built from MyApp.reportPath and the battery_report_excel string with the device name and
        // month label, so the same device and month always give the same file.
        File excelFile =
            new File(MyApp.reportPath, context.getString(R.string.battery_report_excel, BatteryInfoStore.getInstance()
                .getDeviceName(deviceMacAddress), dateFormat));

        // Deletes a file of the same name left by an earlier export and creates an empty one, so
        // every export starts from scratch.
        com.blankj.utilcode.util.FileUtils.createFileByDeleteOldFile(excelFile);
        String[] crankTitles = new String[]{context.getString(R.string.test_date), context.getString(R.string.starting_voltage), context.getString(R.string.result)};
        String[] chargeTitles = new String[]{context.getString(R.string.test_date), context.getString(R.string.static_voltage),
            context.getString(R.string.running_voltage), context.getString(R.string.result)};
        // The running-time title gets "min" as its unit, while the drive times are written as bare
        // numbers.
        String[] runningTitles = new String[]{context.getString(R.string.start_time), context.getString(R.string.stop_time), context.getString(R.string.run_time, "min")};
        String[] historicalTitles = new String[]{context.getString(R.string.time), context.getString(R.string.voltage)};

        // Nothing reaches the file until workbook.write below; an IOException here propagates
        // before the try, with no workbook to close.
        WritableWorkbook workbook = Workbook.createWorkbook(excelFile);
        try {
            writeHistorySheet(workbook, context.getString(R.string.historical_of_50_days, dateFormat), deviceMacAddress,
                historicalTitles, historicalVoltages);
            writeCrankSheet(context, workbook, context.getString(R.string.battery_starting_test_record_of, dateFormat), crankTitles, crankTestResultBeans);
            writeChargeSheet(context, workbook, context.getString(R.string.battery_health_test_record_of, dateFormat), chargeTitles, chargeTestResultBeans);
            writeRecordSheet(context, workbook, context.getString(R.string.device_running_record_of, dateFormat), runningTitles, deviceRecordBeans);
            // All sheets must be added before write. After close, the workbook is not used again.
            workbook.write();//保存文件
        } finally {
            workbook.close();//释放资源
        }
        return excelFile.getAbsolutePath();
    }

    private static void writeHistorySheet(WritableWorkbook workbook, String sheetName, String deviceMacAddress,
                                          String[] titles, List<List<HistoricalVoltage>> historicalVoltages) throws WriteException {
        // Sheet index 0, the first tab. Column 0 has a DEVICE NAME label in row 1 and the device's
        // name in row 2, and row 3 stays empty. Each inner list j fills two columns starting at
        // j*3, leaving the third as a gap: list 1 uses columns 3 and 4, and column 5 stays blank.
        WritableSheet excelSheet = workbook.createSheet(sheetName, 0);
        excelSheet.addCell(new Label(0, 1, "\tDEVICE NAME\t",
            createStyle()));
        excelSheet.addCell(new Label(0, 2,
            "\t" + BatteryInfoStore.getInstance().getDeviceName(deviceMacAddress) + "\t",
            createStyle()));
        String contentText = "";
        for (int j = 0; j < historicalVoltages.size(); j++) {
            List<HistoricalVoltage> item = historicalVoltages.get(j);
            for (int i = 0; i < titles.length; i++) {
                // Each block repeats the time and voltage titles in row 4, even when its list is
                // empty.
                excelSheet.addCell(new Label(j * 3 + i, 4, "\t" + titles[i] + "\t",
                    createStyle()));
            }
            for (int n = 0; n < item.size(); n++) {
                HistoricalVoltage historicalVoltage = item.get(n);
                for (int i = 0; i < 2; i++) {
                    switch (i) {
                        case 0:
                            contentText = TimeFormats.formatDateTime(historicalVoltage.time);
                            break;
                        case 1:
                            contentText = String.format(Locale.ENGLISH, "%.2f", historicalVoltage.voltage);
                            break;
                    }
                    // Readings start in row 5, one row each; the voltages have two decimals and no
                    // unit, unlike the V suffix in the other sheets.
                    excelSheet.addCell(new Label(j * 3 + i, n + 4 + 1,
                        "\t" + contentText + "\t",
                        createStyle()));
                }
            }
        }
    }
}
