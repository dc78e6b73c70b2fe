/*
 * Unchecked error raised when a custom configuration cannot be parsed.
 */
package excel.exception;

/**
 * 自定义配置解析异常
 *
 */
public class BadCustomPropertyException extends RuntimeException {
    public BadCustomPropertyException() {
    }

    public BadCustomPropertyException(String message) {
        super(message);
    }
}
