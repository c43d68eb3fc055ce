package unnamed;

/**
 * The accessibility session of the run. reset() clears what an earlier audit left in the
 * audit's report folder, so a file's audit starts from nothing.
 */
public class Session {

    private static final Session instance = new Session();

    public static Session getInstance() {
        return instance;
    }

    public void reset() {
        ExcelReportWriter.deleteAccessibilityDir();
    }
}
