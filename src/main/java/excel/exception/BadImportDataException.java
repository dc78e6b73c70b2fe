/*
 * Unchecked error signalling that the imported data is invalid.
 */
package excel.exception;

/**
 * 导入数据异常
 *
 */
public class BadImportDataException extends RuntimeException {
    public BadImportDataException() {
    }

    public BadImportDataException(String message) {
        super(message);
    }
}
