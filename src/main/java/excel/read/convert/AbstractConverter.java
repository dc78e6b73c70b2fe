/*
 * Base for converters that need no setup: init does nothing and subclasses supply only convert.
 */
package excel.read.convert;

/**
 * 类型转换器抽象类
 *
 */
public abstract class AbstractConverter implements Converter {

    public void init() {

    }

    /**
     * 该抽象方法的参数返回值需要和设置的目标属性类型相一致
     *
     * @param value
     * @return
     */
    public abstract Object convert(Object value);
}
