package excel.annotation.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 读写配置缓存
 */
@Inherited()
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ProCacheable {

    /**
     * 是否 读取缓存 true使用配置缓存 false 不使用
     */
    boolean value() default true;

}
