package excel.consts.type;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.poifs.filesystem.FileMagic;

/**
 * excel 文件类型
 *
 */
public enum ExcelType {
    XLS,
    XLSX;

    /**
     * Tells the type from the content, the file when given, else the stream, which must support
     * mark and reset. Any other content gives null.
     */
    public static ExcelType valueOf(File file, InputStream inputStream) throws IOException {
        FileMagic fileMagic = file != null ? FileMagic.valueOf(file) : FileMagic.valueOf(inputStream);
        switch (fileMagic) {
            case OLE2:
                return XLS;
            case OOXML:
                return XLSX;
            default:
                return null;
        }
    }
}
