/*
 * Checks .xlsx files written from classes marked with @SheetProperty and @CellProperty. One test
 * writes header-only templates and inspects sheet count, merged group headers, header style and
 * column width through POI. The other streams 1500 objects in batches, expects them split over
 * numbered sheets of pageSize rows with per-column data formats, and reads them back with
 * readAllByClass.
 */
package excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import excel.annotation.common.CellProperty;
import excel.annotation.common.SheetProperty;
import excel.annotation.format.DateFormat;
import excel.common.ExcelReader;
import excel.common.ExcelWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J5 and J6: .xlsx written from annotated classes.
 */
public class WriteByClassTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With pageSize 1001, each sheet takes 1001 data rows under its one header row.
     */
    @SheetProperty(sheetName = "Page", pageSize = 1001)
    public static class Page {
        @CellProperty(value = "No", index = 0) Integer no;
        @CellProperty(value = "When", index = 1) @DateFormat("yyyy/MM/dd") Date when;
        @CellProperty(value = "Size", index = 2) Double size;
    }

    @SheetProperty(sheetName = "Gap")
    public static class Gap {
        /**
         * Columns 0 and 2 share the group header "Top", and column 1 is left unused.
         */
        @CellProperty(value = {"Top", "a"}, index = 0) String a;
        @CellProperty(value = {"Top", "c"}, index = 2) String c;
    }

    @Test
    public void templateHasStyledMergedHeaderAndWidths() throws Exception {
        File file = tmp.newFile("temp.xlsx");
        // One sheet per class, named by its sheetName.
        ExcelWriter.writeTempByClass(file.getPath(), ReadByClassTest.Staff.class, Page.class, Gap.class);
        try (Workbook book = new XSSFWorkbook(file)) {
            assertEquals(3, book.getNumberOfSheets());
            assertEquals("c", book.getSheet("Gap").getRow(1).getCell(2).getStringCellValue());
            Sheet staff = book.getSheet("Staff");
            // Two header rows and no data rows.
            assertEquals(2, staff.getPhysicalNumberOfRows());
            Row top = staff.getRow(0);
            assertEquals("Who", top.getCell(1).getStringCellValue());
            assertEquals("Code", staff.getRow(1).getCell(1).getStringCellValue());
            CellStyle style = top.getCell(0).getCellStyle();
            // Header cells are expected to have a solid fill and a bold font.
            assertEquals(FillPatternType.SOLID_FOREGROUND, style.getFillPattern());
            assertTrue(book.getFontAt(style.getFontIndex()).getBold());
            List<String> regions = new ArrayList<>();
            for (int i = 0; i < staff.getNumMergedRegions(); i++) {
                regions.add(staff.getMergedRegion(i).formatAsString());
            }
            // The three groups each merge two columns of the top row.
            assertEquals(java.util.Arrays.asList("A1:B1", "C1:D1", "E1:F1"), regions);
            // POI counts width in 1/256 of a character: "Name" gives 4 << 2 = 16 characters, << 8
            // = 4096.
            assertEquals(("Name".length() << 2) << 8, staff.getColumnWidth(0));
            // Page has one header level, so it has one row.
            assertEquals(1, book.getSheet("Page").getPhysicalNumberOfRows());
        }
    }

    @Test
    public void pagesIntoNumberedSheetsWithCellFormats() throws Exception {
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < 1500; i++) {
            Page page = new Page();
            page.no = i;
            page.when = new Date(1700000000000L / 86400000L * 86400000L);
            // Quarter steps give fractional sizes, e.g. i = 1001 gives 250.25.
            page.size = i / 4.0;
            pages.add(page);
        }
        File file = tmp.newFile("pages.xlsx");
        try (OutputStream os = new FileOutputStream(file)) {
            // two batches, then an empty one to stop
            ExcelWriter.writeByClass(os, data -> data.getWritedSize() < pages.size()
                    ? pages.subList(data.getWritedSize(), Math.min(pages.size(), data.getWritedSize() + 1000))
                    : new ArrayList<>(), Page.class);
        }
        try (Workbook book = new XSSFWorkbook(file)) {
            assertEquals("Page", book.getSheetName(0));
            assertEquals("Page#1", book.getSheetName(1));
            // 1 header row plus 1001 data rows, leaving 499 data rows plus a header for "Page#1".
            assertEquals(1002, book.getSheetAt(0).getPhysicalNumberOfRows());
            assertEquals(500, book.getSheetAt(1).getPhysicalNumberOfRows());
            Row row = book.getSheetAt(1).getRow(1);
            // The first row of the second sheet is object 1001.
            assertEquals(1001.0, row.getCell(0).getNumericCellValue(), 0);
            // The pattern comes from @DateFormat on the field.
            assertEquals("yyyy/MM/dd", row.getCell(1).getCellStyle().getDataFormatString());
            // The Double field carries no format annotation yet gets a grouped, three-decimal
            // format.
            assertEquals("###,###,###,###,###,###,###,###.000", row.getCell(2).getCellStyle().getDataFormatString());
        }
        // Rows from "Page" and "Page#1" come back as one list in order, compared field by field
        // through Books.values.
        List read = ExcelReader.readAllByClass(file, Page.class).get(Page.class);
        assertEquals(pages.size(), read.size());
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(Books.values(pages.get(i)), Books.values(read.get(i)));
        }
    }
}
