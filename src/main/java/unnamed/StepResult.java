package unnamed;

/**
 * One recorded outcome: its status ("FAIL", "ERROR"), the actual value and the diff text.
 */
public class StepResult {

    private final String status;
    private final String actual;
    private final String diff;

    public StepResult(String status, String actual, String diff) {
        this.status = status;
        this.actual = actual;
        this.diff = diff;
    }

    public String getStatus() {
        return status;
    }

    public String getActual() {
        return actual;
    }

    public String getDiff() {
        return diff;
    }
}
