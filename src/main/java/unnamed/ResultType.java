package unnamed;

/**
 * The outcome of a step. K and C are a recorded fail or error on a step marked k (stop the
 * file's remaining sheets) or c (skip them).
 */
public enum ResultType {
    PASS, ERROR, STANDARD_FAIL, UNDETERMINED, K, C
}
