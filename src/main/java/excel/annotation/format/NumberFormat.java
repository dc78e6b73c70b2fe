package excel.annotation.format;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数字格式配置
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited()
public @interface NumberFormat {

    /**
     * 参考{@link java.text.DecimalFormat}，{@link org.apache.poi.ss.usermodel.DataFormatter}<br/>
     * excel number对应的数据格式<br/>
     * 默认为空字符串
     */
    String value() default "";
}
