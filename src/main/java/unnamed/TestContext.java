/*
 * Wraps one step row of a test sheet for the keyword handlers. The constructor does all the work:
 * it copies the row's cells, reads the modifier letters from column F, creates a Pacer from the
 * settings, captures the current thread's device type, and looks up the step's element on the
 * page. After construction the object is read only through its getters, apart from the web element
 * stored in the shared ElementLookup.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;

/**
 * One step row of a test sheet: A description, B element name, C step endpoint, D test data
 * (the expected value), E action keyword, F modifier letters. The element named in B is looked
 * up on the page as it stands when the step is built.
 */
public class TestContext {

    private final WebDriver driver;
    private final String browser;
    private final String fileName;
    private final String baseUrl;
    private final XSSFWorkbook workbook;
    private final XSSFSheet sheet;
    private final int rowNumber;
    private final String description;
    private final String stepEndpoint;
    private final String defaultExpected;
    private final String action;
    private final String flags;
    private final ElementLookup element;
    private final Pacer pacer;
    private final SeleniumUtil.DeviceType deviceType;
    private final FileTestContext result;

    public TestContext(WebDriver driver, String browser, String fileName, String baseUrl, XSSFWorkbook workbook, XSSFSheet sheet,
            int rowNumber, String description, String elementName, String stepEndpoint, String defaultExpected, String action,
            ElementLookup element, Settings settings, FileTestContext result) {
        this.driver = driver;
        this.browser = browser;
        this.fileName = fileName;
        this.baseUrl = baseUrl;
        this.workbook = workbook;
        this.sheet = sheet;
        this.rowNumber = rowNumber;
        this.description = description;
        this.stepEndpoint = stepEndpoint;
        this.defaultExpected = defaultExpected;
        this.action = action;
        // rowNumber counts from 1 but POI rows count from 0, so step row 5 is read at index 4;
        // column 5 is F.
        this.flags = ExcelUtil.getCellText(sheet, rowNumber - 1, 5);
        this.element = element;
        // Each step gets its own Pacer; when paceSeconds is unset, it waits 0 seconds.
        this.pacer = new Pacer(settings.getPaceSeconds());
        // Captured here from the Settings thread-local value, so this step keeps its layout even
        // if the thread later switches device type.
        this.deviceType = settings.getDeviceType();
        this.result = result;
        // Runs last because buildLocator receives this object, so every field must already be set.
        // find returns null when nothing matches or the locator can't be used, and the
        // ElementLookup is shared, so this replaces any element an earlier step stored in it.
        if (element != null) {
            element.setWebElement(SeleniumUtil.find(driver, ActionHelpers.buildLocator(this), false));
        }
    }

    public WebDriver getDriver() {
        return driver;
    }

    public String getBrowser() {
        return browser;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The file's start page.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public XSSFWorkbook getWorkbook() {
        return workbook;
    }

    public XSSFSheet getSheet() {
        return sheet;
    }

    /**
     * The step's row, 1-based as a spreadsheet user counts it.
     */
    public int getRowNumber() {
        return rowNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultExpected() {
        return defaultExpected;
    }

    public String getAction() {
        return action;
    }

    public String getFlags() {
        return flags;
    }

    public ElementLookup getElement() {
        return element;
    }

    /**
     * The column L locator value, or "" when the step has no element.
     */
    public String getRegenerateValue() {
        return element == null ? "" : element.getLocatorValue();
    }

    public Pacer getPacer() {
        return pacer;
    }

    public SeleniumUtil.DeviceType getDeviceType() {
        return deviceType;
    }

    public FileTestContext getResult() {
        return result;
    }
}
