package excel.consts.excel;

import excel.consts.type.WorkbookType;

/**
 * excel 操作基本常量定义
 *
 */
public final class ExConst {

    /**
     * Holder for constants only; the private constructor blocks instances. The primitive and
     * String values are compile-time constants, so code using them copies the value in and must be
     * recompiled after a change. The three blank-cell strings are each a single space, not an
     * empty string.
     */
    private ExConst() {
    }

    /**
     * 导入配置更加严格的模型（触发提前读取完全部数据）
     */
    public static final boolean STRICT_MODEL = false;
    /**
     * Entity模型下，获取属性缓存
     */
    public static final boolean CHACHE_CLS_EPROPERTY = true;
    /**
     * Configuration配置模型下，获取属性缓存
     */
    public static final boolean CHACHE_CUS_EPROPERTY = false;

    /**
     * 获取excel分页保存的最小数值，(若 getPageSize < MIN_PAGE_SIZE, 导入进行分页保存)
     */
    public static final int MIN_PAGE_SIZE = 1000;
    /**
     * 默认日期格式
     */
    public static final String DEF_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 默认数字(浮点)格式
     */
    public static final String DEF_NUM_FORMAT = "###,###,###,###,###,###,###,###.000";
    /**
     * 输出计算以后的结果
     * false: 输出公式
     * true: 输出结果
     */
    public static final boolean OUT_FORMULA_ELEMENT_VALUES = true;
    /**
     * 是否忽略空行
     */
    public static final boolean IGNORE_NULL_LINE = true;
    /**
     * 自动修剪字符串（trim）
     */
    public static final boolean AUTO_TRIM = true;

    /**
     * 是否使用 1904 为起始日期(于usermodel模型)
     */
    public static final boolean USE_1904_DATE = false;

    /**
     * 缓存初始化 数据空间（初始化缓存数据时，指定空间大小）
     */
    public static final int INIT_READCONTENT_SIZE = 500;
    /**
     * 默认空格字符
     */
    public static final String CELL_DATA_STR_EMP = " ";
    /**
     * 空单元格
     */
    public static final String CELL_DATA_NULL_BLANK = " ";

    /**
     * 单元格数据错误 （无法正确读取单元格值）
     */
    public static final String CELL_DATA_ERR = " ";
    /**
     * 解析结果封装类型（将每行数据封装为list<T>,该值为T类型）
     */
    public static final String RESULT_LINE_LIST = "LIST";

    /** ======================  导出常量声明  ====================== */
    // 导出 workbook 形式,暂时版本为 SXSSF
    public static final WorkbookType EXPORT_WORKBOOK_TYPE = WorkbookType.SXSSF;
    // 导出文件，workbook处于内存中的行数（用于限定内存占用）
    public static final int EXPORT_WORKBOOK_IN_MEM = 500;
    // 导出 每页的 sheet行数
    public static final int EXPORT_PAGE_SIZE = 10000;
    // 导出 默认的 sheetName 前缀
    public static final String EXPORT_SHEETNAME_PRIFIX = "export_sheet_";

    // 默认列宽
    public static final int DEF_COL_WIDTH = 10;
    // 默认行高
    public static final int DEF_ROW_HEIGHT = 1;

}
