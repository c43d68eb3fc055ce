package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: pages served on 127.0.0.1, workbooks written into a working folder, and the
 * program started there as a user starts it, with its output read back.
 */
class ProgramRun {

    /** Path to page; a page "redirect:/x" answers 302 to /x. */
    static final Map<String, String> pages = new ConcurrentHashMap<>();
    static final HttpServer server = start();

    static HttpServer start() {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", exchange -> {
                String page = pages.get(exchange.getRequestURI().getPath());
                if (page != null && page.startsWith("redirect:")) {
                    exchange.getResponseHeaders().add("Location", page.substring(9));
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    byte[] body = (page == null ? "<html><body>missing</body></html>" : page).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", exchange.getRequestURI().getPath().endsWith(".js") ? "text/javascript" : "text/html; charset=utf-8");
                    exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static String settings(String... extra) {
        StringBuilder s = new StringBuilder("baseUrl=" + url("/") + "\nenvironment=test\nbrowsers=headless, all, 1366x768\n"
                + "parallel=false\ngranularReporting=false\nadaMode=no\ndriverUrl=\npaceSeconds=0\n");
        for (String line : extra) {
            s.append(line).append('\n');
        }
        return s.toString();
    }

    /** Writes an .xlsx, a String[][] a sheet; numbers become numeric cells, null cells stay empty. */
    static void workbook(Path file, String[][]... sheets) throws IOException {
        Files.createDirectories(file.getParent());
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file.toFile())) {
            for (String[][] rows : sheets) {
                Sheet sheet = wb.createSheet();
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        if (rows[r][c] != null && rows[r][c].matches("-?\\d+(\\.\\d+)?")) {
                            row.createCell(c).setCellValue(Double.parseDouble(rows[r][c]));
                        } else if (rows[r][c] != null) {
                            row.createCell(c).setCellValue(rows[r][c]);
                        }
                    }
                }
            }
            wb.write(out);
        }
    }

    /** A test workbook: start page in B1, then test sheets of step rows under the header row. */
    static void testFile(Path dir, String name, String startPage, String[][]... testSheets) throws IOException {
        String[][][] sheets = new String[testSheets.length + 1][][];
        sheets[0] = new String[][] {{"Start Page", startPage}};
        for (int i = 0; i < testSheets.length; i++) {
            String[][] rows = new String[testSheets[i].length + 1][];
            rows[0] = new String[] {"Description", "Element", "Endpoint", "Test Data", "Action", "Modifiers", null, null, null, "Name", "Type", "Locator", "Highlight"};
            System.arraycopy(testSheets[i], 0, rows, 1, testSheets[i].length);
            sheets[i + 1] = rows;
        }
        workbook(dir.resolve("tests/" + name + ".xlsx"), sheets);
    }

    /** A step row; element table cells (J to M) may follow at index 9. */
    static String[] step(String description, String element, String data, String action, String modifiers, String... table) {
        String[] row = new String[9 + table.length];
        row[0] = description;
        row[1] = element;
        row[3] = data;
        row[4] = action;
        row[5] = modifiers;
        System.arraycopy(table, 0, row, 9, table.length);
        return row;
    }

    final int exitCode;
    final String console;
    final Path dir;

    private ProgramRun(Path dir, int exitCode, String console) {
        this.dir = dir;
        this.exitCode = exitCode;
        this.console = console;
    }

    /**
     * Starts unnamed.Main in dir, as java -cp would, and waits for it to end. It sees three
     * processors, so that a parallel run of two files has two chunks on a machine of two cores too.
     */
    static ProgramRun run(Path dir) throws Exception {
        File log = dir.resolve("console.txt").toFile();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-XX:ActiveProcessorCount=3", "-cp",
                System.getProperty("java.class.path"), "unnamed.Main")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        if (!p.waitFor(5, TimeUnit.MINUTES)) {
            p.destroyForcibly();
            throw new AssertionError("the program did not end");
        }
        return new ProgramRun(dir, p.exitValue(), Files.readString(log.toPath()));
    }

    static ProgramRun run(Path dir, String settings) throws Exception {
        Files.writeString(dir.resolve("settings.properties"), settings);
        return run(dir);
    }

    /** A sheet of a workbook as text rows, formulas evaluated. */
    static List<List<String>> rows(Path file, String sheetName) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file.toFile()))) {
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            Sheet sheet = sheetName == null ? wb.getSheetAt(0) : wb.getSheet(sheetName);
            if (sheet == null) {
                return null;
            }
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                List<String> cells = new ArrayList<>();
                Row row = sheet.getRow(r);
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    cells.add(ExcelUtil.getCellText(row.getCell(c)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The fill colour index of a cell of a sheet of output.xlsx. */
    short fill(String sheetName, int r, int c) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(dir.resolve("output/output.xlsx").toFile()))) {
            return wb.getSheet(sheetName).getRow(r).getCell(c).getCellStyle().getFillForegroundColor();
        }
    }

    List<List<String>> sheet(String name) throws IOException {
        return rows(dir.resolve("output/output.xlsx"), name);
    }

    /** The Error Report rows whose column E (Fail / Error) is this status. */
    List<List<String>> results(String status) throws IOException {
        List<List<String>> found = new ArrayList<>();
        for (List<String> row : sheet("Error Report")) {
            if (row.size() > 4 && row.get(4).equals(status)) {
                found.add(row);
            }
        }
        return found;
    }
}
