package unnamed;

import java.io.File;

/**
 * The start: runs every workbook in tests/ with the settings in settings.properties and writes
 * output/output.xlsx. Exits 1 when any error or fail was recorded.
 */
public class Main {

    public static void main(String[] args) {
        new File("output").mkdirs();
        ExcelReportWriter reporter = new ExcelReportWriter();
        Settings settings = null;
        try {
            settings = new Settings("settings.properties");
        } catch (Exception e) {
            System.out.println("No settings.properties found in the working folder.");
            reporter.exitWithError("ERROR: Make sure settings.properties exists in project dir. " + e.toString());
        }
        if (settings.isGranularReporting()) {
            reporter.createGranularSheet();
        }
        ExcelTestSuite.registerHandlers();
        ElementChecks.registerHandlers();
        new ExcelTestRunner(reporter, settings).runAllTests();
        System.exit(reporter.hasErrors() ? 1 : 0);
    }
}
