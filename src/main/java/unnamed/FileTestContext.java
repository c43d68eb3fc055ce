/*
 * Holds the running totals for one test file in one browser: steps counted, fails, errors and ADA
 * errors, plus the element map that is refilled for each sheet and the cell position in the
 * granular report. Keywords and the runner change the counters through the mark and increment
 * methods and read them back through the getters. When granular reporting is on, the constructor
 * reserves a report column once; after that, markDone moves down one row per step. recordRunTime
 * is separate from the counters: it appends one row to output/data.xlsx while holding a class-wide
 * lock, and it sets the running flag that the report writer's save checks.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * One test file's run in one browser: the steps run, fails, errors and ADA errors, the element
 * map of the sheet being run, and its place in the granular report.
 */
public class FileTestContext {

    /**
     * True while a run time is being written to output/data.xlsx; the report writer's save waits
     * for it.
     */
    static volatile boolean running = false;

    private final ExcelReportWriter reporter;
    private final String environment;
    private final String runId;
    /**
     * Belongs to this file context and is cleared and refilled by SeleniumUtil.startModule for
     * each sheet, so element names from an earlier sheet never carry over. If two rows in column J
     * share a name, the later row replaces the earlier one.
     */
    private final Map<String, ElementLookup> elementMap = new HashMap<>();
    private int total;
    private int failCount;
    private int errorCount;
    private int adaErrors;
    private int changeCount;
    /**
     * Starts true, and only setPassed changes it.
     */
    private boolean passed = true;
    /**
     * Starts at 1, so the first step's granular cell lands in the second row; markDone adds one
     * per step.
     */
    private int rowIndex = 1;
    /**
     * Stays 0 when granular reporting is off.
     */
    private int columnIndex;

    public FileTestContext(ExcelReportWriter reporter, String environment, boolean granular, String fileName, String runId) {
        this.reporter = reporter;
        this.environment = environment;
        this.runId = runId;
        // reserveColumn is called at most once per context, which gives each file and browser pair
        // its own column.
        if (granular) {
            columnIndex = reporter.reserveColumn();
        }
    }

    public void countStep() {
        total++;
    }

    public void markFail() {
        failCount++;
    }

    public void markError() {
        errorCount++;
    }

    public void incrementAdaErrors() {
        adaErrors++;
    }

    public int getTotal() {
        return total;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getAdaErrors() {
        return adaErrors;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public Map<String, ElementLookup> getElementMap() {
        return elementMap;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * The step's granular cell is written; the next one goes below it.
     */
    public void markDone() {
        rowIndex++;
    }

    /**
     * False when no step was counted, so a file whose steps were all filtered out or never reached
     * records no run time.
     */
    public boolean shouldRecordRunTime() {
        return total > 0;
    }

    /**
     * Appends run id, environment, file, browser and milliseconds to output/data.xlsx, which is
     * made with a header row when missing.
     */
    public void recordRunTime(String fileName, String browser, long elapsedMillis) {
        // The class lock makes each read, append and write of data.xlsx finish before the next one
        // starts, including across parallel chunks. Without it, two chunks could load the same
        // file and one of the appended rows would be lost.
        synchronized (FileTestContext.class) {
            running = true;
            try {
                File dataFile = new File("output/data.xlsx");
                XSSFWorkbook workbook;
                if (dataFile.exists()) {
                    try (FileInputStream in = new FileInputStream(dataFile)) {
                        workbook = new XSSFWorkbook(in);
                    }
                } else {
                    workbook = new XSSFWorkbook();
                    Row header = workbook.createSheet("Run Times").createRow(0);
                    String[] headers = {"Run ID", "Environment", "File Name", "Browser", "Run Time (ms)"};
                    for (int i = 0; i < headers.length; i++) {
                        header.createCell(i).setCellValue(headers[i]);
                        ExcelUtil.applyDefaultStyle(workbook, header.getCell(i));
                    }
                }
                // For a new file this is the Run Times sheet created above; for an existing file
                // it is whatever sheet comes first.
                XSSFSheet sheet = workbook.getSheetAt(0);
                // With only the header present, getLastRowNum is 0, so the first run time goes to
                // row 1.
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                row.createCell(0).setCellValue(runId);
                row.createCell(1).setCellValue(environment);
                row.createCell(2).setCellValue(fileName);
                row.createCell(3).setCellValue(browser);
                row.createCell(4).setCellValue(elapsedMillis);
                try (FileOutputStream out = new FileOutputStream(dataFile)) {
                    workbook.write(out);
                }
                workbook.close();
            } catch (Exception e) {
                reporter.logError("ERROR writing run time to output/data.xlsx: " + e.toString());
            } finally {
                running = false;
            }
        }
    }
}
