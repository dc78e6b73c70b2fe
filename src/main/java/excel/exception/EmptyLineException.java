/*
 * Checked exception that carries the number of the empty line, which its message shows together
 * with advice on removing that row.
 */
package excel.exception;

/**
 * 空行校验异常
 *
 */
public class EmptyLineException extends Exception {

    private int line;

    public int getLine() {
        return line;
    }

    public EmptyLineException(int line) {
        super("第【 " + line + " 】行数据为空，删除空行（通过delete方式删除数据将会产生空行，请右键删除对应行）！");
        this.line = line;
    }
}
