/*
 * Contract for turning a raw value into another object, with a separate init hook.
 */
package excel.read.convert;

/**
 * 类型转换器接口
 *
 */
public interface Converter {


    void init();

    Object convert(Object value);
}
