package unnamed;

import org.openqa.selenium.WebElement;

/**
 * One row of a test sheet's element table: name (J), locator type (K), locator value (L),
 * whether to outline it (M = "yes"), and the element found for the step that uses it.
 */
public class ElementLookup {

    private final String name;
    private final String locatorType;
    private final String locatorValue;
    private final boolean highlightEnabled;
    private WebElement webElement;

    public ElementLookup(String name, String locatorType, String locatorValue, boolean highlightEnabled) {
        this.name = name;
        this.locatorType = locatorType;
        this.locatorValue = locatorValue;
        this.highlightEnabled = highlightEnabled;
    }

    public String getName() {
        return name;
    }

    public String getLocatorType() {
        return locatorType;
    }

    public String getLocatorValue() {
        return locatorValue;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public WebElement getWebElement() {
        return webElement;
    }

    public void setWebElement(WebElement webElement) {
        this.webElement = webElement;
    }
}
