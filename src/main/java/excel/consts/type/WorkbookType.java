package excel.consts.type;

/**
 * 导入文件类型
 *
 */
public enum WorkbookType {
    //excel 标准库
    HSSF, XSSF, SXSSF
}
