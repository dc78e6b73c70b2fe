/*
 * Callback contract a reader drives: one setup call, one call per data line, and one per finished
 * sheet.
 */
package excel.read.listener;

import excel.read.content.ReadContent;

public interface DataLineListener {
    void init();

    void dealLine(ReadContent readerContent);

    void dealEnd(ReadContent readerContent);

}
