/*
 * Unchecked error raised when a cell does not match its configured property.
 */
package excel.exception;

/**
 * 单元格匹配异常
 */
public class BadCellPropertyException extends RuntimeException {

    public BadCellPropertyException() {
    }

    public BadCellPropertyException(String message) {
        super(message);
    }
}
