package excel.annotation.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列名配置
 */
@Inherited()
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CellProperty {

    /**
     * excel 中的列名 (须与index配置，且须和excel第一行数据一致)
     * 多个列名表示这些列名均会映射为该字段.
     */
    String[] value() default "";

    /**
     * 标题所处的列坐标（从0开始） (须与value配置，且须和excel中一致)
     */
    int index() default -1;

    /**
     * 列宽
     */
    int columnWidth() default -1;
}
