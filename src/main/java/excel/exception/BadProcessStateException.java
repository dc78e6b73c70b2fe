/*
 * Unchecked error for missing processing conditions; the no-argument form supplies a default
 * message.
 */
package excel.exception;

/**
 * 预处理条件不足异常
 *
 */
public class BadProcessStateException extends RuntimeException {

    public BadProcessStateException() {
        this("处理条件不足!");
    }

    public BadProcessStateException(String message) {
        super(message);
    }
}
