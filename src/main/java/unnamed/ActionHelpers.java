/*
 * Shared step helpers for the spreadsheet-driven browser tests: equality checks that record a FAIL
 * with a word-level diff through the report writer, a missing-element check that records an ERROR,
 * a blocking sleep, and a mapping from a step's locator type and value to a Selenium By. The
 * verify methods return either PASS or whatever the writer returns for the recorded failure, so an
 * action can hand that result straight back.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

public class ActionHelpers {

    /**
     * When the strings match, PASS is returned and nothing is recorded; otherwise a FAIL is
     * recorded with the actual value as its text and the diff as its detail.
     */
    static ResultType verifyEqual(TestContext t, ExcelReportWriter rw, String expected, String actual){
        if(!expected.equals(actual)){
            final StepResult error = new StepResult("FAIL",actual,ActionHelpers.describeDifference(expected,actual));
            return rw.recordResult(t,error);
        }
        return ResultType.PASS;
    }

    /**
     * Both numbers become strings so the report shows the same diff as for text, e.g. expected 10
     * and actual 12 give Expected: **10** and Actual: **12**.
     */
    static ResultType verifyIntEqual(TestContext t, ExcelReportWriter rw, int expectation, int actual) {
        if (actual != expectation) {
            final StepResult error = new StepResult("FAIL",Integer.toString(actual), describeDifference(Integer.toString(expectation), Integer.toString(actual)));
            return rw.recordResult(t,error);
        }
        return ResultType.PASS;
    }

    /**
     * Returns true after recording an error when the element is missing. Highlighting happens
     * first, for elements that exist.
     */
    static boolean isElementMissing(TestContext t, ExcelReportWriter rw) {
        // returns true, after recording an error, when the element could not be found.
        if(t.getElement() != null && t.getElement().isHighlightEnabled())
            ElementHighlighter.highlight(t, rw);
        
        if(t.getElement() == null || t.getElement().getWebElement() == null){
            String notFound = "Cannot find element. \n"+
                    "Make sure column B is a reference to column J. "+
                    "Make sure column K has no typos. "+
                    "Make sure column L has no typos.";
            rw.recordResult(t, new StepResult("ERROR",notFound,notFound));
            return true;
        }
        return false;
    }

    /**
     * Each side is a single line, so only the first diff row is read, and changed words are
     * wrapped in ** on both sides, e.g. total 5 items against total 6 items gives Expected: total
     * **5** items and Actual: total **6** items. If the diff library throws, the exception text is
     * returned in place of the diff.
     */
    static String describeDifference(String expected, String actual){
        try {
            DiffRowGenerator generator = DiffRowGenerator.create().showInlineDiffs(true).inlineDiffByWord(true).oldTag(i -> "**").newTag(i -> "**").build();
            List<DiffRow> results = generator.generateDiffRows(Arrays.asList(expected), Arrays.asList(actual));
            String expectedDiff = results.get(0).getOldLine();
            String actualDiff = results.get(0).getNewLine();
            return  "Expected: "+expectedDiff+"\n"+"Actual: "+actualDiff+"\n";
        }catch (Exception e){
            return e.toString();
        }
    }

    /**
     * An interrupt ends the wait early; the stack trace is printed and the method returns
     * normally.
     */
    static void sleepSeconds(int waitSeconds) {
        try {
            TimeUnit.SECONDS.sleep(waitSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is lowercased and stripped of spaces first, so CSS Selector and cssselector both
     * reach By.cssSelector; any other type returns null. The step's element must be non-null.
     */
    static By buildLocator(TestContext t) {
        By thisElement = null;
        String txt = t.getElement().getLocatorType().toLowerCase().replace(" ", "");
        String selector = t.getElement().getLocatorValue();
                        
        //not case sensitive.
        switch (txt) {
            case "xpath":
                thisElement = By.xpath(selector);
                break;
            case "cssselector":
                thisElement = By.cssSelector(selector);
                break;
            case "classname":
                thisElement = By.className(selector);
                break;
            case "id":
                thisElement = By.id(selector);
                break;
            case "linktext":
                thisElement = By.linkText(selector);
                break;
            case "partiallinktext":
                thisElement = By.partialLinkText(selector);
                break;
            case "name":
                thisElement = By.name(selector);
                break;
            case "tagname":
                thisElement = By.tagName(selector);
                break;
        }
        return thisElement;
    }

}
