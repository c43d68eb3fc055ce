/*
 * Runs the program end to end through ProgramRun and checks the reports it writes. These cover the
 * accessibility sheets, the Error Report and Run Summaries after a start page fails to load, the
 * granular report with its cell colours and the run counters written back into a test workbook,
 * and the run-time rows added to output/data.xlsx. Each test builds its workbooks in a fresh
 * temporary folder, puts its pages on the shared local server, starts the program as a separate
 * process and reads output/output.xlsx back as text rows. Tests that run twice rely on the second
 * run reusing the settings.properties the first one wrote.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProgramRun.step;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportsTest {

    /** HTML_CodeSniffer from its npm package, fetched once into target/. */
    static String htmlcs() throws Exception {
        // Three parents up from this path is target/htmlcs, where npm pack drops the tarball and
        // tar extracts only this one file; later calls find it and skip the download.
        Path js = Paths.get("target/htmlcs/package/build/HTMLCS.js").toAbsolutePath();
        if (!Files.exists(js)) {
            Files.createDirectories(js.getParent());
            File dir = js.getParent().getParent().getParent().toFile();
            // Needs sh, npm and tar on the path; a nonzero exit from the shell fails the test
            // before the script is read.
            assertEquals(0, new ProcessBuilder("sh", "-c", "npm pack html_codesniffer@2.5.1 && tar xzf html_codesniffer-2.5.1.tgz package/build/HTMLCS.js")
                    .directory(dir).inheritIO().start().waitFor());
        }
        return Files.readString(js);
    }

    @Test
    void accessibilityAuditWritesTheAdaSheets(@TempDir Path dir) throws Exception {
        // Served from the same local server so the page's script tag can load it.
        ProgramRun.pages.put("/HTMLCS.js", htmlcs());
        // The img has no alt text and the link has no text, so the audit finds something; the test
        // expects at least one error whose code contains 1_1_1.
        ProgramRun.pages.put("/ada.html", "<html><head><title>ada</title><script src='/HTMLCS.js'></script></head>"
                + "<body><img src='x.png'><a href='/next'></a></body></html>");
        ProgramRun.testFile(dir, "ada", "ada.html", new String[][] {step("page", "", "", "Fly", "")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("adaMode=yes"));

        List<List<String>> errors = run.sheet("ADA Errors");
        assertTrue(errors.stream().anyMatch(r -> r.get(2).contains("1_1_1")), errors.toString());
        // Row 0 is the header, so every later row must name the file "ada" and carry the type
        // ERROR.
        assertTrue(errors.stream().skip(1).allMatch(r -> r.get(0).equals("ada") && r.get(1).equals("ERROR")));
        // get() throws if ADA Summary has no 1.1.1 row; otherwise its column D must count at least
        // one hit.
        List<String> nonText = run.sheet("ADA Summary").stream().filter(r -> r.get(0).equals("1.1.1")).findFirst().get();
        assertTrue(Double.parseDouble(nonText.get(3)) >= 1, nonText.toString());
        // Column F of the first Run Summaries row must equal the number of ADA Errors data rows,
        // header excluded.
        assertEquals(String.valueOf(errors.size() - 1), run.sheet("Run Summaries").get(1).get(5));
        assertTrue(run.sheet("ADA Warnings").size() >= 1);
        assertFalse(Files.exists(dir.resolve("application - Acme Page Runner/accessibility")));
    }

    @Test
    void startPageThatCannotBeLoadedIsLoggedAndTheRunGoesOn(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/fine.html", "<html><body><p title='t'>x</p></body></html>");
        // The port "bad" makes this start page unloadable, while the next file must still run.
        ProgramRun.testFile(dir, "a-broken", "http://127.0.0.1:bad/", new String[][] {step("title", "p", "t", "Compare Attribute (title)", "", CoreRunTest.TITLE)});
        ProgramRun.testFile(dir, "b-fine", "fine.html", new String[][] {step("title", "p", "t", "Compare Attribute (title)", "", CoreRunTest.TITLE)});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("adaMode=web"));

        // The load failure is expected as the first Error Report data row; console and report are
        // printed if not.
        assertTrue(run.sheet("Error Report").get(1).get(5).startsWith("ERROR finding page"), run.console + run.sheet("Error Report"));
        assertTrue(run.sheet("Run Summaries").contains(List.of("b-fine", "1", "1", "0", "0", "0", "", "")), run.sheet("Run Summaries").toString());
    }

    @Test
    void granularReportColoursEachStepAndCountsRunsInTheWorkbook(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/alpha.html", "<html><body><p title='hello world'>Hi</p></body></html>");
        // Used twice this step gives "good" two passes; "mixed.v2" pairs it with a step expecting
        // "bye", which fails against the page's title.
        String[] same = step("same", "p", "hello world", "Compare Attribute (title)", "", CoreRunTest.TITLE);
        ProgramRun.testFile(dir, "good", "alpha.html", new String[][] {same, same});
        ProgramRun.testFile(dir, "mixed.v2", "alpha.html", new String[][] {same, step("other", "p", "bye", "Compare Attribute (title)", "")});

        ProgramRun.run(dir, ProgramRun.settings("granularReporting=true"));
        // No settings are written here, so the first run's file is reused, granular reporting
        // stays on and every counter below reaches two.
        ProgramRun run = ProgramRun.run(dir);

        List<List<String>> report = run.sheet("Granular Test Report");
        for (String file : List.of("good", "mixed")) {
            // The header row names each file, with ".v2" gone for mixed.v2; step descriptions sit
            // under the name and their colours are read one column to the right.
            int c = report.get(0).indexOf(file);
            assertEquals(List.of("same", file.equals("good") ? "same" : "other"), List.of(report.get(1).get(c), report.get(2).get(c)));
            // Row 0's colour is the file's result, red once any step fails; rows 1 and 2 are each
            // step's own.
            assertEquals(file.equals("good") ? GREEN : RED, run.fill("Granular Test Report", 0, c + 1));
            assertEquals(GREEN, run.fill("Granular Test Report", 1, c + 1));
            assertEquals(file.equals("good") ? GREEN : RED, run.fill("Granular Test Report", 2, c + 1));
        }
        List<List<String>> steps = ProgramRun.rows(dir.resolve("tests/mixed.v2.xlsx"), "Sheet1");
        // Counters are written back into the test workbook itself, headed in columns U to Y.
        assertEquals(List.of("Total Runs", "Pass", "Fail", "Error", "Latest Run"), steps.get(0).subList(20, 25));
        // After two runs the passing step shows 2 runs, 2 passes, 0 fails, 0 errors, and the
        // failing step 2, 0, 2, 0.
        assertEquals(List.of("2", "2", "0", "0"), steps.get(1).subList(20, 24));
        assertEquals(List.of("2", "0", "2", "0"), steps.get(2).subList(20, 24));
        assertEquals("Fail", steps.get(2).get(25));
        assertEquals(List.of("2", "0", "2", "0"), steps.get(2).subList(30, 34));
        assertEquals(List.of("0", "0", "0", "0"), steps.get(2).subList(34, 38));
        assertEquals(List.of("2", "0", "2", "0"), steps.get(2).subList(46, 50));

        // An unreadable paceSeconds must turn every step into an error carrying the
        // NumberFormatException text.
        ProgramRun broken = ProgramRun.run(dir, ProgramRun.settings("granularReporting=true", "paceSeconds=x"));
        assertEquals(List.of("ERROR: java.lang.NumberFormatException: For input string: \"x\""),
                broken.sheet("Error Report").stream().skip(1).map(r -> r.get(5)).distinct().collect(Collectors.toList()));
        // That failed run must leave the test workbook exactly as the rows read before it.
        assertEquals(steps, ProgramRun.rows(dir.resolve("tests/mixed.v2.xlsx"), "Sheet1"));
    }

    /**
     * POI's indexed colour numbers, compared with the fill foreground index that fill() reads.
     */
    static final short GREEN = IndexedColors.GREEN.index;
    static final short RED = IndexedColors.RED.index;

    @Test
    void eachFileRunTimeIsAppendedToDataWorkbook(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/alpha.html", "<html><body><p title='hello world'>Hi</p></body></html>");
        ProgramRun.testFile(dir, "timed", "alpha.html", new String[][] {step("same", "p", "hello world", "Compare Attribute (title)", "", CoreRunTest.TITLE)});

        // environment=staging is written once here; the second run reuses the same settings file.
        ProgramRun.run(dir, ProgramRun.settings("environment=staging"));
        ProgramRun.run(dir);

        List<List<String>> times = ProgramRun.rows(dir.resolve("output/data.xlsx"), null);
        // One header row plus one row per run, so two runs give three rows.
        assertEquals(3, times.size(), times.toString());
        assertEquals(List.of("Run ID", "Environment", "File Name", "Browser", "Run Time (ms)"), times.get(0));
        for (List<String> row : times.subList(1, 3)) {
            // The headless configuration is reported under the browser name Headless Chrome.
            assertEquals(List.of("staging", "timed", "Headless Chrome"), row.subList(1, 4));
            assertTrue(Long.parseLong(row.get(4)) > 0);
        }
        // Each run gets its own Run ID.
        assertFalse(times.get(1).get(0).equals(times.get(2).get(0)));
    }
}
