package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Keyword to handler. The keys are normalised keywords: no spaces or parentheses, lowercase.
 * The map is concurrent because parallel chunks read it at once.
 */
class TestRegistry {

    static final Map<String, BiFunction<TestContext, ExcelReportWriter, ResultType>> actions = new ConcurrentHashMap<>();
}
