/*
 * Unchecked error raised when a cell cannot be mapped to a field.
 */
package excel.exception;

/**
 * 字段映射 异常检测
 *
 */
public class BadCell2FieldException extends RuntimeException {
    public BadCell2FieldException() {
    }

    public BadCell2FieldException(String message) {
        super(message);
    }
}
