/*
 * Builds layouts in code with CusRwProperty instead of annotations: a single-row header (line), a
 * two-row header (multi) and per-column value types. Templates written from these layouts are
 * checked cell by cell with POI. Map rows written through a callback must read back equal,
 * including through a cached layout with a converter. Malformed layouts must raise
 * BadCustomPropertyException.
 */
package excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import excel.common.ExcelReader;
import excel.common.ExcelWriter;
import excel.consts.type.FieldClsType;
import excel.exception.BadCustomPropertyException;
import excel.read.convert.Converter;
import excel.resolve.custome.CusRwProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J3, J7 and J8: layouts built in code.
 */
public class RwProTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Titles k and v in one header row; only v gets a type, DOUBLE.
     */
    private static CusRwProperty line(String sheetName) {
        CusRwProperty pro = new CusRwProperty();
        pro.setSheetName(sheetName);
        pro.setLineHeader(new String[]{"k", "v"});
        pro.setFieldClsTypeMap(Collections.singletonMap("v", FieldClsType.DOUBLE));
        return pro;
    }

    /**
     * Columns a and b share the top title X, and c has c in both rows; a read row is keyed by the
     * bottom titles a, b and c, and c is typed INTEGER.
     */
    private static CusRwProperty multi(String sheetName) {
        CusRwProperty pro = new CusRwProperty();
        pro.setSheetName(sheetName);
        pro.setMultiHeader(new String[][]{{"X", "a"}, {"X", "b"}, {"c", "c"}});
        pro.setFieldClsTypeMap(Collections.singletonMap("c", FieldClsType.INTEGER));
        return pro;
    }

    /**
     * Builds one map per row keyed by the given titles, leaving out null values, because a missing
     * cell leaves its title out of a read row.
     */
    private static List<Map<String, Object>> maps(String[] keys, Object[]... rows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (Object[] row : rows) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                if (row[i] != null) {
                    map.put(keys[i], row[i]);
                }
            }
            maps.add(map);
        }
        return maps;
    }

    public static class Upper implements Converter {
        @Override
        public void init() {
        }

        @Override
        public Object convert(Object value) {
            return value.toString().toUpperCase();
        }
    }

    @Test
    public void templateHoldsSingleAndMultiRowHeaders() throws Exception {
        File file = tmp.newFile("temp.xlsx");
        CusRwProperty open = multi("N");
        // Column c gets a null top title; the test expects c's title in row 1 of sheet N.
        open.setMultiHeader(new String[][]{{"X", "a"}, {"X", "b"}, {null, "c"}});
        ExcelWriter.writeTempByRwPro(file, line("L"), multi("M"), open);
        try (Workbook book = new XSSFWorkbook(file)) {
            Row titles = book.getSheet("L").getRow(0);
            assertEquals("k", titles.getCell(0).getStringCellValue());
            assertEquals("v", titles.getCell(1).getStringCellValue());
            Sheet multi = book.getSheet("M");
            assertEquals("X", multi.getRow(0).getCell(1).getStringCellValue());
            assertEquals("b", multi.getRow(1).getCell(1).getStringCellValue());
            // X over a and b merges A1:B1, and c's matching top and bottom titles merge into
            // C1:C2.
            assertEquals("A1:B1", multi.getMergedRegion(0).formatAsString());
            assertEquals("C1:C2", multi.getMergedRegion(1).formatAsString());
            assertEquals("c", book.getSheet("N").getRow(1).getCell(2).getStringCellValue());
        }
    }

    @Test
    public void writtenMapsReadBackTyped() throws Exception {
        File file = tmp.newFile("maps.xlsx");
        List<Map<String, Object>> lines = maps(new String[]{"k", "v"},
                new Object[]{"key0", 0.0}, new Object[]{"key1", 1.5}, new Object[]{"key2", 3.0});
        List<Map<String, Object>> multis = maps(new String[]{"a", "b", "c"},
                new Object[]{"X0", "Y0", 7}, new Object[]{"X1", "Y1", 8});
        // Each sheet gets its own list on its first call, chosen by sheet name, and null after
        // that.
        ExcelWriter.writeByRwPro(file.getPath(), data -> data.getWritedSize() > 0 ? null
                : "L".equals(data.getSheetName()) ? lines : multis, line("L"), multi("M"));

        // The maps compare equal only if v reads back as a Double and c as an Integer, matching
        // the types they were written with.
        assertEquals(lines, ExcelReader.readAllByRwPro(file, line("L")).get("L"));
        assertEquals(multis, ExcelReader.readAllByRwPro(file, multi("M")).get("M"));

        CusRwProperty cached = line("L");
        cached.setConverterMap(Collections.singletonMap("k", (Class) Upper.class));
        // Caching needs a proId; badLayoutsAreRefused shows that caching without one is refused.
        cached.setChache(true);
        cached.setProId("upper-keys");
        List<Map<String, Object>> upper = maps(new String[]{"k", "v"},
                new Object[]{"KEY0", 0.0}, new Object[]{"KEY1", 1.5}, new Object[]{"KEY2", 3.0});
        assertEquals(upper, ExcelReader.readAllByRwPro(file.getPath(), cached).get("L"));
        cached.setConverterMap(null);
        // The converter map has just been cleared, yet the keys still come back upper-cased, so
        // this read uses the layout cached under "upper-keys".
        assertEquals(upper, ExcelReader.readAllByRwPro(file.getPath(), cached).get("L"));
    }

    /**
     * A row of a sheet built with POI gives a map of its titles alone; a missing cell leaves its
     * title out, in the middle of a row and at its end.
     */
    @Test
    public void fullRowsHoldOnlyTheirTitles() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            // Row 1 lacks b and c, which are at the end of the row, and row 2 lacks only b, in the
            // middle.
            Object[][] rows = {{"X0", "Y0", 7}, {"only-a", null, null}, {"a-and-c", null, 3}};
            File file = Books.sheet(tmp.getRoot(), "full", xls, "M",
                    new Object[]{"X", "X", "c"}, new Object[]{"a", "b", "c"}, rows[0], rows[1], rows[2]);
            List<Map<String, Object>> expected = maps(new String[]{"a", "b", "c"}, rows);
            assertEquals(expected, ExcelReader.readAllByRwPro(file, multi("M")).get("M"));
            try (InputStream in = new FileInputStream(file)) {
                assertEquals(expected, ExcelReader.readAllByRwPro(in, multi("M")).get("M"));
            }
        }
    }

    @Test
    public void badLayoutsAreRefused() {
        // Seven bad layouts follow: no header, both header kinds, a repeated single title, a
        // repeated bottom title, uneven header rows, caching without a proId, and no sheet name.
        CusRwProperty noHeader = new CusRwProperty();
        noHeader.setSheetName("S");
        CusRwProperty both = line("S");
        both.setMultiHeader(new String[][]{{"k"}});
        CusRwProperty duplicate = line("S");
        duplicate.setLineHeader(new String[]{"k", "k"});
        CusRwProperty duplicateMulti = multi("S");
        duplicateMulti.setMultiHeader(new String[][]{{"X", "a"}, {"Y", "a"}});
        CusRwProperty uneven = multi("S");
        uneven.setMultiHeader(new String[][]{{"X", "a"}, {"b"}});
        CusRwProperty cacheWithoutId = line("S");
        cacheWithoutId.setChache(true);
        CusRwProperty noSheet = line(null);
        for (CusRwProperty bad : Arrays.asList(noHeader, both, duplicate, duplicateMulti, uneven, cacheWithoutId, noSheet)) {
            try {
                ExcelWriter.writeTempByRwPro(new File(tmp.getRoot(), "bad.xlsx"), bad);
                fail("accepted a bad layout");
            } catch (BadCustomPropertyException e) {
                assertTrue(e.getMessage().startsWith("自定义导入导出配置错误"));
            } catch (Exception e) {
                // Any other exception is wrapped in an AssertionError, which fails the test with
                // that exception as its cause.
                throw new AssertionError(e);
            }
        }
    }
}
