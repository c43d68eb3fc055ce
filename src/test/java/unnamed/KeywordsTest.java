/*
 * Tests for the data-driven keywords (redirects, logins, screenshots) and the element attribute
 * and CSS checks. Each test serves pages, writes any data workbooks under tests/data and a test
 * file naming the steps, runs the program, and compares Error Report rows. rowsOf turns those rows
 * into "row:text" strings so an expected list can hold both where a message was raised and what it
 * said.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.ProgramRun.step;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeywordsTest {

    /**
     * The element checks read these values: title "hello big world", id p and an inline red color.
     */
    static final String PAGE = "<html><body><p id='p' title='hello big world' style='color: rgb(255, 0, 0)'>Hi</p></body></html>";

    /** The Error Report rows of this status as "row number:text of the given column". */
    static List<String> rowsOf(ProgramRun run, String status, int column) throws Exception {
        // Column 3 of an Error Report row is the step row number, so a fail on the third row reads
        // "3:..." followed by the chosen column.
        return run.results(status).stream().map(r -> r.get(3) + ":" + r.get(column)).collect(Collectors.toList());
    }

    @Test
    void testRedirectsReportsEachAddressThatEndsElsewhere(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/old", "redirect:/new");
        ProgramRun.pages.put("/new", PAGE);
        // The header is row 1. Row 2 redirects to /new as expected, row 3 expects /other but still
        // ends at /new, and row 4 stays on /new. Only row 3 should fail.
        ProgramRun.workbook(dir.resolve("tests/data/redirects.xlsx"), new String[][] {{"From", "To"},
                {ProgramRun.url("/old"), ProgramRun.url("/new")}, {ProgramRun.url("/old"), ProgramRun.url("/other")},
                {ProgramRun.url("/new"), ProgramRun.url("/new")}});
        ProgramRun.testFile(dir, "redirects", "", new String[][] {step("redirects", "", "", "Test Redirects", "")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        List<List<String>> fails = run.results("FAIL");
        assertEquals(1, fails.size(), fails.toString());
        // The fail's actual column (9) holds /new, the address the redirect really reached.
        assertEquals(List.of("3", ProgramRun.url("/new")), List.of(fails.get(0).get(3), fails.get(0).get(9)));
        // The diff marks the differing text with **.
        assertTrue(fails.get(0).get(10).contains("**"), fails.get(0).get(10));
    }

    @Test
    void testLoginsReportsLoginsWithTheWrongOutcome(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/login.html", "<html><body><form onsubmit=\"if (user.value == 'ann' && pass.value == 'pw') "
                + "document.body.insertAdjacentHTML('beforeend', '<div id=welcome>Welcome ann</div>'); return false;\">"
                + "<input id='user' name='user'><input id='pass' name='pass'><button id='go'>Go</button></form></body></html>");
        // Columns: A field, B selector, E negative, F user, G password, H expected text. Only ann
        // with pw makes the page add the Welcome ann div. So row 3 (ann, bad, not negative) fails,
        // row 5 (negative but valid) unexpectedly passes, and row 7 expects Welcome bob, which
        // never appears.
        String[][] logins = {{"Field", "Selector", null, null, "Negative", "User", "Password", "Text"},
                {"user", "#user", null, null, "no", "ann", "pw"},
                {"password", "#pass", null, null, "no", "ann", "bad"},
                {"submit", "#go", null, null, "yes", "bob", "bad"},
                {"success", "#welcome", null, null, "yes", "ann", "pw"},
                {null, null, null, null, "no", "ann", "pw", "Welcome ann"},
                {null, null, null, null, "no", "ann", "pw", "Welcome bob"}};
        // clone copies only the outer array, so replacing enter[3] leaves logins unchanged while
        // the other rows stay shared. Only the submit row differs: it has no selector.
        String[][] enter = logins.clone();
        enter[3] = new String[] {"submit", null, null, null, "yes", "bob", "bad"};
        ProgramRun.workbook(dir.resolve("tests/data/logins.xlsx"), logins, enter);
        ProgramRun.testFile(dir, "logins", "login.html", new String[][] {step("click", "", "Sheet0", "Test Logins", ""),
                step("enter", "", "Sheet1", "Test Logins", ""), step("no sheet", "", "nosuch", "Test Logins", "")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        List<String> expected = List.of("3:Validation element in row 4 was not found", "3:Login test failed: all validation checks did not pass",
                "5:Validation condition with css selector = #welcome unexpectedly passed. Login should have failed",
                "7:Login test failed: all validation checks did not pass");
        List<String> fails = rowsOf(run, "FAIL", 9);
        assertEquals(expected, fails.subList(0, 4));
        // Both sheets must raise the same four fails in the same order, even though the second has
        // no submit selector.
        assertEquals(expected, fails.subList(4, 8));
        // The third step names a sheet that doesn't exist in column C and raises an error instead
        // of fails.
        assertEquals(List.of("4:Please enter the sheet name of your login info in the expected cell"), rowsOf(run, "ERROR", 9));
    }

    @Test
    void screenshotsAreCapturedAndComparedWithTheirBaselines(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/alpha.html", PAGE);
        ProgramRun.pages.put("/beta.html", "<html><body style='background: blue'><h1>Other</h1></body></html>");
        // A 10x10 image, used as a baseline so the comparison meets images of different sizes.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "PNG", dir.resolve("tiny.png").toFile());
        String alpha = ProgramRun.url("/alpha.html");
        // The second capture row sets a timeout, retina yes and ratio 1, and puts "abc,1" in
        // column 11, which isn't in x,y form and raises the header/footer error.
        String[][] capture = {{"Address", "File", null, "Timeout", "Retina", "Ratio"},
                {alpha, "base-a.png"}, {alpha, "base-b.png", null, "50", "yes", "1", null, null, null, null, "abc,1"}};
        // Compare rows: a tolerance of 5 is out of range, and the second exclusion group has only
        // three numbers. beta's page differs from base-b, tiny.png differs in size, and a .jpg
        // baseline is rejected.
        String[][] compare = {{"Address", "Baseline", "Actual", null, null, null, "Threshold", "Size", "Tolerance", "Exclusions"},
                {alpha, "base-a.png", "new-a.png", null, null, null, null, null, "5", "(0,0,10,10) & (1,2,3)"},
                {ProgramRun.url("/beta.html"), "base-b.png", "new-b.png"},
                {alpha, "tiny.png", "new-c.png"},
                {alpha, "base-a.jpg", "new-d.png"},
                {alpha, "base-a.png", "never.png"}};
        ProgramRun.workbook(dir.resolve("tests/data/screenshots.xlsx"), capture, compare);
        ProgramRun.testFile(dir, "shots", "alpha.html", new String[][] {step("capture", "", "Sheet0", "Capture Screenshots", ""),
                step("compare", "", "Sheet1", "Test Screenshots", "")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        BufferedImage a = ImageIO.read(dir.resolve("base-a.png").toFile());
        // base-b, captured with retina and ratio 1, keeps the same width as the plain capture
        // base-a.
        assertEquals(a.getWidth(), ImageIO.read(dir.resolve("base-b.png").toFile()).getWidth());
        assertTrue(a.getWidth() > 100 && ImageIO.read(dir.resolve("new-a.png").toFile()) != null);
        assertEquals(List.of("3:ERROR: Make sure header/footer cell (column 11) is in x,y format. Defaulting to 0,0",
                "3:Pixel tolerance must be at least 0.0 and at most 0.99. Defaulting to 0.2",
                "3:Must be in format (minX, minY, maxX, maxY) or (minX, minY, maxX, maxY) & (minX, minY, maxX, maxY) & ... & (minX, minY, maxX, maxY)",
                "4:Error: Images are different sizes",
                "3:Baseline location and actual locations must both end with .png! "), rowsOf(run, "ERROR", 9));
        // The one fail is beta's page against base-b, and its column 10 names the written
        // difference image.
        assertEquals(List.of("3:output/base-b vs new-b.png"), rowsOf(run, "FAIL", 10));
        assertTrue(new File(dir.toFile(), "output/base-b vs new-b.png").isFile());
        assertFalse(new File(dir.toFile(), "never.png").exists());
    }

    @Test
    void elementKeywordsCheckAttributesAndCssValues(@TempDir Path dir) throws Exception {
        ProgramRun.pages.put("/alpha.html", PAGE);
        // The trailing strings form element table rows: p by id with outlining on, ghost by a
        // selector that matches nothing, and bad with a locator type that isn't valid.
        ProgramRun.testFile(dir, "elements", "alpha.html", new String[][] {
                step("equal", "p", "hello big world", "Compare Attribute (title)", "", "p", "id", "p", "yes"),
                step("differs", "p", "hello small world", "Compare Attribute (title)", "", "ghost", "css selector", "#none"),
                step("css", "p", "rgba(255, 0, 0, 1)", "Compare CSS Value (color)", "", "bad", "wrong type", "p"),
                step("outlined", "p", "solid", "Compare CSS Value (outline-style)", ""),
                step("contains", "p", "big", "Attribute (title) Contains", ""),
                step("lacks", "p", "tiny", "Attribute (title) Contains", ""),
                step("css contains", "p", "255, 0", "CSS Value (color) Contains", ""),
                step("unknown name", "nobody", "x", "Compare Attribute (title)", ""),
                step("finds nothing", "ghost", "x", "Attribute (title) Contains", ""),
                step("bad locator type", "bad", "x", "CSS Value (color) Contains", ""),
                step("no data file", "", "", "Test Redirects", "")});

        ProgramRun run = ProgramRun.run(dir, ProgramRun.settings());

        // 11 steps give 5 passes (equal, css, outlined, contains, css contains), 2 fails (differs,
        // lacks) and 4 errors (the last four steps). outlined passes because highlighting p gives
        // it a 3px solid red outline.
        assertEquals(List.of("elements", "11", "5", "2", "4"), run.sheet("Run Summaries").get(1).subList(0, 5));
        // The diff wraps only the differing words in **. Rows 3 and 7 are the differs and lacks
        // steps, since the header is row 1.
        assertEquals(List.of("3:Expected: hello **small** world\nActual: hello **big** world\n",
                "7:Expected: **tiny**\nActual: **hello big world**\n"), rowsOf(run, "FAIL", 10));
        List<String> errors = rowsOf(run, "ERROR", 9);
        assertEquals(4, errors.size(), errors.toString());
        // An unknown name, a locator that matches nothing and an invalid locator type all give the
        // same missing element message.
        for (String row : List.of("9", "10", "11")) {
            assertTrue(errors.contains(row + ":Cannot find element. \nMake sure column B is a reference to column J. "
                    + "Make sure column K has no typos. Make sure column L has no typos."), errors.toString());
        }
        // Row 12 runs Test Redirects without tests/data/redirects.xlsx, so the error text is the
        // exception that names the missing file.
        assertTrue(errors.get(3).startsWith("12:java.io.FileNotFoundException") && errors.get(3).contains("redirects.xlsx"), errors.toString());
    }
}
