/*
 * Builds the run's spreadsheet report in one workbook and writes it to output/output.xlsx. The
 * constructor first writes a one-sheet placeholder workbook through save(). It then starts a fresh
 * workbook with the Run Summaries and Error Report sheets, and it may end the process if lock
 * files or an outdated version are found. During the run, result, screenshot, regenerate and error
 * rows are added to Error Report at a shared errorRow cursor, and per-file totals go to Run
 * Summaries. createGranularSheet and createAdaSummary add optional sheets and must run before
 * their write methods. Every row-writing method is synchronized on the writer, and save() writes
 * the workbook once, waits up to 30 seconds for running work to finish, then removes the
 * accessibility report directory.
 */
package unnamed;

import io.github.sridharbandi.Accessibility;
import io.github.sridharbandi.modal.Issue;
import io.github.sridharbandi.util.Standard;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PatternFormatting;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

public class ExcelReportWriter {

    /**
     * Not final because the constructor replaces the placeholder workbook, written by the first
     * save(), with the workbook that holds every report sheet.
     */
    private XSSFWorkbook workbook = new XSSFWorkbook();

    private final XSSFSheet summarySheet;
    private final XSSFSheet errorSheet;
    /**
     * Null until createGranularSheet runs, and every writeGranular method writes to it.
     */
    private XSSFSheet granularSheet;
    /**
     * Next starting column for reserveColumn. Each file gets a block of three columns, and the
     * granular methods use the first two: file name and test ids, then status fills.
     */
    private int reservedColumns;


    /**
     * Both ADA sheets stay null until createAdaSummary runs, and writeIssue writes to them without
     * a null check.
     */
    private XSSFSheet adaErrorsSheet;
    private XSSFSheet adaWarningsSheet;

    /**
     * Each cursor holds the index of the next empty row on its sheet and starts at 1, below the
     * header. errorRow is shared by every method that writes to Error Report, so rows appear in
     * call order.
     */
    private int errorRow;
    private int adaErrorRow;
    private int adaWarningRow;
    private int summaryRow;

    private boolean hasErrors;
    private boolean adaErrorLogged;
    /**
     * closed becomes true on the first save() call, and saved stops the same workbook from being
     * written a second time.
     */
    private boolean closed;
    private boolean saved;

    private boolean adaSummaryCreated;
    /**
     * True only while captureScreenshot records its own failure, so the nested recordResult call
     * takes no second screenshot.
     */
    private boolean recordingCaptureError;

    private final String runId = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());


    public ExcelReportWriter() {
        // This replaces any earlier output/output.xlsx with a single empty sheet. errorSheet is
        // still null here, so if this write fails, exitWithError skips logging and ends the
        // process.
        workbook.createSheet("Sheet1");
        save();

        // save() set closed, so it is reset for the report workbook.
        closed = false;

        workbook = new XSSFWorkbook();
        summarySheet = workbook.createSheet("Run Summaries");
        summarySheet.createFreezePane(0, 1);

        Row summaryHeader = ExcelUtil.getOrCreateRow(summarySheet, 0);
        // The two blank headers sit over columns 6 and 7, the narrow colour cells that
        // writeSummaryRow fills red or green for test failures and for ADA errors.
        String[] summaryHeaders = {"File Name", "Tests Ran", "Pass", "Fail", "Error", "ADA Error", "", ""};

        for (int i = 0; i < summaryHeaders.length; i++) {
            Cell cell = ExcelUtil.getOrCreateCell(summaryHeader, i);
            ExcelUtil.applyDefaultStyle(workbook, cell);
            cell.setCellValue(summaryHeaders[i]);
            summarySheet.autoSizeColumn(i);
        }

        // POI widths are in 1/256 of a character, so 800 is about three characters wide.
        summarySheet.setColumnWidth(6, 800);
        summarySheet.setColumnWidth(7, 800);

        errorSheet = workbook.createSheet("Error Report");
        errorSheet.createFreezePane(0, 1);

        Row errorHeader = ExcelUtil.getOrCreateRow(errorSheet, 0);
        String[] errorHeaders = {"Browser", "File Name", "Sheet Name", "Row Number", "Fail / Error", "Description",
                "Element Name", "Action", "Expected", "Actual", "Diff Checker", "Bug Write Up"};

        for (int i = 0; i < errorHeaders.length; i++) {
            Cell cell = ExcelUtil.getOrCreateCell(errorHeader, i);
            ExcelUtil.applyDefaultStyle(workbook, cell);
            cell.setCellValue(errorHeaders[i]);
            errorSheet.autoSizeColumn(i);
        }

        errorRow = 1;
        summaryRow = 1;
        hasErrors = false;
        adaErrorLogged = false;
        // saved must be reset after the placeholder save above, or the final save() would skip
        // writing the report workbook.
        saved = false;

        adaSummaryCreated = false;
        reservedColumns = 0;

        File outputDir = new File("output");
        // Names starting with ~$ are owner files that a spreadsheet program keeps beside an open
        // file. Finding one for output.xlsx or data.xlsx ends the run. errorSheet exists by now,
        // so exitWithError logs the message and saves this workbook before exiting.
        for (File file : outputDir.listFiles()) {
            if (file.getName().equals("~$output.xlsx") || file.getName().equals("~$data.xlsx")) {
                exitWithError("ERROR: Close output and data files before running");
            }
        }

        // If either switch is outdated, the run ends, and the same message goes to the console and
        // to Error Report.
        if (VersionChecker.isOutdated(Switch.MAIN_SWITCH) || VersionChecker.isOutdated(Switch.WEB_SWITCH)) {
            System.out.println("UNSUPPORTED VERSION ERROR: Please download and use a later version of the application");
            exitWithError("UNSUPPORTED VERSION ERROR: Please download and use a later version of the application");
        }
    }

    /**
     * Call once, before any writeGranular method, because POI rejects a second sheet with the same
     * name.
     */
    public void createGranularSheet() {
        granularSheet = workbook.createSheet("Granular Test Report");
        granularSheet.createFreezePane(0, 1);
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    /**
     * The run's start time, made once with the writer; every run-time row of this run carries it.
     */
    public String getRunId() {
        return runId;
    }

    /**
     * Hands out starting columns in blocks of three (0, 3, 6, ...). It is synchronized so
     * concurrent callers never get the same block.
     */
    public synchronized int reserveColumn() {
        reservedColumns = reservedColumns + 3;
        return reservedColumns - 3;
    }

    /**
     * This terminates the JVM after saving. Any error row logged before this call ends up in the
     * written file. Before the constructor has made the Error Report sheet (its first save failed)
     * there is no sheet to log to.
     */
    public synchronized void exitWithError(String message) {
        if (errorSheet != null) {
            this.logError(message);
        }
        this.save();
        System.exit(1);
    }

    /**
     * No test step is known here, so the five identifying columns get the literal ERROR and the
     * message goes under Description. hasErrors() returns true afterwards.
     */
    public synchronized void logError(String message) {
        if (!hasErrors) {
            hasErrors = true;
        }

        String errorText = "ERROR";
        Row row = ExcelUtil.getOrCreateRow(errorSheet, errorRow);
        ExcelUtil.getOrCreateCell(row, 0).setCellValue(errorText);
        ExcelUtil.getOrCreateCell(row, 1).setCellValue(errorText);
        ExcelUtil.getOrCreateCell(row, 2).setCellValue(errorText);
        ExcelUtil.getOrCreateCell(row, 3).setCellValue(errorText);
        ExcelUtil.getOrCreateCell(row, 4).setCellValue(errorText);
        ExcelUtil.getOrCreateCell(row, 5).setCellValue(message);
        errorRow++;
    }

    /**
     * Writes one Error Report row for a step result, updates the step's result and hasErrors,
     * takes a screenshot when flagged, and picks the ResultType for the caller. A row is written
     * for any status, but only "error" and "fail" (case ignored) mark the step and set hasErrors.
     */
    private synchronized ResultType writeResult(TestContext testStep, StepResult result, int rowNumber, String expectedValue) {
        String description = testStep.getDescription();
        ElementLookup element = testStep.getElement();
        String action = testStep.getAction();

        String actual = result.getActual();
        String diff = result.getDiff();

        Row row = ExcelUtil.getOrCreateRow(errorSheet, errorRow);
        ExcelUtil.getOrCreateCell(row, 0).setCellValue(testStep.getBrowser());
        ExcelUtil.getOrCreateCell(row, 1).setCellValue(testStep.getFileName());
        ExcelUtil.getOrCreateCell(row, 2).setCellValue(testStep.getSheet().getSheetName());
        ExcelUtil.getOrCreateCell(row, 3).setCellValue(rowNumber);
        ExcelUtil.getOrCreateCell(row, 4).setCellValue(result.getStatus());
        ExcelUtil.getOrCreateCell(row, 5).setCellValue(description);
        // A step with no element shows NONE here, and its bug write-up leaves out the two element
        // lines.
        ExcelUtil.getOrCreateCell(row, 6).setCellValue(element == null ? "NONE" : element.getName());
        ExcelUtil.getOrCreateCell(row, 7).setCellValue(action);
        ExcelUtil.getOrCreateCell(row, 8).setCellValue(expectedValue);
        ExcelUtil.getOrCreateCell(row, 9).setCellValue(actual);
        ExcelUtil.getOrCreateCell(row, 10).setCellValue(diff);

        // The write-up puts Description, Action, Expected and Actual on separate lines, with
        // Element Info and Element Name added when an element exists, then a blank line and the
        // diff text.
        String bugWriteUp;
        if (element == null) {
            bugWriteUp = "Description: " + description + "\n"
                    + "Action: " + action + "\n"
                    + "Expected: " + expectedValue + "\n"
                    + "Actual: " + actual + "\n\n" + diff;
        } else {
            bugWriteUp = "Description: " + description + "\n"
                    + "Element Info: " + element.getLocatorType() + " = " + element.getLocatorValue() + "\n"
                    + "Element Name: " + element.getName() + "\n"
                    + "Action: " + action + "\n"
                    + "Expected: " + expectedValue + "\n"
                    + "Actual: " + actual + "\n\n" + diff;
        }

        ExcelUtil.getOrCreateCell(row, 11).setCellValue(bugWriteUp);
        // Putting a non-empty cell here keeps long text in column 11 from overflowing into the
        // next column when viewed.
        ExcelUtil.getOrCreateCell(row, 12).setCellValue(" ");
        errorRow++;

        boolean isError = result.getStatus().equalsIgnoreCase("error");
        boolean isFail = result.getStatus().equalsIgnoreCase("fail");

        if (isError) {
            testStep.getResult().markError();
            if (!hasErrors) {
                hasErrors = true;
            }
        } else if (isFail) {
            testStep.getResult().markFail();
            if (!hasErrors) {
                hasErrors = true;
            }
        }

        // Runs after the result row, so a screenshot row, or a screenshot error row, lands
        // directly below it.
        captureScreenshot(testStep);

        // The flag checks are case-sensitive and k is tested first, so flags "ck" return K. With
        // neither flag, an "error" status gives ERROR and every other status, including "fail",
        // gives STANDARD_FAIL.
        if (testStep.getFlags().contains("k")) {
            return ResultType.K;
        }
        if (testStep.getFlags().contains("c")) {
            return ResultType.C;
        }

        return isError ? ResultType.ERROR : ResultType.STANDARD_FAIL;
    }

    public synchronized ResultType recordResultWithExpected(TestContext testStep, StepResult result, String expectedValue) {
        // Uses the step's own row number but an expected value supplied by the caller.
        return writeResult(testStep, result, testStep.getRowNumber(), expectedValue);
    }

    public synchronized ResultType recordResult(TestContext testStep, StepResult result) {
        // Uses both the step's row number and the step's default expected value.
        return writeResult(testStep, result, testStep.getRowNumber(), testStep.getDefaultExpected());
    }

    public synchronized ResultType recordResultAtRow(TestContext testStep, StepResult result, int rowNumber) {
        // Reports at a row number given by the caller. The screenshot file name still uses the
        // step's own row number.
        return writeResult(testStep, result, rowNumber, testStep.getDefaultExpected());
    }

    /**
     * A row is written only when the flags contain "V" or "v". Any exception while taking or
     * copying the screenshot is recorded as an ERROR result through recordResult, which takes no
     * screenshot of its own.
     */
    private synchronized void captureScreenshot(TestContext testStep) {
        String flags = testStep.getFlags();
        try {
            if (!recordingCaptureError && (flags.contains("V") || flags.contains("v"))) {
                File source = ((TakesScreenshot) testStep.getDriver()).getScreenshotAs(OutputType.FILE);
                // The file is saved as output/<sanitized file name>-<row>-<description> .png, with
                // a space before the extension. Only the file-name part goes through
                // FileNameSanitizer.
                FileUtils.copyFile(source, new File("output/" + FileNameSanitizer.sanitize(testStep.getFileName()) + "-" + testStep.getRowNumber() + "-" + testStep.getDescription() + " .png"));

                Row row = ExcelUtil.getOrCreateRow(errorSheet, errorRow);
                ExcelUtil.getOrCreateCell(row, 0).setCellValue(testStep.getBrowser());
                ExcelUtil.getOrCreateCell(row, 1).setCellValue(testStep.getFileName());
                ExcelUtil.getOrCreateCell(row, 2).setCellValue(testStep.getSheet().getSheetName());
                ExcelUtil.getOrCreateCell(row, 3).setCellValue(testStep.getRowNumber());
                // Columns 4 and 8 to 11 say SCREENSHOT CAPTURED instead of result values, marking
                // this row as a capture event.
                ExcelUtil.getOrCreateCell(row, 4).setCellValue("SCREENSHOT CAPTURED");
                ExcelUtil.getOrCreateCell(row, 5).setCellValue(testStep.getDescription());
                ExcelUtil.getOrCreateCell(row, 6).setCellValue(testStep.getElement() == null ? "NONE" : testStep.getElement().getName());
                ExcelUtil.getOrCreateCell(row, 7).setCellValue(testStep.getAction());
                ExcelUtil.getOrCreateCell(row, 8).setCellValue("SCREENSHOT CAPTURED");
                ExcelUtil.getOrCreateCell(row, 9).setCellValue("SCREENSHOT CAPTURED");
                ExcelUtil.getOrCreateCell(row, 10).setCellValue("SCREENSHOT CAPTURED");
                ExcelUtil.getOrCreateCell(row, 11).setCellValue("SCREENSHOT CAPTURED");
                ExcelUtil.getOrCreateCell(row, 12).setCellValue(" ");
                errorRow++;
            }
        } catch (Exception ex) {
            // Java monitors are reentrant, so the nested synchronized recordResult call runs on
            // the same thread without blocking. The flag is cleared afterwards so later steps can
            // take screenshots again.
            recordingCaptureError = true;
            recordResult(testStep, new StepResult("ERROR", "Error while capturing screenshot: " + ex.toString(), ex.toString()));
            recordingCaptureError = false;
        }
    }

    public synchronized void writeSummaryRow(FileTestContext fileContext, String fileName) {
        try {
            // Example: a total of 10 with 3 fails and 2 errors gives 5. A total of 2 with 2 fails
            // and 1 error gives -1, which is clamped to 0.
            int passCount = fileContext.getTotal() - fileContext.getFailCount() - fileContext.getErrorCount();
            passCount = Math.max(0, passCount);

            Row row = ExcelUtil.getOrCreateRow(summarySheet, summaryRow);
            ExcelUtil.getOrCreateCell(row, 0).setCellValue(fileName);
            ExcelUtil.getOrCreateCell(row, 1).setCellValue(fileContext.getTotal());
            ExcelUtil.getOrCreateCell(row, 2).setCellValue(passCount);
            ExcelUtil.getOrCreateCell(row, 3).setCellValue(fileContext.getFailCount());
            ExcelUtil.getOrCreateCell(row, 4).setCellValue(fileContext.getErrorCount());
            ExcelUtil.getOrCreateCell(row, 5).setCellValue(fileContext.getAdaErrors());

            boolean hasFailOrError = fileContext.getErrorCount() > 0 || fileContext.getFailCount() > 0;
            // Column 6 turns red when any fail or error was counted, and column 7 when any ADA
            // error was; otherwise each is green.
            ExcelUtil.applyFill(workbook, ExcelUtil.getOrCreateCell(row, 6), hasFailOrError ? IndexedColors.RED : IndexedColors.GREEN);
            ExcelUtil.applyFill(workbook, ExcelUtil.getOrCreateCell(row, 7), fileContext.getAdaErrors() > 0 ? IndexedColors.RED : IndexedColors.GREEN);

            // The cursor moves only after every cell is written. If anything above throws, the
            // exception is dropped and the next call writes over the same row.
            summaryRow++;
        } catch (Exception ex) {
            // Suppress exception
        }
    }

    /**
     * Uses the configured Accessibility.STANDARD to pick guidelines to leave out. WCAG2A keeps
     * only A, WCAG2AA keeps A and AA, and WCAG2AAA keeps all three levels and drops any other
     * standard. Any other configured value excludes nothing.
     */
    private static boolean isExcludedStandard(Standard standard) {
        if (Accessibility.STANDARD == Standard.WCAG2A) {
            return standard != Standard.WCAG2A;
        } else if (Accessibility.STANDARD == Standard.WCAG2AA) {
            return standard != Standard.WCAG2A && standard != Standard.WCAG2AA;
        } else if (Accessibility.STANDARD == Standard.WCAG2AAA) {
            return standard != Standard.WCAG2A && standard != Standard.WCAG2AA && standard != Standard.WCAG2AAA;
        }
        return false;
    }

    /**
     * The body runs once per writer, and later calls do nothing. It must run before writeIssue,
     * which writes to the two issue sheets and row cursors created here.
     */
    public synchronized void createAdaSummary() {
        if (!adaSummaryCreated) {
            XSSFSheet adaSummarySheet = workbook.createSheet("ADA Summary");

            String[] headers = {"Guideline Code", "Guideline Title", "WCAG Standard", "Errors Found"};
            for (int i = 0; i < headers.length; i++) {
                Row headerRow = ExcelUtil.getOrCreateRow(adaSummarySheet, 0);
                Cell cell = ExcelUtil.getOrCreateCell(headerRow, i);
                cell.setCellValue(headers[i]);
                ExcelUtil.applyDefaultStyle(workbook, cell);
            }
            adaSummarySheet.createFreezePane(0, 1);
            // Column E (index 4) is the narrow colour column. Each data row gets a red or green
            // cell there, and E1 is the overall ribbon.
            adaSummarySheet.setColumnWidth(4, 800);

            SheetConditionalFormatting formatting = adaSummarySheet.getSheetConditionalFormatting();

            int rowIndex = 1;
            for (var guideline : WcagCriteria.criteria) {
                if (isExcludedStandard(guideline.getStandard())) {
                    continue;
                }

                // COUNTIF looks for the code with dots replaced by underscores, for example
                // "1.4.3" becomes "1_4_3". It matches that text followed by "." or "_" anywhere in
                // column C of the "ADA Errors" sheet, which holds the issue codes written by
                // writeIssue, so "1_4_1" does not count "1_4_10". The sheet name in the formula
                // must stay equal to the one created below.
                String adaCode = guideline.getCode().replace(".", "_");
                Row row = ExcelUtil.getOrCreateRow(adaSummarySheet, rowIndex);

                ExcelUtil.getOrCreateCell(row, 0).setCellValue(guideline.getCode());
                ExcelUtil.getOrCreateCell(row, 1).setCellValue(guideline.getTitle());
                ExcelUtil.getOrCreateCell(row, 2).setCellValue(guideline.getStandard().toString());
                ExcelUtil.getOrCreateCell(row, 3).setCellFormula("COUNTIF('ADA Errors'!C:C,\"*" + adaCode + ".*\")+COUNTIF('ADA Errors'!C:C,\"*" + adaCode + "_*\")");

                // CONDITIONAL FORMATTING FOR "Errors Found" COLUMN
                String cellRef = "D" + (rowIndex + 1);

                // cellRef is the 1-based address of this row's count, so rowIndex 1 gives D2.
                // ISNUMBER keeps a non-numeric or error result from colouring the cell.
                String formulaRed = "AND(ISNUMBER($" + cellRef + "), $" + cellRef + ">0)";
                ConditionalFormattingRule redRule = formatting.createConditionalFormattingRule(formulaRed);
                PatternFormatting redFill = redRule.createPatternFormatting();
                redFill.setFillBackgroundColor(IndexedColors.RED.index);
                redFill.setFillPattern(PatternFormatting.SOLID_FOREGROUND);

                String formulaGreen = "AND(ISNUMBER($" + cellRef + "), $" + cellRef + "=0)";
                ConditionalFormattingRule greenRule = formatting.createConditionalFormattingRule(formulaGreen);
                PatternFormatting greenFill = greenRule.createPatternFormatting();
                greenFill.setFillBackgroundColor(IndexedColors.GREEN.index);
                greenFill.setFillPattern(PatternFormatting.SOLID_FOREGROUND);

                // The rules are attached to column E of the same row, so the colour sits beside
                // the count it tests.
                CellRangeAddress range = CellRangeAddress.valueOf("E" + (rowIndex + 1));
                ConditionalFormattingRule[] rules = {redRule, greenRule};
                formatting.addConditionalFormatting(new CellRangeAddress[]{range}, rules);
                rowIndex++;
            }

            // CONDITIONAL FORMATTING FOR SUMMARY RIBBON
            // Green for success
            String successFormula = "SUM(D1:D" + rowIndex + ")=0";
            // After the loop, rowIndex equals the last filled spreadsheet row. With three kept
            // guidelines, rows 2 to 4 are filled, rowIndex is 4 and the sum covers D1:D4, where
            // SUM ignores the text header in D1. With no kept guidelines only D1 is summed, giving
            // 0, so the ribbon is green.
            ConditionalFormattingRule successRule = formatting.createConditionalFormattingRule(successFormula);
            PatternFormatting successFill = successRule.createPatternFormatting();
            successFill.setFillBackgroundColor(IndexedColors.GREEN.index);
            successFill.setFillPattern(PatternFormatting.SOLID_FOREGROUND);

            // Red for failure
            String failFormula = "SUM(D1:D" + rowIndex + ")>0";
            ConditionalFormattingRule failRule = formatting.createConditionalFormattingRule(failFormula);
            PatternFormatting failFill = failRule.createPatternFormatting();
            failFill.setFillBackgroundColor(IndexedColors.RED.index);
            failFill.setFillPattern(PatternFormatting.SOLID_FOREGROUND);

            CellRangeAddress summaryCell = CellRangeAddress.valueOf("E1");
            ConditionalFormattingRule[] summaryRules = {successRule, failRule};
            formatting.addConditionalFormatting(new CellRangeAddress[]{summaryCell}, summaryRules);

            // Only columns 0 to 3 are auto-sized, so the 800 width set on column E stays.
            for (int i = 0; i < headers.length; i++) {
                adaSummarySheet.autoSizeColumn(i);
            }

            // This name must match the 'ADA Errors' reference in the COUNTIF formulas written
            // above.
            adaErrorsSheet = workbook.createSheet("ADA Errors");
            adaWarningsSheet = workbook.createSheet("ADA Warnings");

            String[] issueHeaders = {"File Name", "Issue Type", "Issue Code", "Issue Element", "Issue Message"};

            Row errorsHeaderRow = ExcelUtil.getOrCreateRow(adaErrorsSheet, 0);
            for (int i = 0; i < issueHeaders.length; i++) {
                Cell cell = ExcelUtil.getOrCreateCell(errorsHeaderRow, i);
                ExcelUtil.applyDefaultStyle(workbook, cell);
                cell.setCellValue(issueHeaders[i]);
                adaErrorsSheet.autoSizeColumn(i);
            }

            // 8000 units is about 31 characters, wide enough for file names, issue codes and
            // messages.
            adaErrorsSheet.setColumnWidth(0, 8000);
            adaErrorsSheet.setColumnWidth(2, 8000);
            adaErrorsSheet.setColumnWidth(4, 8000);

            Row warningsHeaderRow = ExcelUtil.getOrCreateRow(adaWarningsSheet, 0);
            for (int i = 0; i < issueHeaders.length; i++) {
                Cell cell = ExcelUtil.getOrCreateCell(warningsHeaderRow, i);
                ExcelUtil.applyDefaultStyle(workbook, cell);
                cell.setCellValue(issueHeaders[i]);
                adaWarningsSheet.autoSizeColumn(i);
            }

            adaWarningsSheet.setColumnWidth(0, 8000);
            adaWarningsSheet.setColumnWidth(2, 8000);
            adaWarningsSheet.setColumnWidth(4, 8000);

            adaErrorRow = 1;
            adaWarningRow = 1;

            adaSummaryCreated = true;
        }
    }

    /**
     * Removes Accessibility.REPORT_PATH and everything in it, and any exception is ignored.
     */
    public static void deleteAccessibilityDir() {
        try {
            FileUtils.deleteDirectory(new File(Accessibility.REPORT_PATH));
        } catch (Exception ignored) {
            // Suppress
        }
    }

    /**
     * Issue type 1 goes to ADA Errors and is counted on the file context. Type 2 goes to ADA
     * Warnings and is not counted, and other types are dropped. The code in column C is what the
     * ADA Summary COUNTIF formulas search.
     */
    public synchronized void writeIssue(FileTestContext fileContext, String fileName, Issue issue) {
        if (issue.getIssueType() == 1) {
            Row row = ExcelUtil.getOrCreateRow(adaErrorsSheet, adaErrorRow);
            ExcelUtil.getOrCreateCell(row, 0).setCellValue(fileName);
            ExcelUtil.getOrCreateCell(row, 1).setCellValue("ERROR");
            ExcelUtil.getOrCreateCell(row, 2).setCellValue(issue.getIssueCode());
            ExcelUtil.getOrCreateCell(row, 3).setCellValue(issue.getIssueElement());
            ExcelUtil.getOrCreateCell(row, 4).setCellValue(issue.getIssueMsg());
            ExcelUtil.getOrCreateCell(row, 5).setCellValue(" ");
            adaErrorRow++;

            fileContext.incrementAdaErrors();

            // The console notice prints once per writer, on the first ADA error of the run.
            if (!adaErrorLogged) {
                System.out.println(">>> ADA error found");
                adaErrorLogged = true;
            }
        } else if (issue.getIssueType() == 2) {
            Row row = ExcelUtil.getOrCreateRow(adaWarningsSheet, adaWarningRow);
            ExcelUtil.getOrCreateCell(row, 0).setCellValue(fileName);
            ExcelUtil.getOrCreateCell(row, 1).setCellValue("Warning");
            ExcelUtil.getOrCreateCell(row, 2).setCellValue(issue.getIssueCode());
            ExcelUtil.getOrCreateCell(row, 3).setCellValue(issue.getIssueElement());
            ExcelUtil.getOrCreateCell(row, 4).setCellValue(issue.getIssueMsg());
            ExcelUtil.getOrCreateCell(row, 5).setCellValue(" ");
            adaWarningRow++;
        }
    }

    public synchronized void logRegenerate(TestContext step) {
        // Writes a REGENERATE row from the step, with the regenerated value under Element Name.
        // Columns 7, 8, 10 and 11 stay empty, and hasErrors is not touched.
        Row row = ExcelUtil.getOrCreateRow(errorSheet, errorRow);
        ExcelUtil.getOrCreateCell(row, 0).setCellValue(step.getBrowser());
        ExcelUtil.getOrCreateCell(row, 1).setCellValue(step.getFileName());
        ExcelUtil.getOrCreateCell(row, 2).setCellValue(step.getSheet().getSheetName());
        ExcelUtil.getOrCreateCell(row, 3).setCellValue(step.getRowNumber());
        ExcelUtil.getOrCreateCell(row, 4).setCellValue("REGENERATE");
        ExcelUtil.getOrCreateCell(row, 5).setCellValue("ELEMENT REGENERATED");
        ExcelUtil.getOrCreateCell(row, 6).setCellValue(step.getRegenerateValue());
        ExcelUtil.getOrCreateCell(row, 9).setCellValue("ELEMENT REGENERATED");
        ExcelUtil.getOrCreateCell(row, 12).setCellValue(" ");
        errorRow++;
    }

    public synchronized void logAiRegenerate(String browser, String fileName, String sheetName, int rowNumber, String value) {
        // Uses the same row layout as logRegenerate but takes plain values, so no step object is
        // needed; only the Description text differs.
        Row row = ExcelUtil.getOrCreateRow(errorSheet, errorRow);
        ExcelUtil.getOrCreateCell(row, 0).setCellValue(browser);
        ExcelUtil.getOrCreateCell(row, 1).setCellValue(fileName);
        ExcelUtil.getOrCreateCell(row, 2).setCellValue(sheetName);
        ExcelUtil.getOrCreateCell(row, 3).setCellValue(rowNumber);
        ExcelUtil.getOrCreateCell(row, 4).setCellValue("REGENERATE");
        ExcelUtil.getOrCreateCell(row, 5).setCellValue("ELEMENT REGENERATED BY AI");
        ExcelUtil.getOrCreateCell(row, 6).setCellValue(value);
        ExcelUtil.getOrCreateCell(row, 9).setCellValue("ELEMENT REGENERATED");
        ExcelUtil.getOrCreateCell(row, 12).setCellValue(" ");
        errorRow++;
    }


    // GRANULAR LOGIC

    synchronized void writeGranularHeader(String fileName, int column) {
        // Row 0 holds each file's name at its reserved column. That column is widened to about 31
        // characters, and the next one, which holds the status fill, is narrowed to about three.
        Cell cell = ExcelUtil.getOrCreateCell(granularSheet, 0, column);
        ExcelUtil.applyDefaultStyle(workbook, cell);
        cell.setCellValue(fileName);

        granularSheet.setColumnWidth(column + 1, 800);
        granularSheet.setColumnWidth(column, 8000);
    }

    public synchronized void writeGranularStatus(boolean passed, int column) {
        Cell cell = ExcelUtil.getOrCreateCell(granularSheet, 0, column + 1);
        // Colours the row-0 cell beside the file name green or red for the file's overall outcome.
        ExcelUtil.applyFill(workbook, cell, passed ? IndexedColors.GREEN : IndexedColors.RED);
        cell.setCellValue(" ");
    }

    public synchronized void writeGranularResult(String testId, ResultType resultType, FileTestContext fileContext) {
        // The row and column come from the file context. The test id goes at that column, and any
        // fill goes one column to the right.
        ExcelUtil.getOrCreateCell(granularSheet, fileContext.getRowIndex(), fileContext.getColumnIndex()).setCellValue(testId);

        // UNDETERMINED leaves only the id and PASS fills green. Every other type, including K, C,
        // ERROR and STANDARD_FAIL, fills red and sets the file as not passed.
        if (resultType == ResultType.UNDETERMINED) {
            // No action needed
        } else if (resultType == ResultType.PASS) {
            Cell cell = ExcelUtil.getOrCreateCell(granularSheet, fileContext.getRowIndex(), fileContext.getColumnIndex() + 1);
            cell.setCellValue(" ");
            ExcelUtil.applyFill(workbook, cell, IndexedColors.GREEN);
        } else {
            fileContext.setPassed(false);
            Cell cell = ExcelUtil.getOrCreateCell(granularSheet, fileContext.getRowIndex(), fileContext.getColumnIndex() + 1);
            cell.setCellValue(" ");
            ExcelUtil.applyFill(workbook, cell, IndexedColors.RED);
        }

        // Called for every result type, including UNDETERMINED.
        fileContext.markDone();
    }

    /**
     * closed is set before the write is attempted, so isClosed() reports true even if writing
     * fails. The workbook is written and closed at most once, and a failed write is not tried
     * again; repeated calls skip straight to the wait.
     */
    public void save() {
        try {
            closed = true;
            if (!saved) {
                // Writes to a fixed path under output. Try-with-resources closes the stream before
                // the workbook itself is closed.
                try (FileOutputStream outputStream = new FileOutputStream(new File("output/output.xlsx"))) {
                    workbook.write(outputStream);
                }
                workbook.close();
                saved = true;
            }
            // Waits up to 30,000 ms for FileTestContext.running to become false and
            // Timeouts.sequence to reach zero, re-checking back to back with no sleep. On timeout
            // it returns early and skips deleteAccessibilityDir.
            long startTime = System.currentTimeMillis();
            // On timeout, return without deleting the accessibility directory
            while (FileTestContext.running || Timeouts.sequence.get() > 0) {
                if ((System.currentTimeMillis() - startTime) > 30000) {
                    return;
                }
            }
        } catch (Exception ex) {
            // On a write failure, the accessibility directory is removed before exitWithError.
            // exitWithError calls save() again, which writes nothing, and ends the process.
            saved = true;
            this.deleteAccessibilityDir();
            System.out.println("Couldn't close output");
            ex.printStackTrace();
            this.exitWithError("ERROR closing output: Make sure output file is closed. " + ex.toString());
        }

        // Reached after a write, or a skipped write, once the wait loop ends without timing out.
        this.deleteAccessibilityDir();
    }

    public boolean isClosed() {
        return closed;
    }
}
