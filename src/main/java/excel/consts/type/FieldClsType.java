/*
 * Sorts a Java field type into one of nine supported kinds. Each kind carries a descriptive type
 * string, which getRealType returns and toString shows. Primitive and wrapper forms of the same
 * number or boolean type map to the same kind.
 */
package excel.consts.type;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * 字段类型定义
 *
 *
 */
public enum FieldClsType {
    STRING("java.lang.String"),
    TIMESTAMP("java.sql.Timestamp"),
    SQL_DATE("java.sql.Date"),
    UTIL_DATE("java.util.Date"),
    /**
     * These strings are labels rather than loadable class names, since some of them name both the
     * wrapper and the primitive form.
     */
    INTEGER("java.lang.Integer(int)"),
    LONG("java.lang.Long(long)"),
    DOUBLE("java.lang.Double(double)"),
    BIGDECIMAL("java.math.Bigdecimal"),
    BOOLEAN("java.lang.boolean");

    private String realType;

    FieldClsType(String realType) {
        this.realType = realType;
    }

    public String getRealType() {
        return realType;
    }

    @Override
    public String toString() {
        return "FieldClsType{" +
                "realType='" + realType + '\'' +
                '}';
    }

    /**
     * Matches by exact class, so subclasses are not recognised. Primitive and wrapper forms of
     * long, int, double and boolean give the same constant. Any other type gives null.
     */
    public static FieldClsType getFieldType(Class fieldtype) {
        if (fieldtype == String.class) return STRING;
        if (fieldtype == Timestamp.class) return TIMESTAMP;
        // Date here is the imported java.sql.Date. java.util.Date is tested separately on the next
        // line, so an exact java.sql.Date gives SQL_DATE and not UTIL_DATE.
        if (fieldtype == Date.class) return SQL_DATE;
        if (fieldtype == java.util.Date.class) return UTIL_DATE;
        if (fieldtype == BigDecimal.class) return BIGDECIMAL;
        if (fieldtype == Long.TYPE || fieldtype == Long.class) return LONG;
        if (fieldtype == Integer.TYPE || fieldtype == Integer.class) return INTEGER;
        if (fieldtype == Double.TYPE || fieldtype == Double.class) return DOUBLE;
        if (fieldtype == Boolean.TYPE || fieldtype == Boolean.class) return BOOLEAN;
        return null;
    }
}
