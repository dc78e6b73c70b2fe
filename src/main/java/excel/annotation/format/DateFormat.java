package excel.annotation.format;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日期格式配置
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited()
public @interface DateFormat {
    /**
     *
     * 日期格式化<br/>
     * 默认为空字符串<br/>
     * <ul>
     *     <li>空：使用默认日期格式</li>
     *     <li>非空：按照指定的格式对数据进行格式化，格式同 {@link java.text.SimpleDateFormat}</li>
     * </ul>
     */
    String value() default "";

    /**
     *
     * 是否使用1904日期系统，默认为false
     * @see org.apache.poi.ss.usermodel.DateUtil
     */
    boolean use1904windowing() default false;
}
