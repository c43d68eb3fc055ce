package unnamed;

/**
 * Keywords that check an attribute or CSS value of the element named in column B against the
 * expected value in column D. The attribute or property name is what the normalised keyword
 * holds beyond its fixed words: "Compare Attribute (href)" checks href.
 */
class ElementChecks {

    static void registerHandlers() {
        TestRegistry.actions.put("compareattribute2", (t, rw) -> check(t, rw, "compareattribute", "", false, false));
        TestRegistry.actions.put("comparecssvalue2", (t, rw) -> check(t, rw, "comparecssvalue", "", true, false));
        TestRegistry.actions.put("attributecontains", (t, rw) -> check(t, rw, "attribute", "contains", false, true));
        TestRegistry.actions.put("cssvaluecontains", (t, rw) -> check(t, rw, "cssvalue", "contains", true, true));
    }

    private static ResultType check(TestContext t, ExcelReportWriter rw, String start, String end, boolean css, boolean contains) {
        if (ActionHelpers.isElementMissing(t, rw)) {
            return ResultType.ERROR;
        }
        String keyword = t.getAction().replace(" ", "").replace("(", "").replace(")", "").toLowerCase();
        String name = keyword.substring(start.length(), keyword.length() - end.length());
        String actual = css ? t.getElement().getWebElement().getCssValue(name) : t.getElement().getWebElement().getAttribute(name);
        String expected = t.getDefaultExpected();
        if (!contains) {
            return ActionHelpers.verifyEqual(t, rw, expected, actual);
        }
        if (actual != null && actual.contains(expected)) {
            return ResultType.PASS;
        }
        return rw.recordResult(t, new StepResult("FAIL", actual, ActionHelpers.describeDifference(expected, actual)));
    }
}
