/*
 * Read-side view of one sheet's parse state: its configuration, sheet name, header size, the
 * collected rows, and a way to clear them.
 */
package excel.read.content;

import excel.exception.EmptyLineException;
import excel.resolve.property.Property;

import java.util.List;

public interface ReadContent {

    public Property getCurLineMete();

    public String getSheetName();

    public int getHeadRows();

    public int getHeadCols();

    public <T> T getLastData() throws EmptyLineException;

    public <T> List<T> getData();

    public int getDataSize();

    public void emptyCache();
}
