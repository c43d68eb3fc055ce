package unnamed;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Row, cell and style helpers shared by the runner, the report writer and the keywords.
 */
public class ExcelUtil {

    public static Row getOrCreateRow(Sheet sheet, int rowIndex) {
        Row row = sheet.getRow(rowIndex);
        return row != null ? row : sheet.createRow(rowIndex);
    }

    public static Cell getOrCreateCell(Row row, int column) {
        Cell cell = row.getCell(column);
        return cell != null ? cell : row.createCell(column);
    }

    public static Cell getOrCreateCell(Sheet sheet, int rowIndex, int column) {
        return getOrCreateCell(getOrCreateRow(sheet, rowIndex), column);
    }

    /**
     * The cell as the spreadsheet shows it; formula cells give their last computed value, and a
     * missing cell gives "".
     */
    public static String getCellText(Cell cell) {
        if (cell == null) {
            return "";
        }
        DataFormatter formatter = new DataFormatter();
        formatter.setUseCachedValuesForFormulaCells(true);
        return formatter.formatCellValue(cell);
    }

    public static String getCellText(Row row, int column) {
        return row == null ? "" : getCellText(row.getCell(column));
    }

    public static String getCellText(Sheet sheet, int rowIndex, int column) {
        return getCellText(sheet.getRow(rowIndex), column);
    }

    /**
     * The number of rows from the top whose cell in this column is filled: the first blank cell
     * ends the count.
     */
    public static int getRowCount(Sheet sheet, int column) {
        int count = 0;
        while (getCellText(sheet, count, column).length() > 0) {
            count++;
        }
        return count;
    }

    public static void applyFill(Workbook workbook, Cell cell, IndexedColors color) {
        CellStyle style = workbook.createCellStyle();
        style.setFillForegroundColor(color.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    /**
     * The header style: bold text on a light grey fill.
     */
    public static void applyDefaultStyle(Workbook workbook, Cell cell) {
        Font font = workbook.createFont();
        font.setBold(true);
        CellStyle style = workbook.createCellStyle();
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }
}
