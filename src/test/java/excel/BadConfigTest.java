/*
 * Checks that the writer and reader refuse bad annotations, null arguments, an entity class
 * without a no-argument constructor and a blank row between data rows. Most checks go through
 * expect, which passes only when the call throws an instance of the given class and rethrows
 * anything else. Read failures arrive wrapped in a RuntimeException whose cause carries the
 * detail, and assertEmptyLine unpacks it to check the reported row and message.
 */
package excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import excel.annotation.common.CellProperty;
import excel.annotation.common.SheetProperty;
import excel.annotation.format.DateFormat;
import excel.annotation.format.NumberFormat;
import excel.annotation.format.StringFormat;
import excel.common.ExcelReader;
import excel.common.ExcelWriter;
import excel.exception.BadCellPropertyException;
import excel.exception.BadSheetPropertyException;
import excel.exception.EmptyLineException;
import excel.resolve.custome.CusRwProperty;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J11: bad configuration and bad data are reported.
 */
public class BadConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class NoSheet {
        @CellProperty(value = "a", index = 0) String a;
    }

    /**
     * The annotation is present but its sheetName is left at the default, and this is refused like
     * a missing annotation.
     */
    @SheetProperty
    public static class EmptySheetName {
        @CellProperty(value = "a", index = 0) String a;
    }

    /**
     * Field a has a two-row title and b a one-row title, so the header rows don't line up.
     */
    @SheetProperty(sheetName = "S")
    public static class UnevenHeader {
        @CellProperty(value = {"x", "a"}, index = 0) String a;
        @CellProperty(value = "b", index = 1) String b;
    }

    /**
     * Both fields end in the bottom title "a" under different top titles, and that repeat is
     * refused.
     */
    @SheetProperty(sheetName = "S")
    public static class DuplicateTitle {
        @CellProperty(value = {"x", "a"}, index = 0) String a;
        @CellProperty(value = {"y", "a"}, index = 1) String b;
    }

    /**
     * One field carries both a date and a number format.
     */
    @SheetProperty(sheetName = "S")
    public static class TwoFormats {
        @CellProperty(value = "a", index = 0) @DateFormat @NumberFormat Double a;
    }

    /**
     * A string format on a Date field is refused.
     */
    @SheetProperty(sheetName = "S")
    public static class StringFormatOnDate {
        @CellProperty(value = "a", index = 0) @StringFormat("%s") Date a;
    }

    /**
     * Its only constructor takes an argument, so the reader can't create instances from rows.
     */
    @SheetProperty(sheetName = "S")
    public static class NoEmptyConstructor {
        @CellProperty(value = "a", index = 0) String a;

        public NoEmptyConstructor(String a) {
            this.a = a;
        }
    }

    /**
     * fail throws an AssertionError, which is an Error and not an Exception, so the catch below
     * lets it through; an exception of another type is rethrown so the test fails with its own
     * trace.
     */
    private static void expect(Class<? extends Exception> type, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            if (!type.isInstance(e)) {
                throw e;
            }
        }
    }

    @Test
    public void badAnnotationsAreRefused() throws Exception {
        File file = new File(tmp.getRoot(), "bad.xlsx");
        expect(BadSheetPropertyException.class, () -> { ExcelWriter.writeTempByClass(file, NoSheet.class); return null; });
        expect(BadSheetPropertyException.class, () -> { ExcelWriter.writeTempByClass(file, EmptySheetName.class); return null; });
        // Each iteration gets its own effectively final bad, so each lambda captures its own
        // class.
        for (Class bad : Arrays.asList(UnevenHeader.class, DuplicateTitle.class, TwoFormats.class, StringFormatOnDate.class)) {
            expect(BadCellPropertyException.class, () -> { ExcelWriter.writeTempByClass(file, bad); return null; });
        }
    }

    @Test
    public void missingArgumentsAreRefused() throws Exception {
        // A one-cell sheet serves every call here, because in each case only the null argument is
        // at fault.
        File file = Books.sheet(tmp.getRoot(), "args", false, "S", new Object[]{"a"});
        expect(IllegalArgumentException.class, () -> { ExcelReader.readByClass(file, null, ReadByClassTest.Staff.class); return null; });
        // The casts select the varargs overloads and pass a null array rather than an array
        // holding one null.
        expect(IllegalArgumentException.class, () -> ExcelReader.readAllByClass(file, (Class[]) null));
        expect(IllegalArgumentException.class, () -> ExcelReader.readAllByRwPro(file, (CusRwProperty[]) null));
        expect(IllegalArgumentException.class, () -> ExcelReader.readAllBySimple(file, (String[]) null));
        expect(IllegalArgumentException.class, () -> { ExcelWriter.writeTempByClass(file, (Class[]) null); return null; });
        expect(IllegalArgumentException.class, () -> { ExcelWriter.writeTempByRwPro(file, (CusRwProperty[]) null); return null; });
    }

    @Test
    public void entityThatCannotBeMadeStopsTheRead() throws Exception {
        // A title row and one data row, so the reader tries to create exactly one instance.
        File file = Books.sheet(tmp.getRoot(), "made", false, "S", new Object[]{"a"}, new Object[]{"x"});
        try {
            ExcelReader.readAllByClass(file, NoEmptyConstructor.class);
            fail("read into a class it can't make");
        } catch (RuntimeException e) {
            // What is thrown is a RuntimeException; the InstantiationException from reflection is
            // only its cause.
            assertTrue(e.getCause() instanceof InstantiationException);
        }
    }

    /**
     * line is the 0-based row index of the blank row, and the message must show it between 【 and 】
     * with a space on each side.
     */
    private static void assertEmptyLine(int line, Callable<?> read) throws Exception {
        try {
            read.call();
            fail("read past an empty line");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof EmptyLineException);
            assertEquals(line, ((EmptyLineException) e.getCause()).getLine());
            assertTrue(e.getMessage().contains("【 " + line + " 】"));
        }
    }

    @Test
    public void emptyLineBetweenDataRowsStopsTheRead() throws Exception {
        File xlsx = new File(tmp.getRoot(), "empty.xlsx");
        // The writer is called once; the null in the middle of the batch becomes a blank row
        // between "a" and "b", which is row 1 counting from 0.
        ExcelWriter.writeBySimple(xlsx, data -> data.getWritedSize() > 0 ? null
                : Arrays.asList(Arrays.asList("a"), null, Arrays.asList("b")), "S");
        assertEmptyLine(1, () -> ExcelReader.readAllBySimple(xlsx, "S"));

        Workbook book = Books.newBook(true);
        // Rows 0 and 1 are the two header rows, rows 2 and 4 hold data, and the empty array makes
        // row 3 with no cells.
        Books.fill(book, "Staff", new Object[]{"Who", "Who", "Pay", "Pay", "When"},
                new Object[]{"Name", "Code", "Amount", "Count", "Day"}, new Object[]{"a"}, new Object[0], new Object[]{"b"});
        // This gives row 3 a blank cell, so the .xls holds a blank cell there rather than an empty
        // row, and the read must still stop at 3.
        book.getSheet("Staff").getRow(3).createCell(0);
        File xls = Books.save(book, new File(tmp.getRoot(), "empty.xls"));
        assertEmptyLine(3, () -> ExcelReader.readAllByClass(xls, ReadByClassTest.Staff.class));
    }
}
