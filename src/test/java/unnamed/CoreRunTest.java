/*
 * End-to-end tests of the whole program through ProgramRun: each test writes test workbooks and
 * settings into a temporary folder, serves pages, runs the program, and reads back the report
 * sheets, the console output and the exit code. The first test checks per-file totals and the rows
 * of the Error Report; the second checks that a missing tests folder or missing settings file
 * stops the run with exit code 1.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProgramRun.step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreRunTest {

    /**
     * An element table row: name p, locator type xpath, value //p. The element map is rebuilt for
     * each sheet, so each sheet that uses p passes this row with one of its steps.
     */
    static final String[] TITLE = {"p", "xpath", "//p"};

    @Test
    void runsEveryFileAndReportsEachStep(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/alpha.html", "<html><body><p title='hello world'>Hi</p></body></html>");
        ProgramRun.testFile(dir, "alpha", "alpha.html",
                new String[][] {step("title matches", "p", "hello world", "Compare Attribute (title)", "", TITLE),
                        step("title differs", "p", "hello there", "Compare Attribute (title)", "")},
                new String[][] {step("no such keyword", "", "", "Fly To Moon", "", TITLE),
                        step("title differs again", "p", "bye", "Compare Attribute (title)", "")});
        // Beta's base page is given with a leading slash while alpha's is not; beta's two passes
        // show both forms reach the same page.
        ProgramRun.testFile(dir, "beta", "/alpha.html",
                new String[][] {step("title matches", "p", "hello world", "Compare Attribute (title)", "", TITLE)},
                new String[][] {step("title matches", "p", "hello world", "Compare Attribute (title)", "", TITLE)});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        assertTrue(run.console.contains(">>> Starting alpha test...") && run.console.contains(">>> Starting beta test..."), run.console);
        List<List<String>> summary = run.sheet("Run Summaries");
        assertEquals(List.of("File Name", "Tests Ran", "Pass", "Fail", "Error", "ADA Error", "", ""), summary.get(0));
        // For alpha, 4 steps give 1 pass (title matches), 2 fails (the two titles that differ) and
        // 1 error (the unknown keyword).
        assertTrue(summary.contains(List.of("alpha", "4", "1", "2", "1", "0", "", "")), summary.toString());
        assertTrue(summary.contains(List.of("beta", "2", "2", "0", "0", "0", "", "")), summary.toString());
        List<List<String>> errors = run.results("ERROR");
        assertEquals(1, errors.size(), errors.toString());
        // The keyword column shows the keyword lowercased as "fly to moon".
        assertEquals(List.of("Headless Chrome", "alpha", "Sheet2", "2", "ERROR", "no such keyword", "NONE", "fly to moon", "",
                "ERROR: Unrecognized action keyword"), errors.get(0).subList(0, 10));
        assertEquals(2, run.results("FAIL").size());
        // No accessibility audit ran, so no ADA Summary sheet is created.
        assertNull(run.sheet("ADA Summary"));
        // Exit code 1 follows from the fails and the error recorded for alpha.
        assertEquals(1, run.exitCode);
    }

    @Test
    void missingTestsFolderOrSettingsStopTheRun(@TempDir Path dir) throws Exception {
        ProgramRun noTests = ProgramRun.run(dir, ProgramRun.settings());
        assertEquals(1, noTests.exitCode);
        assertTrue(noTests.sheet("Error Report").get(1).get(5).contains("Make sure tests folder exists"));

        // Deleting the settings file takes the Main path that exits before any test runs.
        Files.delete(dir.resolve("settings.properties"));
        ProgramRun noSettings = ProgramRun.run(dir);
        assertEquals(1, noSettings.exitCode);
        assertTrue(noSettings.sheet("Error Report").get(1).get(5).contains("settings.properties"), noSettings.console);
    }
}
