package unnamed;

import io.github.sridharbandi.util.Standard;

/**
 * One WCAG success criterion: its code, title, conformance level and a count of findings.
 */
public class Guideline {

    private final String code;
    private final String title;
    private final Standard standard;
    private final int count;

    public Guideline(String code, String title, Standard standard, int count) {
        this.code = code;
        this.title = title;
        this.standard = standard;
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Standard getStandard() {
        return standard;
    }
}
