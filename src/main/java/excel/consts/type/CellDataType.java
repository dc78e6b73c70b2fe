package excel.consts.type;

/**
 * 单元格数据类型
 *
 */
public enum CellDataType {
    NULL,
    BOOLEAN,
    NUMBER,
    ERROR,
    STRING,
    DIRECT_STRING,
    EMPTY;

    /**
     * Maps the "t" attribute of an xlsx cell. "s" is a shared-string index, "str" and "inlineStr"
     * carry the text in the cell itself, and a missing attribute gives EMPTY.
     */
    public static CellDataType getCellType(String cellType) {
        if (cellType == null) return EMPTY;
        switch (cellType) {
            case "s":
                return STRING;
            case "str":
            case "inlineStr":
                return DIRECT_STRING;
            case "b":
                return BOOLEAN;
            case "e":
                return ERROR;
            default:
                return NUMBER;
        }
    }
}
