package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.safari.SafariDriver;

/**
 * Drivers of the run, their windows, and element lookups.
 */
public class SeleniumUtil {

    /**
     * The layout a window's width gives: the d, t and m modifiers and the granular counters use it.
     */
    enum DeviceType {
        DESKTOP, TABLET, MOBILE
    }

    private static final List<WebDriver> drivers = new ArrayList<>();

    /**
     * Starts the configuration's browser: chrome, headless (headless Chrome), firefox, edge,
     * safari or ie. A browser that can't start is logged and null is returned.
     */
    static WebDriver createDriver(BrowserConfig config, ExcelReportWriter reporter) {
        WebDriver driver;
        try {
            switch (config.getName().toLowerCase()) {
                case "chrome":
                    driver = new ChromeDriver();
                    break;
                case "headless":
                    ChromeOptions options = new ChromeOptions();
                    options.setHeadless(true);
                    driver = new ChromeDriver(options);
                    break;
                case "firefox":
                    driver = new FirefoxDriver();
                    break;
                case "edge":
                    driver = new EdgeDriver();
                    break;
                case "safari":
                    driver = new SafariDriver();
                    break;
                case "ie":
                    driver = new InternetExplorerDriver();
                    break;
                default:
                    throw new IllegalArgumentException("unknown browser");
            }
        } catch (Exception e) {
            System.out.println(">>> Could not start " + config.getName());
            reporter.logError("ERROR: Could not start browser " + config.getName() + ": " + e.toString());
            return null;
        }
        registerDriver(driver);
        return driver;
    }

    /**
     * A remote WebDriver at the settings' driverUrl, with Chrome options.
     */
    static WebDriver createDriverFromSettings(ExcelReportWriter reporter, Settings settings) {
        try {
            WebDriver driver = new RemoteWebDriver(new URL(settings.getDriverUrl()), new ChromeOptions());
            registerDriver(driver);
            return driver;
        } catch (Exception e) {
            System.out.println(">>> Could not reach the driver at " + settings.getDriverUrl());
            reporter.logError("ERROR: Could not start browser at " + settings.getDriverUrl() + ": " + e.toString());
            return null;
        }
    }

    /**
     * Sets the window to the configuration's WIDTHxHEIGHT, or maximizes it for none.
     */
    static void configureWindow(WebDriver driver, BrowserConfig config, Settings settings) {
        String[] size = config.getWindow().toLowerCase().split("x");
        if (size.length == 2) {
            driver.manage().window().setSize(new Dimension(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim())));
        } else {
            driver.manage().window().maximize();
        }
    }

    static synchronized void registerDriver(WebDriver driver) {
        drivers.add(driver);
    }

    /**
     * Quits every driver of the run.
     */
    static synchronized void quitAll() {
        for (WebDriver driver : drivers) {
            try {
                driver.quit();
            } catch (Exception ignored) {
                // Already gone.
            }
        }
        drivers.clear();
    }

    /**
     * Announces the sheet and fills the file's element map from the sheet's element table: from
     * row 2, J name, K locator type, L locator value, M "yes" to outline the element.
     */
    static void startModule(WebDriver driver, XSSFSheet sheet, FileTestContext fileTestContext, String browser, String fileName) {
        System.out.println(">>> Running " + fileName + " / " + sheet.getSheetName() + " in " + browser);
        fileTestContext.getElementMap().clear();
        int rows = ExcelUtil.getRowCount(sheet, 9);
        for (int i = 1; i < rows; i++) {
            String name = ExcelUtil.getCellText(sheet, i, 9);
            fileTestContext.getElementMap().put(name, new ElementLookup(name, ExcelUtil.getCellText(sheet, i, 10),
                    ExcelUtil.getCellText(sheet, i, 11), ExcelUtil.getCellText(sheet, i, 12).equalsIgnoreCase("yes")));
        }
    }

    /**
     * Logs an error that belongs to the whole file and counts it as one of the file's errors.
     */
    static void reportFileError(ExcelReportWriter reporter, FileTestContext fileTestContext, String message) {
        reporter.logError(message);
        fileTestContext.markError();
    }

    static WebDriver augment(WebDriver driver) {
        return new Augmenter().augment(driver);
    }

    /**
     * The first element that matches, or null when none does or the locator can't be used.
     * wait is false everywhere: the page is searched as it stands.
     */
    static WebElement find(WebDriver driver, By by, boolean wait) {
        try {
            List<WebElement> found = driver.findElements(by);
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
