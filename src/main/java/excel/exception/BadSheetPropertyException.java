/*
 * Unchecked error raised when a sheet does not match its configuration.
 */
package excel.exception;

/**
 * sheet匹配异常
 */
public class BadSheetPropertyException extends RuntimeException {
    public BadSheetPropertyException() {
    }

    public BadSheetPropertyException(String message) {
        super(message);
    }
}
