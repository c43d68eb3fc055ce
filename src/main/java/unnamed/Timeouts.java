/*
 * Keeps per-row run statistics in a test context's Excel sheet. writeResult is the public entry:
 * for the current test's row, it either seeds every counter through initializeRow on the first run
 * or increments the existing counters on later runs. Counters come in groups of four adjacent
 * columns (total, pass, fail, error), so adding the normalised result code 1, 2 or 3 to a group's
 * total column picks the outcome column. writeHeaders fills row 0 from Column when the heading is
 * missing, and resetRowAndMark zeroes the browser and platform groups before marking the current
 * browser. Failures are logged to the reporter, not thrown.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A utility class used to record the result of each test execution in the test context's Excel sheet.
 */
public class Timeouts {

    public static final AtomicInteger sequence = new AtomicInteger();

    /**
     * A simple Enum used to track each column in the result sheet.
     */
    enum Column {
    // @formatter:off
    TOTAL_RUNS        ("Total Runs",          20),
    /**
     * PASS, FAIL and ERROR sit at TOTAL_RUNS plus 1, 2 and 3, matching the result codes that
     * writeResult adds to the total index.
     */
    PASS              ("Pass",                21),
    FAIL              ("Fail",                22),
    ERROR             ("Error",               23),
    LATEST_RUN        ("Latest Run",          24),
    LATEST_RUN_STATUS ("Latest Run Status",   25),
    
    /**
     * Indexes 26 to 29 belong to no constant; writeHeaders narrows them so they act as a spacer
     * between the overall and device groups.
     */
    DESKTOP_TOTAL     ("Desktop Total",       30),
    DESKTOP_PASS      ("Desktop Pass",        31),
    DESKTOP_FAIL      ("Desktop Fail",        32),
    DESKTOP_ERROR     ("Desktop Error",       33),
    
    TABLET_TOTAL      ("Tablet Total",        34),
    TABLET_PASS       ("Tablet Pass",         35),
    TABLET_FAIL       ("Tablet Fail",         36),
    TABLET_ERROR      ("Tablet Error",        37),
    
    MOBILE_TOTAL      ("Mobile Total",        38),
    MOBILE_PASS       ("Mobile Pass",         39),
    MOBILE_FAIL       ("Mobile Fail",         40),
    MOBILE_ERROR      ("Mobile Error",        41),
    
    /**
     * Indexes 42 to 45 are a second unused spacer. From here the browser and platform groups run
     * in steps of four from 46 up to 77, which is the span resetRowAndMark zeroes.
     */
    CHROME_TOTAL      ("Chrome Total",        46),
    CHROME_PASS       ("Chrome Pass",         47),
    CHROME_FAIL       ("Chrome Fail",         48),
    CHROME_ERROR      ("Chrome Error",        49),
    
    EDGE_TOTAL        ("Edge Total",          50),
    EDGE_PASS         ("Edge Pass",           51),
    EDGE_FAIL         ("Edge Fail",           52),
    EDGE_ERROR        ("Edge Error",          53),
    
    SAFARI_TOTAL      ("Safari Total",        54),
    SAFARI_PASS       ("Safari Pass",         55),
    SAFARI_FAIL       ("Safari Fail",         56),
    SAFARI_ERROR      ("Safari Error",        57),
    
    FIREFOX_TOTAL     ("Firefox Total",       58),
    FIREFOX_PASS      ("Firefox Pass",        59),
    FIREFOX_FAIL      ("Firefox Fail",        60),
    FIREFOX_ERROR     ("Firefox Error",       61),
    
    IE_TOTAL          ("IE Total",            62),
    IE_PASS           ("IE Pass",             63),
    IE_FAIL           ("IE Fail",             64),
    IE_ERROR          ("IE Error",            65),
    
    ANDROID_TOTAL     ("Android Total",       66),
    ANDROID_PASS      ("Android Pass",        67),
    ANDROID_FAIL      ("Android Fail",        68),
    ANDROID_ERROR     ("Android Error",       69),
    
    IOS_TOTAL         ("iOS Total",           70),
    IOS_PASS          ("iOS Pass",            71),
    IOS_FAIL          ("iOS Fail",            72),
    IOS_ERROR         ("iOS Error",           73),
    
    WINDOWS_TOTAL     ("Windows Total",       74),
    WINDOWS_PASS      ("Windows Pass",        75),
    WINDOWS_FAIL      ("Windows Fail",        76),
    WINDOWS_ERROR     ("Windows Error",       77);
    // @formatter:on

        String label;
        /**
         * Zero-based POI column index, also used as the base of TOTAL plus result arithmetic. Each
         * group's TOTAL must therefore sit directly before its PASS, FAIL and ERROR; e.g.
         * TABLET_TOTAL 34 plus result 2 gives TABLET_FAIL 36.
         */
        int columnIndex;

        private Column(String label, int columnIndex) {
            this.label = label;
            this.columnIndex = columnIndex;
        }
    }

    /**
     * Record the result of a test run in the step's row of the test context's sheet, updating the overall, device
     * and browser counters.
     * 
     * @param tCtx - the test context we use as the source of the information to record
     * @param reporter - the report writer; nothing is written if it is closed, errors are logged to it.
     * @param result - the result: 1=Pass, 2=Fail, anything else=Error
     */
    public static void writeResult(TestContext tCtx, ExcelReportWriter reporter, int result) {

        // A closed reporter stops everything, including the heading row, so the sheet is left
        // exactly as it was.
        if (reporter.isClosed()) {
            return;
        }
        // Anything but 1 or 2 is an Error, counted in the Error columns.
        if (result != 1 && result != 2) {
            // Normalising keeps TOTAL plus result inside its group. For example, result 0 or 7
            // becomes 3 and lands on ERROR 23 instead of column 20 or 27.
            result = 3;
        }

        try {
            XSSFWorkbook wb = tCtx.getWorkbook();
            XSSFSheet sheet = tCtx.getSheet();
            // The context's row number is treated as one-based, so row number 5 is written to POI
            // row index 4.
            Row currentRow = ExcelUtil.getOrCreateRow(sheet, tCtx.getRowNumber() - 1);

            // Write the header row if it is missing, and initialize the row if it has no recorded runs yet.
            String header = ExcelUtil.getCellText(sheet, 0, Column.TOTAL_RUNS.columnIndex);
            // Only the TOTAL_RUNS heading cell is checked. A sheet whose heading row already has
            // that cell is left alone, so headers are normally written once per sheet.
            if (header.length() == 0) {
                writeHeaders(wb, sheet);
            }
            String totalRuns = ExcelUtil.getCellText(currentRow, Column.TOTAL_RUNS.columnIndex);
            // An empty TOTAL_RUNS cell marks a row with no recorded runs. initializeRow then
            // writes every counter cell, which lets later increments always find a number to
            // parse.
            if (totalRuns.length() == 0) {
                initializeRow(tCtx, wb, currentRow, result);
            } else {
                // The overall total and the matching outcome column both rise by one; with result
                // 1 these are columns 20 and 21, with result 3 columns 20 and 23.
                incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.TOTAL_RUNS.columnIndex));
                incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.TOTAL_RUNS.columnIndex + result));
                // Formatted in the JVM's default time zone, and overwritten on every run so only
                // the newest time is kept.
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Cell newCell = ExcelUtil.getOrCreateCell(currentRow, Column.LATEST_RUN.columnIndex);
                newCell.setCellValue(dateFormat.format(new Date()));
                newCell = ExcelUtil.getOrCreateCell(currentRow, Column.LATEST_RUN_STATUS.columnIndex);
                // Fail and Error share the red fill and differ only in the status text.
                if (result == 1) {
                    ExcelUtil.applyFill(wb, newCell, IndexedColors.GREEN);
                    newCell.setCellValue("Pass");
                } else if (result == 2) {
                    ExcelUtil.applyFill(wb, newCell, IndexedColors.RED);
                    newCell.setCellValue("Fail");
                } else {
                    ExcelUtil.applyFill(wb, newCell, IndexedColors.RED);
                    newCell.setCellValue("ERROR");
                }

                // The device type picks at most one device group to count.
                SeleniumUtil.DeviceType deviceType = tCtx.getDeviceType();

                // Only DESKTOP, TABLET and MOBILE have counters; any other type updates no device
                // group. A null device type throws here and is caught and logged below, after the
                // overall counters were already incremented.
                switch (deviceType) {
                case DESKTOP:
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex));
                    incrementCellValue(
                            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex + result));
                    break;
                case TABLET:
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex + result));
                    break;
                case MOBILE:
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex + result));
                    break;
                default:
                    break;
                }

                String browserName = tCtx.getBrowser();
                // Spaces and parentheses are stripped and the name lowercased, so 'Headless
                // Chrome' becomes 'headlesschrome' and 'Internet Explorer' becomes
                // 'internetexplorer' to match the cases below.
                browserName = browserName.replace(" ", "");
                browserName = browserName.replace("(", "");
                browserName = browserName.replace(")", "").toLowerCase();
                // A name matching no case updates no browser group, while the overall and device
                // counters above still count the run.
                switch (browserName) {
                case "chrome":
                case "headlesschrome":
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_TOTAL.columnIndex + result));
                    break;
                case "edge":
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_TOTAL.columnIndex + result));
                    break;
                case "safari":
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_TOTAL.columnIndex + result));
                    break;
                case "firefox":
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_TOTAL.columnIndex + result));
                    break;
                case "internetexplorer":
                case "ie":
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.IE_TOTAL.columnIndex));
                    incrementCellValue(ExcelUtil.getOrCreateCell(currentRow, Column.IE_TOTAL.columnIndex + result));
                    break;
                default:
                    break;
                }

            }
            // Resizing runs on both the first-run and later-run paths, so widths follow the newest
            // contents of every Column index.
            for (Column col : Column.values()) {
                sheet.autoSizeColumn(col.columnIndex);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, including a non-numeric counter in
            // incrementCellValue or a null device type. Cells written before the failure keep
            // their new values, and nothing is rolled back.
            reporter.logError("ERROR while writing data to test file: " + ex.toString());
        }
    }

    /**
     * Increment the existing value in the specified cell by 1.
     * @param cell - the cell to increment the value by.
     */
    private static void incrementCellValue(Cell cell) {
        // Reads the cell as text, parses it as a double and truncates it to int before adding one,
        // so the text '4.0' becomes 5. Empty or non-numeric text throws NumberFormatException,
        // which writeResult catches and logs.
        cell.setCellValue((int) Double.parseDouble(ExcelUtil.getCellText(cell)) + 1);
    }

    /**
     * Initialize a row that has no recorded runs yet with the data of the current test run.
     * 
     * @param tCtx - the test context we use as the source of the information to record
     * @param workbook - the workbook containing the data to write to the spreadsheet.
     * @param currentRow - the current row we are writing too.
     * @param result - the result: 1=Pass, 2=Fail, anything else=Error
     */
    private static void initializeRow(TestContext tCtx, XSSFWorkbook workbook, Row currentRow, int result) {
        Cell newCell;
        // The overall group starts with total 1 and all outcomes 0, then the outcome column is set
        // to 1; e.g. result 3 ends with PASS 0, FAIL 0 and ERROR 1.
        ExcelUtil.getOrCreateCell(currentRow, Column.TOTAL_RUNS.columnIndex).setCellValue(1);
        ExcelUtil.getOrCreateCell(currentRow, Column.PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.ERROR.columnIndex).setCellValue(0);
        // Must follow the three zero writes above; otherwise, for result 1, 2 or 3, one of them
        // would overwrite this mark.
        ExcelUtil.getOrCreateCell(currentRow, Column.TOTAL_RUNS.columnIndex + result).setCellValue(1);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Same timestamp format as the increment path in writeResult, so the column reads the same
        // on first and later runs.
        ExcelUtil.getOrCreateCell(currentRow, Column.LATEST_RUN.columnIndex).setCellValue(dateFormat.format(new Date()));
        newCell = ExcelUtil.getOrCreateCell(currentRow, Column.LATEST_RUN_STATUS.columnIndex);
        if (result == 1) {
            ExcelUtil.applyFill(workbook, newCell, IndexedColors.GREEN);
            newCell.setCellValue("Pass");
        } else if (result == 2) {
            ExcelUtil.applyFill(workbook, newCell, IndexedColors.RED);
            newCell.setCellValue("Fail");
        } else {
            ExcelUtil.applyFill(workbook, newCell, IndexedColors.RED);
            newCell.setCellValue("ERROR");
        }

        SeleniumUtil.DeviceType deviceType = tCtx.getDeviceType();
        // Each branch writes all twelve device cells, so later increments always find numbers.
        // Comparing with == lets a null device type fall through to the last branch instead of
        // throwing.
        if (deviceType == SeleniumUtil.DeviceType.DESKTOP) {
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex).setCellValue(1);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_ERROR.columnIndex).setCellValue(0);
            // Written after the group's zeros so the mark survives; for result 2 this sets
            // DESKTOP_FAIL 32 to 1.
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex + result).setCellValue(1);

            // The other device groups start at zero so that a later run on a different device type
            // can increment them.
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_ERROR.columnIndex).setCellValue(0);
        } else if (deviceType == SeleniumUtil.DeviceType.TABLET) {
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex).setCellValue(1);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_ERROR.columnIndex).setCellValue(0);
            // Same order rule as the desktop branch: zero first, then mark TABLET_TOTAL 34 plus
            // result.
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex + result).setCellValue(1);

            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_ERROR.columnIndex).setCellValue(0);

        } else if (deviceType == SeleniumUtil.DeviceType.MOBILE) {
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex).setCellValue(1);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_ERROR.columnIndex).setCellValue(0);
            // For result 1, this marks MOBILE_PASS 39.
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex + result).setCellValue(1);

        } else {
            // Reached for any other device type or null. All three device groups start at zero,
            // and the increment path never adds to them for such a type.
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.DESKTOP_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.TABLET_ERROR.columnIndex).setCellValue(0);

            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_TOTAL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_PASS.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_FAIL.columnIndex).setCellValue(0);
            ExcelUtil.getOrCreateCell(currentRow, Column.MOBILE_ERROR.columnIndex).setCellValue(0);
        }

        // Same normalisation as in writeResult. Both must match, or a browser seeded here would be
        // counted in a different group on later runs.
        String browserName = tCtx.getBrowser();
        browserName = browserName.replace(" ", "");
        browserName = browserName.replace("(", "");
        browserName = browserName.replace(")", "");
        browserName = browserName.toLowerCase();
        switch (browserName) {
        case "chrome":
        case "headlesschrome":

            // Passes the total and outcome indexes to mark after zeroing; e.g. result 1 gives {46,
            // 47} and result 3 gives {46, 49}.
            resetRowAndMark(currentRow, new int[] { Column.CHROME_TOTAL.columnIndex, Column.CHROME_TOTAL.columnIndex + result });

            break;
        case "edge":
            resetRowAndMark(currentRow, new int[] { Column.EDGE_TOTAL.columnIndex, Column.EDGE_TOTAL.columnIndex + result });
            break;
        case "safari":
            resetRowAndMark(currentRow, new int[] { Column.SAFARI_TOTAL.columnIndex, Column.SAFARI_TOTAL.columnIndex + result });
            break;
        case "firefox":
            resetRowAndMark(currentRow, new int[] { Column.FIREFOX_TOTAL.columnIndex, Column.FIREFOX_TOTAL.columnIndex + result });
            break;
        case "internetexplorer":
        case "ie":
            resetRowAndMark(currentRow, new int[] { Column.IE_TOTAL.columnIndex, Column.IE_TOTAL.columnIndex + result });
            break;
        default:
            // An empty array still zeroes every browser and platform group, so unknown browsers
            // get the same numeric cells without any marks.
            resetRowAndMark(currentRow, new int[] {});
            break;
        }

    }

    /**
     * Zeroes all eight four-column groups from CHROME_TOTAL 46 to WINDOWS_ERROR 77, then sets each
     * listed index to 1. Marking comes last so the zeroing cannot undo it.
     */
    private static void resetRowAndMark(Row currentRow, int[] columnIndexes) {
        // Reset all values to 0
        ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.CHROME_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.EDGE_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.SAFARI_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.FIREFOX_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IE_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IE_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IE_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IE_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.ANDROID_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.ANDROID_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.ANDROID_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.ANDROID_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IOS_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IOS_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IOS_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.IOS_ERROR.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.WINDOWS_TOTAL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.WINDOWS_PASS.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.WINDOWS_FAIL.columnIndex).setCellValue(0);
        ExcelUtil.getOrCreateCell(currentRow, Column.WINDOWS_ERROR.columnIndex).setCellValue(0);
        // Set the given columns to 1
        for (int cellIdx : columnIndexes) {
            // Each listed index is set to 1 rather than incremented, which is correct only because
            // this runs for a row with no recorded runs.
            ExcelUtil.getOrCreateCell(currentRow, cellIdx).setCellValue(1);
        }
    }

    /**
     * Write the headers into the sheet and determine the size of the columns.
     * 
     * @param wb - the workbook we are writing to.
     * @param sheet - the current sheet we are writing to.
     */
    private static void writeHeaders(XSSFWorkbook wb, XSSFSheet sheet) {
        // Create and format heading row.
        Row headings = ExcelUtil.getOrCreateRow(sheet, 0); // row 0 holds the headers

        // Resize the blank columns
        sheet.setColumnWidth(26, 800);
        // Widths are in 1/256ths of a character, so 800 is about three characters wide. This
        // narrows gap columns 26 to 29 and 42 to 45, which no Column uses.
        sheet.setColumnWidth(27, 800);
        sheet.setColumnWidth(28, 800);
        sheet.setColumnWidth(29, 800);

        sheet.setColumnWidth(42, 800);
        sheet.setColumnWidth(43, 800);
        sheet.setColumnWidth(44, 800);
        sheet.setColumnWidth(45, 800);

        // Every Column label goes into row 0 at its own index, so a new Column constant gets its
        // heading and column sizing without further changes here.
        for (Column col : Column.values()) {

            Cell cell = ExcelUtil.getOrCreateCell(headings, col.columnIndex);
            cell.setCellValue(col.label);
            ExcelUtil.applyDefaultStyle(wb, cell);
            // Set the column width to the contents
            sheet.autoSizeColumn(col.columnIndex);
        }
    }
}
