package excel.util;

/**
 * 布尔值转换工具
 */
public class BooleanUtils {

    /**
     * "1" and "true" in any case are true, as an xlsx boolean cell holds "1" or "0".
     */
    public static Boolean valueOf(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Any number other than 0 is true.
     */
    public static Boolean valueOf(Double value) {
        return value != null && value != 0;
    }

    /**
     * A Boolean is kept, a number goes by its value and anything else by its text. Null stays null.
     */
    public static Boolean valueOf(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return valueOf(((Number) value).doubleValue());
        return value == null ? null : valueOf(value.toString());
    }
}
