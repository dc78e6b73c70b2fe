/*
 * Reads sheets into annotated classes and compares the field values with what was written, using
 * both the library's own .xlsx writer and .xls and .xlsx files built by Books. AllTypes covers
 * every supported field type, and Staff covers a two-row header, a converter and the format
 * annotations that turn cells into strings. Comparison goes through Books.values, which lists the
 * declared fields in order, so equal lists stand for equal objects. The listener test shows that a
 * sheet named Staff#1 is read as a continuation of Staff, with the row count carrying on.
 */
package excel;

import static org.junit.Assert.assertEquals;

import excel.annotation.common.CellProperty;
import excel.annotation.common.SheetProperty;
import excel.annotation.ext.CusConverter;
import excel.annotation.format.DateFormat;
import excel.annotation.format.NumberFormat;
import excel.annotation.format.StringFormat;
import excel.common.AbstractLineListener;
import excel.common.ExcelReader;
import excel.common.ExcelWriter;
import excel.read.content.ReadContent;
import excel.read.convert.AbstractConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J1 and J2: sheets read into annotated objects.
 */
public class ReadByClassTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @SheetProperty(sheetName = "All")
    public static class AllTypes {
        @CellProperty(value = "S", index = 0) String s;
        @CellProperty(value = "I", index = 1) int i;
        @CellProperty(value = "IW", index = 2) Integer iw;
        @CellProperty(value = "L", index = 3) long l;
        @CellProperty(value = "LW", index = 4) Long lw;
        @CellProperty(value = "D", index = 5) double d;
        @CellProperty(value = "DW", index = 6) Double dw;
        @CellProperty(value = "B", index = 7) BigDecimal b;
        @CellProperty(value = "Z", index = 8) boolean z;
        @CellProperty(value = "ZW", index = 9) Boolean zw;
        @CellProperty(value = "UD", index = 10) Date ud;
        @CellProperty(value = "SD", index = 11) java.sql.Date sd;
        @CellProperty(value = "TS", index = 12) @DateFormat("yyyy-MM-dd HH:mm:ss") Timestamp ts;
    }

    /**
     * Upper-cases the cell's text for the name field, so "ann" reads back as "ANN".
     */
    public static class Upper extends AbstractConverter {
        @Override
        public Object convert(Object value) {
            return value.toString().toUpperCase();
        }
    }

    @SheetProperty(sheetName = "Staff")
    public static class Staff {
        @CellProperty(value = {"Who", "Name"}, index = 0) @CusConverter(Upper.class) String name;
        @CellProperty(value = {"Who", "Code"}, index = 1) @StringFormat("ID-%s") String code;
        @CellProperty(value = {"Pay", "Amount"}, index = 2) @NumberFormat("0.00") String amount;
        @CellProperty(value = {"Pay", "Count"}, index = 3) Integer count;
        @CellProperty(value = {"When", "Day"}, index = 4) @DateFormat("yyyy/MM/dd") String day;
        /**
         * The same date serial read with 1904 windowing lands four years and a day after the 1900
         * reading, as the expected values below show.
         */
        @CellProperty(value = {"When", "Day1904"}, index = 5) @DateFormat(value = "yyyy/MM/dd", use1904windowing = true) String day1904;
    }

    /**
     * Every date column uses this midnight of one fixed day in the default time zone.
     */
    private static final Date DAY = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();

    /**
     * flag flips both boolean fields and nulls the Integer wrapper, so the round trip covers both
     * null and false.
     */
    private static AllTypes all(int n, boolean flag) {
        AllTypes all = new AllTypes();
        all.s = "s" + n;
        all.i = n;
        all.iw = flag ? null : n + 1;
        // The value is above the int range, so a long narrowed through an int would not compare
        // equal.
        all.l = 10000000000L + n;
        all.lw = (long) n;
        all.d = n + 0.25;
        all.dw = n * 2.5;
        all.b = new BigDecimal("12.5");
        all.z = flag;
        all.zw = !flag;
        all.ud = DAY;
        all.sd = new java.sql.Date(DAY.getTime());
        // 3723004 ms is 1 h, 2 min, 3 s and 4 ms past DAY, so the timestamp's time part is not
        // zero.
        all.ts = new Timestamp(DAY.getTime() + 3723004L);
        return all;
    }

    /**
     * Turns each read row into its field list so the rows compare by value.
     */
    private static List<List<Object>> values(List rows) throws IllegalAccessException {
        List<List<Object>> values = new ArrayList<>();
        for (Object row : rows) {
            values.add(Books.values(row));
        }
        return values;
    }

    /**
     * Every field type comes back equal, from the library's own .xlsx and from an .xls.
     */
    @Test
    public void everyFieldTypeReadsBackFromXlsxAndXls() throws Exception {
        List<AllTypes> written = Arrays.asList(all(1, true), all(2, false), all(3, true));
        String path = new File(tmp.getRoot(), "all.xlsx").getPath();
        // The callback returns the rows on the first call and null once any are written, which
        // ends the sheet.
        ExcelWriter.writeByClass(path, data -> data.getWritedSize() == 0 ? written : null, AllTypes.class);
        Map<Class, List> read = ExcelReader.readAllByClass(path, AllTypes.class);
        assertEquals(values(written), values(read.get(AllTypes.class)));

        // Row 0 holds titles matching the @CellProperty values, and rows 1 to 3 hold the field
        // values in declaration order. Books.fill writes those values by their Java type: Date
        // subclasses as date-formatted cells, Booleans as boolean cells, and BigDecimal and the
        // other numbers as doubles.
        Object[][] rows = new Object[4][];
        rows[0] = new Object[]{"S", "I", "IW", "L", "LW", "D", "DW", "B", "Z", "ZW", "UD", "SD", "TS"};
        for (int r = 1; r < rows.length; r++) {
            rows[r] = Books.values(written.get(r - 1)).toArray();
        }
        File xls = Books.sheet(tmp.getRoot(), "all", true, "All", rows);
        assertEquals(values(written), values(ExcelReader.readAllByClass(xls, AllTypes.class).get(AllTypes.class)));
    }

    /**
     * A boolean cell gives 1 or 0 in a Long or Double field, 0.1 stays 0.1 in a BigDecimal, and
     * text fills a Timestamp by its @DateFormat.
     */
    @Test
    public void cellsOfAnotherTypeFitTheirFields() throws Exception {
        // The same one-row sheet is built as .xls and as .xlsx: true and false go into LW and DW,
        // the double 0.1 into B, and text into TS.
        for (boolean xls : new boolean[]{true, false}) {
            File file = Books.sheet(tmp.getRoot(), "other", xls, "All",
                    new Object[]{"LW", "DW", "B", "TS"}, new Object[]{true, false, 0.1, "2024-03-05 01:02:03"});
            AllTypes read = (AllTypes) ExcelReader.readAllByClass(file, AllTypes.class).get(AllTypes.class).get(0);
            assertEquals(Long.valueOf(1), read.lw);
            assertEquals(Double.valueOf(0), read.dw);
            // The double 0.1 must come back as BigDecimal "0.1" with scale 1, not as the long
            // binary expansion that new BigDecimal(0.1) would give.
            assertEquals(new BigDecimal("0.1"), read.b);
            assertEquals(Timestamp.valueOf("2024-03-05 01:02:03"), read.ts);
        }
    }

    /**
     * A two-row header, columns found by title, the format annotations and an empty numeric cell.
     */
    @Test
    public void formatsAndMultiRowHeaderApplyInBothFormats() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            // The columns are in a different order from the class indices, with When split around
            // the others, so the reader must match columns by the title pair and not by position.
            File file = Books.sheet(tmp.getRoot(), "staff", xls, "Staff",
                    new Object[]{"When", "Who", "Who", "Pay", "Pay", "When"},
                    new Object[]{"Day", "Name", "Code", "Amount", "Count", "Day1904"},
                    new Object[]{DAY, "ann", "7", 3.5, 2, DAY},
                    new Object[]{DAY, "bob", "8", 1, null, DAY});
            List staff = ExcelReader.readAllByClass(file, Staff.class).get(Staff.class);
            assertEquals(Arrays.asList(
                    Arrays.asList("ANN", "ID-7", "3.50", 2, "2024/03/05", "2028/03/06"),
                    Arrays.asList("BOB", "ID-8", "1.00", null, "2024/03/05", "2028/03/06")), values(staff));
        }
    }

    /**
     * The caller's listener sees each data row and the end of each sheet, "Staff#1" included.
     */
    @Test
    public void ownListenerGetsEveryRowAndEachSheetEnd() throws Exception {
        // This .xls has three sheets: Other matches no class and is skipped, while Staff#1 is read
        // as Staff.
        Workbook book = Books.newBook(true);
        Object[] top = {"Who", "Who", "Pay", "Pay", "When"};
        Object[] titles = {"Name", "Code", "Amount", "Count", "Day"};
        Books.fill(book, "Other", new Object[]{"x"});
        Books.fill(book, "Staff", top, titles, new Object[]{"a"}, new Object[]{"b"});
        Books.fill(book, "Staff#1", top, titles, new Object[]{"c"});
        File file = Books.save(book, new File(tmp.getRoot(), "listener.xls"));
        List<String> seen = new ArrayList<>();
        ExcelReader.readByClass(file.getPath(), new AbstractLineListener() {
            @Override
            public void dealLine(ReadContent content) {
                try {
                    Staff staff = content.getLastData();
                    seen.add(content.getSheetName() + ":" + staff.name + ":" + content.getDataSize()
                            + ":" + content.getCurLineMete().getSheetName());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void dealEnd(ReadContent content) {
                seen.add("end");
            }
        }, Staff.class);
        // The data size keeps counting across Staff and Staff#1 (1, 2, then 3), and each sheet
        // ends with its own dealEnd.
        assertEquals(Arrays.asList("Staff:A:1:Staff", "Staff:B:2:Staff", "end",
                "Staff:C:3:Staff", "end"), seen);
    }

    /**
     * A stream that can't be reset reads like the path, for both formats.
     */
    @Test
    public void plainStreamsReadLikeFiles() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            File file = Books.sheet(tmp.getRoot(), "stream", xls, "Staff",
                    new Object[]{"Who", "Who", "Pay", "Pay", "When"},
                    new Object[]{"Name", "Code", "Amount", "Count", "Day"},
                    new Object[]{"ann", "7", 3.5, 2, DAY});
            List<List<Object>> expected = values(ExcelReader.readAllByClass(file, Staff.class).get(Staff.class));
            assertEquals(1, expected.size());
            // FileInputStream has no mark support, yet the stream must still give the same rows as
            // reading by file.
            try (InputStream in = new FileInputStream(file)) {
                assertEquals(expected, values(ExcelReader.readAllByClass(in, Staff.class).get(Staff.class)));
            }
            // A ByteArrayInputStream does support mark and reset, so this covers the other kind of
            // stream.
            InputStream bytes = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
            assertEquals(expected, values(ExcelReader.readAllByClass(bytes, Staff.class).get(Staff.class)));
            try (InputStream in = new FileInputStream(file)) {
                assertEquals(ExcelReader.readAllBySimple(file, "Staff"), ExcelReader.readAllBySimple(in, "Staff"));
            }
        }
    }
}
