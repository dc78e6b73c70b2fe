package excel.annotation.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * excel配置
 * 用于指定实体与excel关系，读写过程业务依赖于此信息
 */
@Inherited()
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SheetProperty {

    /**
     * 对应excel sheet name
     */
    String sheetName() default "";

    /**
     * excel 标题栏高度
     */
    short headRowHeight() default -1;

    /**
     * excel 内容栏高度
     */
    short contentRowHeight() default -1;

    /**
     * 默认列宽 当单元格属性没有配置列宽时，使用该列宽
     */
    int columnWidth() default -1;

    /**
     * 写入批量数 当数据量较大，需要分批次写入时可使用
     */
    int pageSize() default -1;


}
