/*
 * Registers four spreadsheet-driven browser checks in TestRegistry.actions and implements them:
 * redirect checks, screenshot capture, screenshot comparison and login checks. Each handler opens
 * a fixed workbook under ./tests/data and walks its data rows from index 1, calling
 * ctx.getPacer().pace() before each row and driving ctx.getDriver(). Only problems are written
 * through the ExcelReportWriter, so a clean row leaves no entry. The two screenshot handlers share
 * the same sheet lookup and both call saveScreenshot, which reads its capture options from the
 * current row.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

import com.github.romankh3.image.comparison.ImageComparison;
import com.github.romankh3.image.comparison.ImageComparisonUtil;
import com.github.romankh3.image.comparison.model.ImageComparisonResult;
import com.github.romankh3.image.comparison.model.ImageComparisonState;
import com.github.romankh3.image.comparison.model.Rectangle;

import ru.yandex.qatools.ashot.AShot;
import ru.yandex.qatools.ashot.Screenshot;
import ru.yandex.qatools.ashot.shooting.ShootingStrategies;

/**
 * Handlers for Excel-based test scenarios.
 * <p>
 * Each handler receives a {@link TestContext} (driver, pacer, base URL,
 * sheet name) and the {@link ExcelReportWriter} for appending result rows.
 */
class ExcelTestSuite {

    /**
     * Maps each scenario keyword to its handler.
     */
    static void registerHandlers() {
        // Each reference fits the shared handler shape (TestContext, ExcelReportWriter) ->
        // ResultType, and the lower-case keys are the scenario keywords.
        TestRegistry.actions.put("testredirects", ExcelTestSuite::testRedirects);
        TestRegistry.actions.put("capturescreenshots", ExcelTestSuite::captureScreenshots);
        TestRegistry.actions.put("testscreenshots", ExcelTestSuite::testScreenshots);
        TestRegistry.actions.put("testlogins", ExcelTestSuite::testLogins);
    }

    /**
     * Reads sheet 0 of redirects.xlsx, where column 0 holds the URL to open and column 1 the URL
     * the browser should end on, and reports a FAIL for each row whose final URL differs; a
     * workbook that cannot be opened yields one ERROR and no row is checked.
     */
    private static ResultType testRedirects(TestContext ctx, ExcelReportWriter report) {
        XSSFSheet sheet;
        try {
            XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File("./tests/data/redirects.xlsx")));
            sheet = wb.getSheetAt(0);
        } catch (Exception e) {
            return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
        }
        int lastRow = ExcelUtil.getRowCount(sheet, 0);
        // Index 0 is the header row, so data starts at 1, with lastRow as an exclusive bound.
        for (int i = 1; i < lastRow; i++) {
            ctx.getPacer().pace();
            Row row = ExcelUtil.getOrCreateRow(sheet, i);
            String url = ExcelUtil.getCellText(row, 0);
            String expectedUrl = ExcelUtil.getCellText(row, 1);
            ctx.getDriver().get(url);
            // Read after get returns, so it includes any redirects the browser followed.
            String actualUrl = ctx.getDriver().getCurrentUrl();
            // The comparison is exact and case-sensitive, so a trailing slash on only one side
            // counts as a failure.
            if (expectedUrl.equals(actualUrl) == false) {
                // i + 1 turns the 0-based POI index into the 1-based row number a spreadsheet
                // shows, e.g. index 1 is reported as row 2.
                report.recordResultAtRow(ctx,
                        new StepResult("FAIL", actualUrl, ActionHelpers.describeDifference(expectedUrl, actualUrl)),
                        i + 1);
            }
        }
        // Returned whether or not any row failed; per-row outcomes exist only as report entries.
        return ResultType.UNDETERMINED;
    }

    /**
     * Captures a screenshot for each URL in screenshots.xlsx and saves it to the path in column 1.
     * A workbook with one sheet is used as is; otherwise the sheet must be named exactly like
     * the step's expected cell, ctx.getDefaultExpected().
     */
    private static ResultType captureScreenshots(TestContext ctx, ExcelReportWriter report) {
        XSSFSheet sheet = null;
        try {
            // With one sheet this name is ignored; with several, the first sheet whose name equals
            // it exactly wins. A null name with several sheets makes equals throw, which the catch
            // reports as an ERROR.
            String targetSheetName = ctx.getDefaultExpected();
            XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File("./tests/data/screenshots.xlsx")));
            int count = wb.getNumberOfSheets();
            if (count == 1) {
                sheet = wb.getSheetAt(0);
            } else {
                for (int i = 0; i < count; i++) {
                    XSSFSheet s = wb.getSheetAt(i);
                    if (targetSheetName.equals(s.getSheetName())) {
                        sheet = s;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
        }
        // Reached when several sheets exist and none matches the expected cell.
        if (sheet == null) {
            String info = "Please enter the sheet name of your screenshots info in the expected cell";
            return report.recordResult(ctx, new StepResult("ERROR", info, info));
        }
        int lastRow = ExcelUtil.getRowCount(sheet, 0);
        for (int i = 1; i < lastRow; i++) {
            ctx.getPacer().pace();
            Row row = ExcelUtil.getOrCreateRow(sheet, i);
            String url = ExcelUtil.getCellText(row, 0);
            // Column 1 is where the capture is written; testScreenshots reads the same column of
            // the same workbook as its baseline, so this handler produces the reference images.
            String baseline = ExcelUtil.getCellText(row, 1);
            try {
                ctx.getDriver().get(url);
                saveScreenshot(ctx.getDriver(), row, baseline, ctx, report);
            } catch (Exception e) {
                // One failed row stops the loop, so later rows are not captured.
                return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
            }
        }
        return ResultType.UNDETERMINED;
    }

    /**
     * Uses the same sheet lookup as captureScreenshots, then per row opens the URL in column 0,
     * captures it to the path in column 2, and compares it with the baseline path in column 1
     * using settings from columns 6 to 9. A differing row records an ERROR or FAIL and writes a
     * marked-up image under output/.
     */
    private static ResultType testScreenshots(TestContext ctx, ExcelReportWriter report) {
        XSSFSheet sheet = null;
        try {
            String targetSheetName = ctx.getDefaultExpected();
            XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File("./tests/data/screenshots.xlsx")));
            int count = wb.getNumberOfSheets();
            if (count == 1) {
                sheet = wb.getSheetAt(0);
            } else {
                for (int i = 0; i < count; i++) {
                    XSSFSheet s = wb.getSheetAt(i);
                    if (targetSheetName.equals(s.getSheetName())) {
                        sheet = s;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
        }
        if (sheet == null) {
            String info = "Please enter the sheet name of your screenshots info in the expected cell";
            return report.recordResult(ctx, new StepResult("ERROR", info, info));
        }
        int lastRow = ExcelUtil.getRowCount(sheet, 0);
        for (int i = 1; i < lastRow; i++) {
            ctx.getPacer().pace();
            Row row = ExcelUtil.getOrCreateRow(sheet, i);
            String url = ExcelUtil.getCellText(row, 0);
            String baseline = ExcelUtil.getCellText(row, 1);
            String actual = ExcelUtil.getCellText(row, 2);
            // Case-sensitive, so .PNG is rejected; the first bad row ends the whole run, and the
            // output name below depends on the .png suffix.
            if (baseline.endsWith(".png") == false || actual.endsWith(".png") == false) {
                String error = "Baseline location and actual locations must both end with .png! ";
                return report.recordResultWithExpected(ctx, new StepResult("ERROR", error, error), "");
            }
            try {
                ctx.getDriver().get(url);
                saveScreenshot(ctx.getDriver(), row, actual, ctx, report);
            } catch (Exception e) {
                return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
            }

            // Columns 6 and 7 share one rule: a missing or zero cell keeps the default, so 0
            // cannot be chosen, and other values are cast to int, so 12.7 becomes 12.
            int threshold = 10;
            if (row.getCell(6) != null) {
                if (row.getCell(6).getNumericCellValue() != 0) {
                    threshold = (int) row.getCell(6).getNumericCellValue();
                }
            }

            int minimalRectangleSize = 5;
            if (row.getCell(7) != null) {
                if (row.getCell(7).getNumericCellValue() != 0) {
                    minimalRectangleSize = (int) row.getCell(7).getNumericCellValue();
                }
            }

            // A zero cell keeps 0.2, so a tolerance of exactly 0.0 cannot be set; an out-of-range
            // value such as 1.5 becomes 0.2, an ERROR is recorded, and the row is still compared.
            double pixelTolerance = 0.2;
            if (row.getCell(8) != null) {
                if (row.getCell(8).getNumericCellValue() != 0) {
                    pixelTolerance = row.getCell(8).getNumericCellValue();
                }
            }
            if (pixelTolerance < 0 || pixelTolerance > 0.99) {
                pixelTolerance = 0.2;
                String errMsg = "Pixel tolerance must be at least 0.0 and at most 0.99. Defaulting to 0.2";
                report.recordResult(ctx, new StepResult("ERROR", errMsg, errMsg));
            }

            // "(10, 20, 110, 80) & (0,0,50,50)" loses spaces and brackets, becoming
            // "10,20,110,80&0,0,50,50", then splits into two groups of minX, minY, maxX, maxY. A
            // group without four parts is reported and skipped. A non-integer part makes parseInt
            // throw outside the try, ending the handler.
            List<Rectangle> excludedAreas = null;
            if (row.getCell(9) != null) {
                if (row.getCell(9).getStringCellValue().length() > 0) {
                    String[] arrayAreas = row.getCell(9).getStringCellValue().replace(" ", "").replace("(", "")
                            .replace(")", "").split("&");
                    excludedAreas = new ArrayList<Rectangle>();
                    for (String area : arrayAreas) {
                        String[] coords = area.split(",");
                        if (coords.length != 4) {
                            String errMsg = "Must be in format (minX, minY, maxX, maxY) or (minX, minY, maxX, maxY) & (minX, minY, maxX, maxY) & ... & (minX, minY, maxX, maxY)";
                            report.recordResult(ctx, new StepResult("ERROR", errMsg, errMsg));
                        } else {
                            excludedAreas.add(new Rectangle(Integer.parseInt(coords[0]),
                                    Integer.parseInt(coords[1]), Integer.parseInt(coords[2]), Integer.parseInt(coords[3])));
                        }
                    }
                }
            }
            try {
                // Joins both paths with " vs ", drops every .png, sanitizes the result and re-adds
                // .png, so base.png and act.png start as "base vs act".
                String fileName = "output/" + FileNameSanitizer.sanitize((baseline + " vs " + actual).replace(".png", "")).concat(".png");
                File outputFile = new File(fileName);
                ImageComparison comparison = new ImageComparison(baseline, actual);
                comparison.setThreshold(threshold);
                comparison.setRectangleLineWidth(3);
                comparison.setDestination(outputFile);
                comparison.setMinimalRectangleSize(minimalRectangleSize);
                comparison.setPixelToleranceLevel(pixelTolerance);
                // An empty list, left when every group was malformed, still turns exclusion on.
                if (excludedAreas != null) {
                    comparison.setExcludedRectangleFilling(true, 0.0);
                    comparison.setExcludedAreas(excludedAreas);
                }
                ImageComparisonResult result = comparison.compareImages();

                ImageComparisonState state = result.getImageComparisonState();
                // SIZE_MISMATCH records an ERROR and MISMATCH a FAIL carrying the diff path. Any
                // other non-MATCH state records nothing, yet every non-MATCH state saves the
                // result image.
                if (state != ImageComparisonState.MATCH) {
                    if (state == ImageComparisonState.SIZE_MISMATCH) {
                        String msg = "Error: Images are different sizes";
                        report.recordResultAtRow(ctx, new StepResult("ERROR", msg, msg), i + 1);
                    } else if (state == ImageComparisonState.MISMATCH) {
                        String msg = "Differences found: result file is " + fileName;
                        report.recordResultAtRow(ctx, new StepResult("FAIL", msg, fileName), i + 1);
                    }
                    ImageComparisonUtil.saveImage(outputFile, result.getResult());
                }
            } catch (Exception e) {
                // An unreadable image or failed save stops the loop, leaving later rows unchecked.
                return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
            }
        }
        return ResultType.UNDETERMINED;
    }

    /**
     * Takes a screenshot of the whole page, scrolling through it, and writes it as PNG to
     * screenshotName. Column 3 sets the scroll timeout in ms (default 100), column 10 the header
     * and footer pixels to cut as x,y, and column 4 set to "yes" captures at the device pixel
     * ratio in column 5 (default 2).
     */
    private static void saveScreenshot(WebDriver driver, Row row, String screenshotName, TestContext ctx, ExcelReportWriter report) throws IOException {
        driver = SeleniumUtil.augment(driver);
        int scrollTimeout = 100;
        if (row.getCell(3) != null) {
            // A zero or blank cell keeps 100 ms, and other values are truncated to int.
            if (row.getCell(3).getNumericCellValue() != 0) {
                scrollTimeout = (int) row.getCell(3).getNumericCellValue();
            }
        }
        int footerToCut = 0;
        int headerToCut = 0;
        // "(60, 40)" becomes "60,40", cutting 60 header and 40 footer pixels, and text without a
        // comma cuts nothing. "60," splits into one part, so index 1 throws; an ERROR is then
        // recorded at the row's 1-based number and both values fall back to 0.
        String offset = ExcelUtil.getCellText(row, 10);
        offset = offset.replace(" ", "").replace("(", "").replace(")", "");
        if (offset.contains(",")) {
            try {
                String[] offsetSplit = offset.split(",");
                headerToCut = Integer.parseInt(offsetSplit[0]);
                footerToCut = Integer.parseInt(offsetSplit[1]);
            } catch (Exception e) {
                String msg = "ERROR: Make sure header/footer cell (column 11) is in x,y format. Defaulting to 0,0";
                report.recordResultAtRow(ctx, new StepResult("ERROR", msg, msg), row.getRowNum() + 1);
                headerToCut = 0;
                footerToCut = 0;
            }
        }
        boolean retina = false;
        if (row.getCell(4) != null) {
            // Only the text yes, in any letter case, turns retina capture on.
            retina = row.getCell(4).getStringCellValue().equalsIgnoreCase("yes");
        }
        Screenshot screenshot = null;
        if (retina) {
            int devicePixelRatio = 2;
            if (row.getCell(5) != null) {
                // As with the timeout, 0 keeps ratio 2 and 1.5 is truncated to 1.
                if (row.getCell(5).getNumericCellValue() != 0) {
                    devicePixelRatio = (int) row.getCell(5).getNumericCellValue();
                }
            }
            screenshot = new AShot()
                    .shootingStrategy(ShootingStrategies.viewportRetina(scrollTimeout, headerToCut, footerToCut, devicePixelRatio))
                    .takeScreenshot(driver);
        } else {
            screenshot = new AShot()
                    .shootingStrategy(ShootingStrategies.viewportNonRetina(scrollTimeout, headerToCut, footerToCut))
                    .takeScreenshot(driver);
        }
        File outputFile = new File(screenshotName);
        // An IOException goes to the caller, whose catch records an ERROR and stops its loop.
        ImageIO.write(screenshot.getImage(), "PNG", outputFile);
    }

    /**
     * Uses the same sheet lookup on logins.xlsx and reads the form selectors from the sheet head.
     * For each credential row it then submits the form at ctx.getBaseUrl() and checks the
     * validation selectors to see whether the login behaved as expected.
     */
    private static ResultType testLogins(TestContext ctx, ExcelReportWriter report) {
        XSSFSheet sheet = null;
        try {
            String targetSheetName = ctx.getDefaultExpected();
            XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File("./tests/data/logins.xlsx")));
            int count = wb.getNumberOfSheets();
            if (count == 1) {
                sheet = wb.getSheetAt(0);
            } else {
                for (int i = 0; i < count; i++) {
                    XSSFSheet s = wb.getSheetAt(i);
                    if (targetSheetName.equals(s.getSheetName())) {
                        sheet = s;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
        }
        if (sheet == null) {
            String info = "Please enter the sheet name of your login info in the expected cell";
            return report.recordResult(ctx, new StepResult("ERROR", info, info));
        }
        WebDriver driver = ctx.getDriver();
        List<String> loginSuccessValidationCssSelectors = new ArrayList<String>();
        // Rows 1 to 3 of column 1 hold the username, password and submit selectors, and from row 4
        // on, column 1 holds validation selectors in row order.
        String usernameFieldCssSelector = ExcelUtil.getCellText(sheet, 1, 1);
        String passwordFieldCssSelector = ExcelUtil.getCellText(sheet, 2, 1);
        String submitButtonCssSelector = ExcelUtil.getCellText(sheet, 3, 1);

        int rowCount = ExcelUtil.getRowCount(sheet, 0);
        for (int i = 4; i < rowCount; i++) {
            loginSuccessValidationCssSelectors.add(ExcelUtil.getCellText(sheet, i, 1));
        }
        boolean success;
        // This is a separate getRowCount call from rowCount, so the credential rows and the
        // selector list can end at different rows.
        int rows = ExcelUtil.getRowCount(sheet, 5);
        for (int r = 1; r < rows; r++) {
            ctx.getPacer().pace();
            Row row = ExcelUtil.getOrCreateRow(sheet, r);
            // positive is true only when column 4 reads no in any case, and then the row expects a
            // successful login. Any other text, blank included, expects the login to fail.
            boolean positive = ExcelUtil.getCellText(row, 4).equalsIgnoreCase("no");
            String username = ExcelUtil.getCellText(row, 5);
            String password = ExcelUtil.getCellText(row, 6);
            try {
                driver.get(ctx.getBaseUrl());
                WebElement usernameField = SeleniumUtil.find(driver, By.cssSelector(usernameFieldCssSelector), false);
                usernameField.sendKeys(username);
                WebElement passwordField = SeleniumUtil.find(driver, By.cssSelector(passwordFieldCssSelector), false);
                passwordField.sendKeys(password);
                // Without a submit selector, Enter is sent through Actions to whatever element has
                // focus.
                if (submitButtonCssSelector == null || submitButtonCssSelector.length() == 0) {
                    Actions action = new Actions(driver);
                    action.sendKeys(Keys.ENTER).perform();
                } else {
                    SeleniumUtil.find(driver, By.cssSelector(submitButtonCssSelector), false).click();
                }
            } catch (Exception e) {
                // A missing field or failed navigation stops the loop, so later credential rows
                // are not tried.
                return report.recordResult(ctx, new StepResult("ERROR", e.toString(), e.toString()));
            }
            // success starts opposite to the expectation: a row expecting success needs one
            // satisfied check to turn true, and a row expecting failure turns false on any
            // satisfied check.
            success = !positive;
            int i;
            for (i = 0; i < loginSuccessValidationCssSelectors.size(); i++) {
                WebElement validationElement = null;
                String selector = loginSuccessValidationCssSelectors.get(i);
                // A failed lookup is swallowed, so a missing element counts as not satisfied.
                try {
                    validationElement = SeleniumUtil.find(driver, By.cssSelector(selector), false);
                } catch (Exception e) {
                }
                if (validationElement == null) {
                    // A missing element fails a row expecting success at once. success stays
                    // false, so the message after the loop is recorded for the row too; i + 4 is
                    // the sheet row of the selector.
                    if (positive) {
                        String msg = "Validation element in row " + (i + 4) + " was not found";
                        report.recordResultAtRow(ctx, new StepResult("FAIL", msg, msg), r + 1);
                        break;
                    }
                } else {
                    String desiredValue = ExcelUtil.getCellText(row, 7);
                    // An empty column 7 only requires the element to be displayed; otherwise its
                    // text must equal column 7 exactly.
                    if (desiredValue.length() == 0) {
                        if (validationElement.isDisplayed()) {
                            success = positive;
                            break;
                        }
                    } else {
                        if (desiredValue.equals(validationElement.getText())) {
                            success = positive;
                            break;
                        }
                    }
                }
            }
            // For a row expecting failure, success is false only after a break, so i still points
            // at the satisfied selector. With no selectors, a row expecting success always fails.
            if (success == false) {
                String msg;
                if (positive) {
                    msg = "Login test failed: all validation checks did not pass";
                } else {
                    msg = "Validation condition with css selector = " + loginSuccessValidationCssSelectors.get(i)
                            + " unexpectedly passed. Login should have failed";
                }
                report.recordResultAtRow(ctx, new StepResult("FAIL", msg, msg), r + 1);
            }
        }
        return ResultType.UNDETERMINED;
    }
}
