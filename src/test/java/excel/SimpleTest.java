/*
 * Round-trips header-less row lists through ExcelWriter and ExcelReader, in both .xls and .xlsx.
 * Each test either writes rows through a callback that is asked for data per sheet, or builds a
 * workbook with the Books helpers, then reads the sheets back by name and compares lists. Trailing
 * nulls are stripped by trimmed wherever the reader may pad rows.
 */
package excel;

import static org.junit.Assert.assertEquals;

import excel.common.ExcelReader;
import excel.common.ExcelWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J4 and J9: plain rows, with no header.
 */
public class SimpleTest {

    /**
     * A fresh directory for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Padding after a row's last value may be there or not.
     */
    private static List<List> trimmed(List<List> rows) {
        // Rows are copied so the lists returned by the reader are not changed; only trailing nulls
        // go, and interior ones keep their place, e.g. [e, null, f, null] becomes [e, null, f] and
        // [null, null] becomes [].
        List<List> result = new ArrayList<>();
        for (List row : rows) {
            List copy = new ArrayList(row);
            while (!copy.isEmpty() && copy.get(copy.size() - 1) == null) {
                copy.remove(copy.size() - 1);
            }
            result.add(copy);
        }
        return result;
    }

    @Test
    public void writesAndReadsPlainRowsPerSheet() throws Exception {
        // Integer division drops the time of day: 1700000000000 / 86400000 = 19675, times 86400000
        // = 1699920000000, midnight UTC.
        Date day = new Date(1700000000000L / 86400000L * 86400000L);
        File file = tmp.newFile("simple.xlsx");
        // Once anything is written, getWritedSize() > 0 yields null and ends that sheet; the first
        // call picks its rows by sheet name.
        ExcelWriter.writeBySimple(file.getPath(), data -> data.getWritedSize() > 0 ? null
                : "one".equals(data.getSheetName())
                ? Arrays.asList(Arrays.asList("a&b", 1, day, true), Arrays.asList("b", 2.5, null, false))
                : Arrays.asList(Arrays.asList("c")), "one", "two");

        // "absent" names no sheet, and the size of 2 shows it gets no entry.
        Map<String, List> read = ExcelReader.readAllBySimple(file.getPath(), "one", "two", "absent");
        assertEquals(2, read.size());
        // The Integer 1 comes back as the Double 1.0.
        assertEquals(Arrays.asList(Arrays.asList("a&b", 1.0, day, true), Arrays.asList("b", 2.5, null, false)),
                trimmed(read.get("one")));
        // Compared untrimmed, so a one-cell sheet gets no padding.
        assertEquals(Arrays.asList(Arrays.asList("c")), read.get("two"));
    }

    @Test
    public void emptyCellsKeepTheirPlaceInBothFormats() throws Exception {
        // The same rows are checked in both formats.
        for (boolean xls : new boolean[]{true, false}) {
            File file = Books.sheet(tmp.getRoot(), "gaps", xls, "S",
                    new Object[]{null, "b0"},
                    new Object[]{"a", "b", "c"},
                    new Object[]{"d"},
                    new Object[]{"e", null, "f"},
                    new Object[]{null, "g"});
            List rows = ExcelReader.readAllBySimple(file, "S").get("S");
            assertEquals(xls ? "xls" : "xlsx", Arrays.asList(Arrays.asList(null, "b0"), Arrays.asList("a", "b", "c"),
                    Arrays.asList("d"), Arrays.asList("e", null, "f"), Arrays.asList(null, "g")), trimmed(rows));
            // .xlsx rows, the first one too, are padded to the sheet's width
            if (!xls) {
                // Three is the widest row, so every row has that size.
                for (Object row : rows) {
                    assertEquals(3, ((List) row).size());
                }
            }
        }
    }

    @Test
    public void numberedSheetsReadIntoOneListAtTheirOwnWidth() throws Exception {
        Workbook book = Books.newBook(false);
        Books.fill(book, "S", new Object[]{"a", "b"});
        // "S#1" is read as a continuation of "S".
        Books.fill(book, "S#1", new Object[]{"c", "d", "e"}, new Object[]{"f"});
        File file = Books.save(book, new File(tmp.getRoot(), "numbered.xlsx"));
        // Each sheet pads to its own width: rows from "S" stay at two cells while "f" becomes [f,
        // null, null].
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d", "e"), Arrays.asList("f", null, null)),
                ExcelReader.readAllBySimple(file, "S").get("S"));
    }

    @Test
    public void formulaOnAnotherSheetReadsItsCachedValue() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            Workbook book = Books.newBook(xls);
            Books.fill(book, "A", new Object[]{5});
            // Both formulas refer to sheet A, so they are evaluated across sheets.
            Books.fill(book, "B", new Object[]{"=A!A1*2", "=\"x\"&A!A1"});
            File file = Books.save(book, new File(tmp.getRoot(), "formula" + (xls ? ".xls" : ".xlsx")));
            // Cached results are returned instead of formula text: 5 * 2 = 10.0 and "x" & 5 =
            // "x5".
            assertEquals(Arrays.asList(Arrays.asList(10.0, "x5")), ExcelReader.readAllBySimple(file, "B").get("B"));
        }
    }
}
