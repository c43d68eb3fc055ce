/*
 * Runs every readable .xlsx workbook in the tests folder against each configured browser, sending
 * results to the shared report writer and writing them back into the workbooks. The constructor
 * collects the files, and runAllTests either runs them in this thread or splits them into
 * per-processor chunks run in parallel, then saves the report once. For each browser and file,
 * runFilesInBrowsers opens the workbook, resolves its start URL and runs the optional
 * accessibility audit in a separate headless Chrome. runWorkbookSteps then walks each step sheet
 * row by row and sends every action keyword through executeAction, and saveAndCloseWorkbook writes
 * the workbook back.
 */
package unnamed;

import io.github.sridharbandi.Accessibility;
import io.github.sridharbandi.AccessibilityRunner;
import io.github.sridharbandi.modal.Issue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LoggingPreferences;

public class ExcelTestRunner {
    
    private final List<File> testFiles;
    private final ExcelReportWriter reporter;
    private final Settings settings;
    
    /**
     * A missing tests folder makes listFiles return null, which is logged and saved to the report
     * before the process exits with status 1. Only regular, readable files whose names end in xlsx
     * are kept, in the order the file system lists them.
     */
    public ExcelTestRunner(ExcelReportWriter reporter, Settings settings){
        this.reporter = reporter;
        this.settings = settings;
        testFiles = new ArrayList<>();
        try{
            File[] filesList = new File("./tests").listFiles();
            if(filesList == null){
                System.out.println("No files found in test folder.");
                reporter.logError("ERROR: Make sure tests folder exists in project dir.");
                reporter.save();
                System.exit(1);
            }else {
                for (File file : filesList) {
                    if (file != null && file.isFile() && file.canRead() && file.getName().endsWith("xlsx")) {
                        // A hidden file whose name starts with ~ is taken as a workbook still open
                        // elsewhere and is reported through exitWithError.
                        if (file.isHidden() && file.getName().startsWith("~"))
                            reporter.exitWithError("ERROR: Make sure all excel test files are closed before running");
                        testFiles.add(file);
                    }
                }
            }
        }catch (Exception e){
            reporter.logError("ERROR: Make sure tests folder exists in project dir. "+e.toString());
            reporter.save();
            System.exit(1);
        }
    }
    
    /**
     * Files are dealt round-robin into one chunk per usable processor. With 8 processors (7
     * usable) and 10 files, chunk 0 gets files 0 and 7, chunk 1 files 1 and 8, chunk 2 files 2 and
     * 9, and chunks 3 to 6 one file each. When there are no more files than usable processors,
     * each file is its own chunk. With parallel off or a single file, everything runs in this
     * thread.
     */
    public void runAllTests(){
        List<List<File>> filesChunks = new ArrayList<>();
        int fileCount = testFiles.size();
        if(settings.isParallel() && fileCount > 1) {
            // leave one processor free for the rest of the system
            int idealProcessors = Math.max(Runtime.getRuntime().availableProcessors()-1, 1);
            if(fileCount <= idealProcessors) {
                for (File file : testFiles) filesChunks.add(Collections.singletonList(file));
            }else{
                for(int i = 0; i < idealProcessors; i++){
                    filesChunks.add(new ArrayList<>());
                }
                for(int i = 0; i < fileCount; i++){
                    int location = i % idealProcessors;
                    File file = testFiles.get(i);
                    filesChunks.get(location).add(file);
                }
            }
            // forEach on the parallel stream returns only after every chunk has finished, so the
            // save below sees all results; each chunk creates its own drivers.
            filesChunks.parallelStream().forEach(list -> runFilesInBrowsers(settings.getBrowsers(), list));
        }else{
            runFilesInBrowsers(settings.getBrowsers(), testFiles);
        }
        reporter.save();
    }
    
    /**
     * For each browser config a driver is created, either from the settings or from that config,
     * and a null driver skips the config. The file counter spans every config in this call, so in
     * the trial mode, once two file runs have finished on any browsers, the file loop ends at once
     * for that config and each later one.
     */
    private void runFilesInBrowsers(List<BrowserConfig> whichBrowsers, List<File> filesList) {
        int testFileCount = 0;
        for (BrowserConfig config : whichBrowsers) {
            // An empty or null config name is labelled Unknown, and a config named headless in any
            // case is labelled Headless Chrome.
            String titleName = "Unknown";
            if(config.getName() != null && config.getName().length() != 0) titleName = config.getName();
            if(titleName.equalsIgnoreCase("headless"))
                titleName = "Headless Chrome";

            WebDriver driver;
            if (settings.useCustomDriver()) {
                driver = SeleniumUtil.createDriverFromSettings(reporter, settings);
            } else {
                driver = SeleniumUtil.createDriver(config, reporter);
            }
            if (driver == null) continue;
            try {
                SeleniumUtil.configureWindow(driver, config, settings);
                // The device type comes from the actual window width after configureWindow: under
                // 720 is mobile, 720 to 1279 is tablet, and anything wider is desktop, so a
                // 1024-wide window counts as a tablet.
                int windowWidth = driver.manage().window().getSize().width;
                SeleniumUtil.DeviceType deviceType;
                if (windowWidth < 720) deviceType = SeleniumUtil.DeviceType.MOBILE;
                else if (windowWidth < 1280) deviceType = SeleniumUtil.DeviceType.TABLET;
                else deviceType = SeleniumUtil.DeviceType.DESKTOP;

                // The settings keep it per thread, so under parallel runs each chunk keeps its own.
                settings.setDeviceType(deviceType);
                for (File file : filesList) {
                	if(TrialLicense.isTrial && testFileCount >= 2) {
                		System.out.println(">>> Trial version does not support more than 2 test files. Please contact Acme Testing to license and support the development of our codeless automation framework");
                		reporter.logError("Trial version does not support more than 2 test files. Please contact Acme Testing to license and support the development of our codeless automation framework");
                		break;
                	}

                    // Everything before the first dot names the test in reports and console
                    // output, so checkout.v2.xlsx is reported as checkout.
                    String fileName = file.getName().substring(0, file.getName().indexOf("."));
                    System.out.println(">>> Starting " + fileName + " test...");
                    FileTestContext fileTestContext = new FileTestContext(reporter,settings.getEnvironment(),settings.isGranularReporting(), fileName, reporter.getRunId());

                    long testStartTime = System.currentTimeMillis();
                    FileInputStream inputStream = new FileInputStream(file);
                    XSSFWorkbook workbook = new XSSFWorkbook(inputStream);
                    // Formulas are evaluated right after loading, so formula cells hold computed
                    // results before any step reads them.
                    workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();

                    String startUrl = resolveStartUrl(workbook, settings);
                    runAccessibilityAudit(fileTestContext, startUrl, fileName);

                    try {
                        // The test type is compared without spaces or case. functional runs only
                        // steps flagged f, smoke runs only steps flagged s, and any other type
                        // runs every step not flagged n.
                        switch (config.getTestType().replace(" ", "").toLowerCase()) {
                            case "functional":
                                runWorkbookSteps(fileTestContext, driver, workbook, startUrl, "f", titleName, fileName);
                                break;
                            case "smoke":
                                runWorkbookSteps(fileTestContext, driver, workbook, startUrl, "s", titleName, fileName);
                                break;
                            default:
                                runWorkbookSteps(fileTestContext, driver, workbook, startUrl, "", titleName, fileName);
                                break;
                        }
                    } catch (Exception e) {
                        // The workbook is saved and closed here and then again below; the second
                        // pass finds it closed and writes nothing.
                        saveAndCloseWorkbook(fileTestContext, workbook, inputStream, file.getName());
                        e.printStackTrace();
                        SeleniumUtil.reportFileError(reporter, fileTestContext, "ERROR: " + e.toString());
                    }
                    saveAndCloseWorkbook(fileTestContext, workbook, inputStream, file.getName());

                    // The elapsed time is measured from just before the workbook was opened, so it
                    // covers loading, the audit, the steps and the write back.
                    if (fileTestContext.shouldRecordRunTime()) {
                        long elapsedTime = (System.currentTimeMillis() - testStartTime);
                        fileTestContext.recordRunTime(fileName, titleName, elapsedTime);
                    }
                    if (settings.isGranularReporting()) {
                        reporter.writeGranularHeader(fileName, fileTestContext.getColumnIndex());
                        reporter.writeGranularStatus(fileTestContext.isPassed(), fileTestContext.getColumnIndex());
                    }
                    // A file is counted only after it finishes, including one whose steps threw
                    // and were caught above, so the trial limit counts completed file runs.
                    testFileCount++;
                    reporter.writeSummaryRow(fileTestContext, fileName);
                }
                // One driver serves every file for this config and is quit after the last one. An
                // exception anywhere in this loop, such as failing to open a workbook, calls
                // quitAll, logs the error and saves the report before the process exits with
                // status 1.
                driver.quit();
            } catch (Exception e) {
                SeleniumUtil.quitAll();
                reporter.logError("FATAL ERROR: " + e.toString());
                reporter.save();
                System.exit(1);
            }
        }
    }
    
    /**
     * A cell value shorter than 4 characters or not starting with http is treated as a path under
     * the base URL. Every domain/ is removed along with one leading slash, and the rest is joined
     * to the base with exactly one slash: domain/cart under a base ending in shop gives the base
     * plus /cart. An empty cell, a single space or a dot gives the base URL itself, and the base
     * must be non-empty whenever a path remains.
     */
    private String resolveStartUrl(XSSFWorkbook workbook, Settings settings){
        String workbookStartUrl = ExcelUtil.getCellText(workbook.getSheetAt(0), 0, 1);
        String baseUrl = settings.getBaseUrl();
        if (workbookStartUrl.length() < 4 || !workbookStartUrl.startsWith("http")) {
            String subPath = workbookStartUrl.replace("domain/", "");
            if (subPath.length() == 0 || subPath.equals(" ") || subPath.equals(".")) workbookStartUrl = baseUrl;
            else {
                if (subPath.charAt(0) == '/')
                    subPath = subPath.substring(1);
                if (baseUrl.charAt(baseUrl.length() - 1) == '/')
                    workbookStartUrl = baseUrl + subPath;
                else
                    workbookStartUrl = baseUrl + "/" + subPath;
            }
        }
        return workbookStartUrl;
    }
    
    // =========================ADA-compliance=========================

    private void runAccessibilityAudit(FileTestContext fileTestContext, String startUrl, String fileName){
        Accessibility.LOG_RESULTS = false;
        Accessibility.REPORT_PATH = "application - Acme Page Runner/accessibility";
        String ada = settings.getAdaMode();
        if(ada.equals("yes") || ada.equals("web") || ada.equals("tablet") || ada.equals("mobile")){
            System.out.println(">>> Running ADA audit for "+fileName+" file");
            reporter.createAdaSummary();
            Session.getInstance().reset();
            System.setProperty("webdriver.chrome.args", "--disable-logging");
            System.setProperty("webdriver.chrome.silentOutput", "true");
            ChromeOptions option = new ChromeOptions();
            LoggingPreferences logs = new LoggingPreferences();
            logs.enable("browser", Level.ALL);
            option.setCapability("goog:loggingPrefs",logs);
            option.setHeadless(true);
            WebDriver driver = new ChromeDriver(option);
            SeleniumUtil.registerDriver(driver);
            Dimension dimension;
            if(ada.equals("mobile")) dimension = new Dimension(480,800);
            else if(ada.equals("tablet")) dimension = new Dimension(800,600);
            else dimension = new Dimension(1920,1080);

            driver.manage().window().setSize(dimension);

            AccessibilityRunner accessibilityRunner = new AccessibilityRunner(driver);
            try{
                // On either early return below, this audit driver is quit first.
                driver.get(startUrl);
            }catch (Exception e){
                reporter.logError("ERROR finding page: "+e.toString());
                driver.quit();
                return;
            }
            try {
                accessibilityRunner.execute(FileNameSanitizer.sanitize(driver.getTitle()));
            }catch (Exception e){
                reporter.logError("ERROR RUNNING ADA for ["+startUrl+"]: "+e.toString());
                driver.quit();
                return;
            }
            List<Issue> issueList = accessibilityRunner.getIssueList();
            for(Issue issue: issueList) reporter.writeIssue(fileTestContext, fileName, issue);
            driver.quit();
            System.out.println(">>> ADA audit complete. Executing tests...");
        }
    }

    // ===========================main-loop============================
    
    private void runWorkbookSteps(FileTestContext fileTestContext, WebDriver driver, XSSFWorkbook workbook, String startUrl, String testMode, String titleName, String fileName) {
        try {
            driver.get(startUrl);
        } catch (Exception e) {
            reporter.logError("ERROR finding page: " + e.toString());
            return;
        }

        //Sheet 0 is skipped because it is just the start page.

        ResultType testModuleStatus = ResultType.PASS;
        for (int sheetNumber = 1; sheetNumber < workbook.getNumberOfSheets(); sheetNumber++) {
            if(TrialLicense.isTrial && sheetNumber >= 3) {
            	System.out.println(">>> Trial version does not support more than 2 test sheets. Please contact Acme Testing to license and support the development of our codeless automation framework");
            	reporter.logError("Trial version does not support more than 2 test sheets. Please contact Acme Testing to license and support the development of our codeless automation framework");
				break;
            }
            // The status holds the result of the last executed step and carries over between
            // sheets, but it is checked only before a sheet starts. A K result therefore stops all
            // later sheets, and a C result skips each later sheet because nothing resets it, while
            // the rows of the current sheet run on either way.
            if (testModuleStatus == ResultType.K) {
                break;
            }
            if (testModuleStatus == ResultType.C) {
                continue;
            }

            XSSFSheet testModule = workbook.getSheetAt(sheetNumber);
            SeleniumUtil.startModule(driver, testModule, fileTestContext, titleName, fileName);
            int rowCount = ExcelUtil.getRowCount(testModule, 0);

            //row 0 is a header, so we start at row 1	
            for (int rowNumber = 1; rowNumber < rowCount; rowNumber++) {
                Row stepRow = ExcelUtil.getOrCreateRow(testModule, rowNumber);
                String testId = ExcelUtil.getCellText(stepRow, 0);
                String namedElementRef = ExcelUtil.getCellText(stepRow, 1);
                String stepEndpoint = ExcelUtil.getCellText(stepRow, 2);

                String testData = ExcelUtil.getCellText(stepRow, 3).replace('\u00A0', ' '); //(char) 160 is a special type of space char (&nbsp)
                String action = ExcelUtil.getCellText(stepRow, 4).toLowerCase();
                
                // The row number is passed one-based, matching the sheet's row labels. The element
                // is looked up in the file's element map by the column B name, so a name not in
                // the map gives a null element.
                TestContext dynamicTestContext = new TestContext(driver, titleName, fileName, startUrl, workbook, testModule, rowNumber + 1, testId, namedElementRef, stepEndpoint, testData, action, fileTestContext.getElementMap().get(namedElementRef), settings, fileTestContext);
                try {

                    // Flags are matched as substrings, so flags fs run in both smoke and
                    // functional modes, and any flag text containing n excludes the step in every
                    // mode.
                    String actionModifiers = dynamicTestContext.getFlags().toLowerCase();

                    if (testMode.length() == 0) {
                        //the "n" modifier excludes a step from being run.
                        if (!actionModifiers.contains("n") && FileNameSanitizer.passesFilters(dynamicTestContext, actionModifiers)) {

                            testModuleStatus = executeAction(dynamicTestContext);
                            fileTestContext.countStep();

                            //handle granular reporting options
                            if (settings.isGranularReporting()) {
                                reporter.writeGranularResult(testId, testModuleStatus, fileTestContext);
                                // After each step its run statistics are written back to the sheet:
                                // 1 for pass or undetermined, 3 for error, and 2 for anything else.
                                switch (testModuleStatus) {
                                    case PASS:
                                    case UNDETERMINED:
                                        Timeouts.writeResult(dynamicTestContext, reporter, 1);
                                        break;
                                    case ERROR:
                                        Timeouts.writeResult(dynamicTestContext, reporter, 3);
                                        break;
                                    default:
                                        Timeouts.writeResult(dynamicTestContext, reporter, 2);
                                        break;
                                }
                            }
                        }
                    }
                    else if (!actionModifiers.contains("n") && actionModifiers.contains(testMode) && FileNameSanitizer.passesFilters(dynamicTestContext, actionModifiers)) {
                        //if smoke tests or functional tests.

                        testModuleStatus = executeAction(dynamicTestContext);
                        fileTestContext.countStep();

                        //handle granular reporting options
                        if (settings.isGranularReporting()) {
                            reporter.writeGranularResult(testId, testModuleStatus, fileTestContext);
                            // Same mapping from result to sheet status as in the unfiltered branch
                            // above.
                            switch (testModuleStatus) {
                                case PASS:
                                case UNDETERMINED:
                                    Timeouts.writeResult(dynamicTestContext, reporter, 1);
                                    break;
                                case ERROR:
                                    Timeouts.writeResult(dynamicTestContext, reporter, 3);
                                    break;
                                default:
                                    Timeouts.writeResult(dynamicTestContext, reporter, 2);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A step that throws outside executeAction, for example while reading flags or
                    // writing granular results, is recorded as an ERROR and the next row still
                    // runs; the status keeps its previous value.
                    StepResult fatalError = new StepResult("ERROR",e.toString(),e.toString());
                    reporter.recordResult(dynamicTestContext,fatalError);
                    e.printStackTrace();
                }
            }
        }
    }
    
    // ========================private-helpers===========================
    
    private ResultType executeAction(TestContext dynamicTestContext) {
        // Spaces and parentheses are removed and the keyword lowercased, so Compare Attribute
        // (href) becomes compareattributehref and goes to compareattribute2. Longer forms
        // containing compareattribute or comparecssvalue are checked first, and then forms such as
        // attributetitlecontains, which match attribute.+contains. Any other keyword must be an
        // exact registry key, or an unrecognized-keyword ERROR is recorded; an action that throws
        // also becomes a recorded ERROR.
        String modifiedAction = dynamicTestContext.getAction().replace(" ", "").replace("(", "").replace(")", "").toLowerCase();
        try {

            //variant keywords are matched before the exact keyword lookup.

            if (!modifiedAction.equals("compareattribute") && modifiedAction.contains("compareattribute"))
                return TestRegistry.actions.get("compareattribute2").apply(dynamicTestContext, reporter);
            if (!modifiedAction.equals("comparecssvalue") && modifiedAction.contains("comparecssvalue"))
                return TestRegistry.actions.get("comparecssvalue2").apply(dynamicTestContext, reporter);

            if (modifiedAction.matches("attribute.+contains"))
                return TestRegistry.actions.get("attributecontains").apply(dynamicTestContext, reporter);
            if (modifiedAction.matches("cssvalue.+contains"))
                return TestRegistry.actions.get("cssvaluecontains").apply(dynamicTestContext, reporter);

        } catch (Exception e) {
            String error = "Action execution error: " + e.toString();
            e.printStackTrace();
            return reporter.recordResult(dynamicTestContext, new StepResult("ERROR", error, error));
        }
        if (TestRegistry.actions.get(modifiedAction) == null) {
            String error = "ERROR: Unrecognized action keyword";
            return reporter.recordResult(dynamicTestContext, new StepResult("ERROR", error, error));
        }
        try {
            return TestRegistry.actions.get(modifiedAction).apply(dynamicTestContext, reporter);
        } catch (Exception e) {
            String error = "Action execution error: " + e.toString();
            e.printStackTrace();
            return reporter.recordResult(dynamicTestContext, new StepResult("ERROR", error, error));
        }
    }
    
    /**
     * The workbook is written back only while the report writer is open and the workbook still has
     * its package, and only with granular reporting or at least one recorded change. The input
     * stream and workbook are then closed whether or not anything was written.
     */
    private void saveAndCloseWorkbook(FileTestContext fileTestContext, XSSFWorkbook workbook, FileInputStream inputStream, String fileName) {
        try {
            // A workbook already closed after an error has no package and is not written again.
            if(!reporter.isClosed() && workbook.getPackage() != null) {
                //write the results back into the test workbook.
                if (settings.isGranularReporting() || fileTestContext.getChangeCount() > 0) {
                    // The sequence counter is held above zero while the file is being written, so
                    // the report writer's save waits for it.
                    Timeouts.sequence.incrementAndGet();
                    // Results are written over the source file in tests/, fileName being its whole
                    // name.
                    try (FileOutputStream outputStream = new FileOutputStream(new File("tests/" + fileName))) {
                        workbook.write(outputStream);
                    } catch (Exception e) {
                        reporter.logError("ERROR: Make sure all test files are closed before running" + e.toString());
                    }
                    // A failed write is caught by the inner handler, so the counter is still
                    // lowered after it.
                    Timeouts.sequence.decrementAndGet();
                }
            }
            inputStream.close();
            workbook.close();
        } catch (Exception e) {
            reporter.logError("ERROR: Make sure all test files are closed before running " + e.toString());
        }
    }
}
