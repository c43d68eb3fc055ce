/*
 * Runs the program through ProgramRun to check how settings and step modifiers choose what runs.
 * It covers the layout a browser width selects, the steps each test type and modifier lets
 * through, a remote driver URL, parallel runs, the trial limits on files and sheets, and how a run
 * stops when the output workbook is locked or cannot be written. The fail and pass helpers compare
 * a p element's title with a wrong or right value. As a result, the FAIL rows that fails() reads
 * back as browser:description show which steps ran.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProgramRun.step;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunOptionsTest {

    static final String PAGE = "<html><body><p title='t'>x</p></body></html>";
    /**
     * Both trial messages are matched whole against Error Report column F and, after a ">>> "
     * prefix, in the console.
     */
    static final String TRIAL_FILES = "Trial version does not support more than 2 test files. Please contact Acme Testing to license and support the development of our codeless automation framework";
    static final String TRIAL_SHEETS = "Trial version does not support more than 2 test sheets. Please contact Acme Testing to license and support the development of our codeless automation framework";

    static String[] fail(String description, String modifiers) {
        // Expects "other" where PAGE's title is "t", so the step fails whenever it runs.
        return step(description, "p", "other", "Compare Attribute (title)", modifiers, CoreRunTest.TITLE);
    }

    static String[] pass(String description) {
        return step(description, "p", "t", "Compare Attribute (title)", "", CoreRunTest.TITLE);
    }

    /** Browser and description of each FAIL row. */
    static List<String> fails(ProgramRun run) throws Exception {
        // Entries keep the Error Report's row order.
        return run.results("FAIL").stream().map(r -> r.get(0) + ":" + r.get(5)).collect(Collectors.toList());
    }

    /** A Test Redirects step of three rows that stay where they are: three seconds with paceSeconds=1. */
    static String[] paced(Path dir, String url) throws Exception {
        // Always writes tests/data/redirects.xlsx, so a second call in the same folder overwrites
        // it.
        ProgramRun.workbook(dir.resolve("tests/data/redirects.xlsx"), new String[][] {{"From", "To"}, {url, url}, {url, url}, {url, url}});
        return step("paced", "", "", "Test Redirects", "", CoreRunTest.TITLE);
    }

    static long messages(ProgramRun run, String message) throws Exception {
        // Counts exact matches only, so a message logged once per file counts once per file.
        return run.sheet("Error Report").stream().filter(r -> r.get(5).equals(message)).count();
    }

    @Test
    void eachBrowserRunsInTheLayoutItsWidthGives(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/layout.html", PAGE);
        // The start page is empty, so the page comes from baseUrl, which each run below sets to
        // layout.html.
        ProgramRun.testFile(dir, "layout", "", new String[][] {fail("mobile", "m"), fail("tablet", "t"), fail("desktop", "d")});

        // 719 wide is expected to give mobile and 1280 desktop; firefox with size none fails to
        // start, logs an error, and chrome still runs after it.
        ProgramRun narrow = ProgramRun.run(dir, ProgramRun.settings("baseUrl=" + ProgramRun.url("/layout.html"),
                "browsers=headless, all, 719x900; firefox, all, none; chrome, all, 1280x900"));
        assertEquals(List.of("Headless Chrome:mobile", "chrome:desktop"), fails(narrow));
        assertTrue(narrow.sheet("Error Report").stream().anyMatch(r -> r.get(5).startsWith("ERROR: Could not start browser firefox")));

        // 720 and 1279 both give tablet, so the bounds lie between 719 and 720 and between 1279
        // and 1280.
        ProgramRun wide = ProgramRun.run(dir, ProgramRun.settings("baseUrl=" + ProgramRun.url("/layout.html"),
                "browsers=headless, all, 720x900; chrome, all, 1279x900"));
        assertEquals(List.of("Headless Chrome:tablet", "chrome:tablet"), fails(wide));
    }

    @Test
    void testTypesAndModifiersChooseTheStepsThatRun(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/mods.html", PAGE);
        // The screenshot file name is built from the description, so 260 characters make that
        // capture fail.
        String tooLongForAFileName = "x".repeat(260);
        // Three sheets, one more than the trial allows.
        ProgramRun.testFile(dir, "mods", ProgramRun.url("/mods.html"),
                new String[][] {fail("smoke", "s"), fail("functional", "F"), fail("never", "sfn"), fail("shot", "sv"),
                        fail(tooLongForAFileName, "sv"), fail("skip", "sc"), fail("stop", "fk")},
                new String[][] {fail("after", "sf")}, new String[][] {fail("third", "sf")});

        // One configuration per test type; the expected list holds the smoke run's FAIL rows
        // first, then the Functional run's.
        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("browsers=headless, smoke, 1366x768; headless, Functional, 1366x768"));

        // never, after and third give no FAIL row in either run.
        assertEquals(List.of("Headless Chrome:smoke", "Headless Chrome:shot", "Headless Chrome:" + tooLongForAFileName,
                "Headless Chrome:skip", "Headless Chrome:functional", "Headless Chrome:stop"), fails(run));
        // The capture error is reported against row 6, the overlong description, with its text in
        // column J.
        assertTrue(run.results("ERROR").stream().anyMatch(r -> r.get(3).equals("6") && r.get(9).startsWith("Error while capturing screenshot: ")));
        List<List<String>> report = run.sheet("Error Report");
        // The second FAIL row is "shot"; the row after it records its screenshot for file mods,
        // Sheet1, row 5.
        int shot = report.indexOf(run.results("FAIL").get(1));
        assertEquals(List.of("mods", "Sheet1", "5", "SCREENSHOT CAPTURED"), report.get(shot + 1).subList(1, 5));
        // The image name is file-row-description, with a space before .png.
        assertTrue(new File(dir.toFile(), "output/mods-5-shot .png").isFile());
        // Only one trial-sheets message, though two configurations ran.
        assertEquals(1, messages(run, TRIAL_SHEETS));
    }

    @Test
    void driverUrlRunsEveryConfigurationOnThatDriver(@TempDir Path dir) throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port for chromedriver.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process driver = new ProcessBuilder("chromedriver", "--port=" + port).redirectErrorStream(true)
                .redirectOutput(dir.resolve("driver.log").toFile()).start();
        try {
            // Waits at most 50 × 100 ms = 5 s for chromedriver's start message; the run goes ahead
            // either way.
            for (int i = 0; i < 50 && !Files.readString(dir.resolve("driver.log")).contains("started successfully"); i++) {
                Thread.sleep(100);
            }
            ProgramRun.pages.put("/remote.html", PAGE);
            ProgramRun.testFile(dir, "remote", "remote.html", new String[][] {pass("remote")});

            // The settings name firefox, yet with driverUrl pointing at chromedriver the step must
            // pass.
            ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("browsers=firefox, all, 1366x768", "driverUrl=http://127.0.0.1:" + port));

            assertEquals(List.of("remote", "1", "1", "0", "0"), run.sheet("Run Summaries").get(1).subList(0, 5), run.console);
            // Only the header row: no errors at all.
            assertEquals(1, run.sheet("Error Report").size());
        } finally {
            // Stops chromedriver even when an assertion fails.
            driver.destroy();
        }
    }

    @Test
    void parallelRunReportsEveryFileOnce(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/par.html", PAGE);
        ProgramRun.testFile(dir, "one", "par.html", new String[][] {pass("a"), fail("one fails", "")});
        ProgramRun.testFile(dir, "two", "par.html", new String[][] {fail("two fails", ""), pass("b")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("parallel=true"));

        List<List<String>> summary = run.sheet("Run Summaries");
        // Header plus one row per file, so no file is reported twice.
        assertEquals(3, summary.size());
        assertTrue(summary.contains(List.of("one", "2", "1", "1", "0", "0", "", "")) && summary.contains(List.of("two", "2", "1", "1", "0", "0", "", "")));
        // Sorted because parallel files end in no fixed order.
        assertEquals(List.of("Headless Chrome:one fails", "Headless Chrome:two fails"), fails(run).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void parallelChunksKeepTheirOwnLayout(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/par.html", PAGE);
        ProgramRun.testFile(dir, "quick", "par.html", new String[][] {fail("quick mobile", "m")});
        // The paced step keeps "slow" busy about three seconds after "quick" starts; each mobile
        // step must still fail exactly once.
        ProgramRun.testFile(dir, "slow", "par.html", new String[][] {paced(dir, ProgramRun.url("/par.html")), fail("slow mobile", "m")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("parallel=true", "paceSeconds=1", "browsers=headless, all, 719x900; headless, all, 1366x768"));

        assertEquals(List.of("Headless Chrome:quick mobile", "Headless Chrome:slow mobile"), fails(run).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void trialRunsTwoFilesOfTwoSheets(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/trial.html", PAGE);
        for (String name : List.of("t1", "t2", "t3")) {
            // In each file the sheets a and b pass and c fails; t3 and every c sheet fall past the
            // trial limits.
            ProgramRun.testFile(dir, name, "trial.html", new String[][] {pass("a")}, new String[][] {pass("b")}, new String[][] {fail("c", "")});
        }

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        List<List<String>> summary = run.sheet("Run Summaries");
        assertEquals(3, summary.size());
        // Each of the two reported files counts the two steps of its two allowed sheets.
        assertEquals(List.of("2", "2"), List.of(summary.get(1).get(1), summary.get(2).get(2)));
        // No FAIL rows, since the failing third sheets never run.
        assertEquals(List.of(), fails(run));
        // One sheets message per file that ran and one files message for t3.
        assertEquals(2, messages(run, TRIAL_SHEETS));
        assertEquals(1, messages(run, TRIAL_FILES));
        assertTrue(run.console.contains(">>> " + TRIAL_FILES) && run.console.contains(">>> " + TRIAL_SHEETS));
    }

    @Test
    void openOutputWorkbookStopsTheRun(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("output"));
        // A ~$ file beside data.xlsx, like the lock file a spreadsheet editor leaves open, must
        // stop the run with exit code 1.
        Files.writeString(dir.resolve("output/~$data.xlsx"), "lock");

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        assertEquals(1, run.exitCode);
        assertEquals("ERROR: Close output and data files before running", run.sheet("Error Report").get(1).get(5));
    }

    @Test
    void outputThatCannotBeWrittenEndsTheRunOnce(@TempDir Path dir) throws Exception {
        Path output = dir.resolve("output/output.xlsx");
        // A directory at output/output.xlsx makes the workbook unwritable from the start.
        Files.createDirectories(output);
        ProgramRun atStart = ProgramRun.run(dir, ProgramRun.settings());
        assertEquals(1, atStart.exitCode);
        // Two pieces from split mean the message appears exactly once with text after it; no
        // uncaught exception trace may follow.
        assertEquals(2, atStart.console.split("Couldn't close output").length, atStart.console);
        assertFalse(atStart.console.contains("Exception in thread"), atStart.console);

        Files.delete(output);
        ProgramRun.pages.put("/end.html", PAGE);
        // The paced step keeps this run busy about three seconds, leaving time to swap the file
        // mid-run.
        ProgramRun.testFile(dir, "end", "end.html", new String[][] {paced(dir, ProgramRun.url("/end.html"))});
        Thread blocker = new Thread(() -> {
            try {
                // Polls console.txt every 50 ms, up to 60 s, until the program prints ">>>
                // Starting".
                for (int i = 0; i < 1200 && !Files.readString(dir.resolve("console.txt")).contains(">>> Starting"); i++) {
                    Thread.sleep(50);
                }
                // Files.delete throws if output.xlsx is missing, so this relies on the program
                // having created it by then; the directory put in its place blocks the final
                // write.
                Files.delete(output);
                Files.createDirectory(output);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        blocker.start();
        ProgramRun atEnd = ProgramRun.run(dir, ProgramRun.settings("paceSeconds=1"));
        // Joined before asserting so the swap has surely happened.
        blocker.join();
        assertEquals(1, atEnd.exitCode);
        // Only the first 3000 console characters go into the failure message.
        assertEquals(2, atEnd.console.split("Couldn't close output").length, atEnd.console.substring(0, Math.min(3000, atEnd.console.length())));
        assertTrue(Files.isDirectory(output));
    }

    @Test
    void startPageIsJoinedToBaseUrl(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/site/joined.html", "<html><body><p title='joined'>x</p></body></html>");
        ProgramRun.pages.put("/full.html", "<html><body><p title='full'>x</p></body></html>");
        // The page exists only at /site/joined.html, so this start page must resolve against
        // baseUrl's /site path.
        ProgramRun.testFile(dir, "joined", "domain/joined.html", new String[][] {step("joined", "p", "joined", "Compare Attribute (title)", "", CoreRunTest.TITLE)});
        // A full URL start page points at the server root, outside /site.
        ProgramRun.testFile(dir, "full", ProgramRun.url("/full.html"), new String[][] {step("full", "p", "full", "Compare Attribute (title)", "", CoreRunTest.TITLE)});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings("baseUrl=" + ProgramRun.url("/site")));

        // The Error Report is printed if the exit code is not 0.
        assertEquals(0, run.exitCode, run.sheet("Error Report").toString());
        assertEquals(3, run.sheet("Run Summaries").size());
    }
}
