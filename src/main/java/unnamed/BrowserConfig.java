package unnamed;

/**
 * One browser configuration of settings.properties: "name, test type, window", the window as
 * WIDTHxHEIGHT or none to maximize.
 */
public class BrowserConfig {

    private final String name;
    private final String testType;
    private final String window;

    public BrowserConfig(String name, String testType, String window) {
        this.name = name;
        this.testType = testType;
        this.window = window;
    }

    public String getName() {
        return name;
    }

    /**
     * functional, smoke, or anything else for every step.
     */
    public String getTestType() {
        return testType;
    }

    public String getWindow() {
        return window;
    }
}
