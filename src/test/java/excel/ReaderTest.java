/*
 * Drives XlsReader and XlsxReader directly, without ExcelReader. reader() maps sheet S to "LIST"
 * and sets a listener that collects each row's data, then an end marker with the sheet name and
 * row count. Both readers must give the same rows from a path, a File and a stream, and they must
 * refuse to start without that setup. One reader instance must also read a second time and leave
 * no file descriptors open.
 */
package excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import excel.common.AbstractLineListener;
import excel.common.ExcelReader;
import excel.exception.BadProcessStateException;
import excel.read.Reader;
import excel.read.content.ReadContent;
import excel.read.xls.XlsReader;
import excel.read.xlsx.XlsxReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J10: the readers driven directly.
 */
public class ReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Reader reader(boolean xls, List<Object> rows) {
        Reader reader = xls ? new XlsReader() : new XlsxReader();
        reader.setSheetNameMap(Collections.singletonMap("S", "LIST"));
        reader.setDataLineListener(new AbstractLineListener() {
            @Override
            public void dealLine(ReadContent content) {
                try {
                    rows.add(content.getLastData());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void dealEnd(ReadContent content) {
                rows.add("end " + content.getSheetName() + " " + content.getDataSize());
            }
        });
        return reader;
    }

    @Test
    public void readersHandRowsToTheListenerFromEverySource() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            File file = Books.sheet(tmp.getRoot(), "direct", xls, "S", new Object[]{"a", 1}, new Object[]{"b", 2});
            // Numbers come back as Double because Books writes them through doubleValue, and since
            // there is no header row both rows count as data.
            List<Object> expected = Arrays.asList(Arrays.asList("a", 1.0), Arrays.asList("b", 2.0), "end S 2");
            List<Object> rows = new ArrayList<>();
            reader(xls, rows).process(file.getPath());
            assertEquals(expected, rows);
            rows.clear();
            reader(xls, rows).process(file);
            assertEquals(expected, rows);
            rows.clear();
            try (InputStream in = new FileInputStream(file)) {
                reader(xls, rows).process(in);
            }
            assertEquals(expected, rows);

            // Calling process before either setter must raise BadProcessStateException with
            // exactly this message.
            try {
                (xls ? new XlsReader() : new XlsxReader()).process(file);
                fail("processed without a listener");
            } catch (BadProcessStateException e) {
                assertEquals("必须在调用 process 前：setSheetNameMap() 、setDataLineListener", e.getMessage());
            }
        }
    }

    /**
     * Counts this process's open descriptors through /proc/self/fd, which exists only on Linux.
     */
    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    /**
     * One reader reads a workbook again as it read it first, and no read leaves the file open.
     */
    @Test
    public void aReaderReadsAgainAndLeavesNoFileOpen() throws Exception {
        for (boolean xls : new boolean[]{true, false}) {
            File file = Books.sheet(tmp.getRoot(), "again", xls, "S", new Object[]{"a"});
            List<Object> rows = new ArrayList<>();
            Reader reader = reader(xls, rows);
            reader.process(file);
            // The count is taken after the first read, so anything opened once for good is
            // excluded; the two later reads must leave it unchanged.
            int open = openFiles();
            reader.process(file.getPath());
            ExcelReader.readAllBySimple(file, "S");
            assertEquals(open, openFiles());
            assertEquals(xls ? "xls" : "xlsx", Arrays.asList(Arrays.asList("a"), "end S 1", Arrays.asList("a"), "end S 1"), rows);
        }
    }
}
