package excel.annotation.ext;

import excel.read.convert.Converter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义转换器
 */
@Inherited()
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CusConverter {
    /**
     * 用户自定义字段转换 请实现该接口，并配置至该字段
     */
    Class<? extends Converter> value() ;

}
