package unnamed;

import org.openqa.selenium.JavascriptExecutor;

/**
 * Outlines a step's element on the page, for elements that were found.
 */
public class ElementHighlighter {

    static void highlight(TestContext t, ExcelReportWriter rw) {
        if (t.getElement().getWebElement() == null) {
            return;
        }
        try {
            ((JavascriptExecutor) t.getDriver()).executeScript("arguments[0].style.outline = '3px solid red';", t.getElement().getWebElement());
        } catch (Exception e) {
            rw.recordResult(t, new StepResult("ERROR", "Error while highlighting element: " + e.toString(), e.toString()));
        }
    }
}
