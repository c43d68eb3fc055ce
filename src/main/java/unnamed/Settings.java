package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The run's settings, read from settings.properties, and the layout of the browser that runs in
 * this thread (each parallel chunk runs in its own).
 */
public class Settings {

    private final Properties properties = new Properties();
    private final List<BrowserConfig> browsers = new ArrayList<>();
    private final ThreadLocal<SeleniumUtil.DeviceType> deviceType = ThreadLocal.withInitial(() -> SeleniumUtil.DeviceType.DESKTOP);

    /**
     * browsers lists configurations separated by ";", each "name, test type, window": for example
     * "headless, all, 1366x768; chrome, smoke, none". A missing test type is all, a missing window
     * none.
     */
    public Settings(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        for (String config : get("browsers").split(";")) {
            String[] parts = (config + ",,").split(",");
            if (parts[0].trim().length() > 0) {
                browsers.add(new BrowserConfig(parts[0].trim(), parts[1].trim().isEmpty() ? "all" : parts[1].trim(),
                        parts[2].trim().isEmpty() ? "none" : parts[2].trim()));
            }
        }
    }

    private String get(String key) {
        return properties.getProperty(key, "").trim();
    }

    public String getBaseUrl() {
        return get("baseUrl");
    }

    public String getEnvironment() {
        return get("environment");
    }

    public List<BrowserConfig> getBrowsers() {
        return browsers;
    }

    public boolean isParallel() {
        return Boolean.parseBoolean(get("parallel"));
    }

    public boolean isGranularReporting() {
        return Boolean.parseBoolean(get("granularReporting"));
    }

    /**
     * yes, web, tablet or mobile run the accessibility audit; anything else runs none.
     */
    public String getAdaMode() {
        return get("adaMode");
    }

    public String getDriverUrl() {
        return get("driverUrl");
    }

    public boolean useCustomDriver() {
        return getDriverUrl().length() > 0;
    }

    public int getPaceSeconds() {
        String pace = get("paceSeconds");
        return pace.isEmpty() ? 0 : Integer.parseInt(pace);
    }

    public SeleniumUtil.DeviceType getDeviceType() {
        return deviceType.get();
    }

    public void setDeviceType(SeleniumUtil.DeviceType deviceType) {
        this.deviceType.set(deviceType);
    }
}
