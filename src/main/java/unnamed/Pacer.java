package unnamed;

/**
 * Slows data-driven keywords down by the configured paceSeconds before each data row.
 */
public class Pacer {

    private final int seconds;

    public Pacer(int seconds) {
        this.seconds = seconds;
    }

    public void pace() {
        ActionHelpers.sleepSeconds(seconds);
    }
}
