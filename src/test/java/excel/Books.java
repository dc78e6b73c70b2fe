package excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds sheets for the tests with POI's own user model: an .xls with HSSFWorkbook, an .xlsx with
 * XSSFWorkbook (shared strings, unlike the library's own writer).
 */
public class Books {

    public static Workbook newBook(boolean xls) {
        return xls ? new HSSFWorkbook() : new XSSFWorkbook();
    }

    /**
     * One row per array; a null leaves the cell out, a String starting with "=" is a formula.
     */
    public static void fill(Workbook book, String sheetName, Object[]... rows) {
        Sheet sheet = book.createSheet(sheetName);
        CellStyle dateStyle = book.createCellStyle();
        dateStyle.setDataFormat(book.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                Object value = rows[r][c];
                if (value == null) {
                    continue;
                }
                Cell cell = row.createCell(c);
                if (value instanceof Date) {
                    cell.setCellValue((Date) value);
                    cell.setCellStyle(dateStyle);
                } else if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    cell.setCellValue((Boolean) value);
                } else if (value.toString().startsWith("=")) {
                    cell.setCellFormula(value.toString().substring(1));
                } else {
                    cell.setCellValue(value.toString());
                }
            }
        }
    }

    public static File save(Workbook book, File file) throws IOException {
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();
        try (OutputStream os = new FileOutputStream(file)) {
            book.write(os);
        }
        book.close();
        return file;
    }

    /**
     * A one-sheet book saved as name.xls or name.xlsx in dir.
     */
    public static File sheet(File dir, String name, boolean xls, String sheetName, Object[]... rows) throws IOException {
        Workbook book = newBook(xls);
        fill(book, sheetName, rows);
        return save(book, new File(dir, name + (xls ? ".xls" : ".xlsx")));
    }

    /**
     * The declared field values of an entity, in order, for comparing read rows.
     */
    public static List<Object> values(Object entity) throws IllegalAccessException {
        List<Object> values = new ArrayList<>();
        for (Field field : entity.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            values.add(field.get(entity));
        }
        return values;
    }
}
