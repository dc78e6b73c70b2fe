/*
 * Static, process-wide caches of formatting helpers for cell values: Joda date formatters and
 * DecimalFormats looked up by pattern, fixed defaults for numbers, dates and timestamps, and
 * Converter instances built once per class. getDefFormatter picks a default by FieldClsType, and
 * the getNvl methods turn a possibly null format object into a usable one. CustomizeResolver
 * obtains each column's converter through getConverter.
 */
package excel.resolve.resolver;

import excel.consts.excel.ExConst;
import excel.consts.type.FieldClsType;
import excel.read.convert.Converter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Caches formatters by pattern and converters by class. A null or empty pattern gives the shared
 * default. DecimalFormat and SimpleDateFormat are not thread-safe, so the getters that format and
 * parse cells hand out a copy of them.
 */
public class Formatter {

    private static final Map<String, DecimalFormat> numberFormat = new ConcurrentHashMap<>();

    private static final Map<String, String> stringFormat = new ConcurrentHashMap<>();

    private static final Map<String, DateTimeFormatter> dateFormat = new ConcurrentHashMap<>();

    /**
     * Joda DateTimeFormatter is immutable, so the cached instance is returned as is. Lookup and
     * insert are separate steps, so concurrent first calls for one pattern may each build a
     * formatter, and the map keeps the last one put.
     */
    public static DateTimeFormatter getDateFormat(String partten) {
        if (StringUtils.isEmpty(partten)) {
            return DefDateFormatter;
        }
        DateTimeFormatter dateTimeFormatter = dateFormat.get(partten);
        if (dateTimeFormatter == null) {
            dateTimeFormatter = DateTimeFormat.forPattern(partten);
            dateFormat.put(partten, dateTimeFormatter);
        }
        return dateTimeFormatter;
    }

    /**
     * Returns the cached DecimalFormat itself rather than a clone, including the shared default
     * when the pattern is empty.
     */
    public static DecimalFormat getNumberFormat(String partten) {
        if (StringUtils.isEmpty(partten)) {
            return DefDecimalFormat;
        }
        DecimalFormat decimalFormat = numberFormat.get(partten);
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat(partten);
            numberFormat.put(partten, decimalFormat);
        }
        return decimalFormat;
    }

    /**
     * Although declared after the methods that use them, these fields are initialized during class
     * initialization, before any outside call into a static method runs.
     */
    private static final DateTimeFormatter DefDateFormatter = DateTimeFormat.forPattern(ExConst.DEF_DATE_FORMAT);
    private static final SimpleDateFormat DefDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DecimalFormat DefDecimalFormat = new DecimalFormat();

    /**
     * Returns Object because the default's type depends on the field kind. Numeric kinds share one
     * DecimalFormat, SQL_DATE and UTIL_DATE share the Joda default, TIMESTAMP gets the
     * SimpleDateFormat and STRING gets none. These shared instances are returned uncloned.
     */
    public static Object getDefFormatter(FieldClsType fieldClsType) {
        switch (fieldClsType) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case BIGDECIMAL:
                return DefDecimalFormat;
            case SQL_DATE:
            case UTIL_DATE:
                return DefDateFormatter;
            case TIMESTAMP:
                return DefDateTimeFormatter;
            case STRING:
                return null;
        }
        return null;
    }

    /**
     * Null means the default. Any non-null value must be a DecimalFormat or the cast throws
     * ClassCastException. The clone gives the caller its own instance.
     */
    public static DecimalFormat getNvlDecmF(Object format) {
        return (DecimalFormat) (format == null ? DefDecimalFormat : (DecimalFormat) format).clone();
    }

    /**
     * No clone is made here because Joda formatters are immutable.
     */
    public static DateTimeFormatter getNvlDateF(Object format) {
        return format == null ? DefDateFormatter : (DateTimeFormatter) format;
    }

    public static SimpleDateFormat getNvlDateTimeF(Object format) {
        return (SimpleDateFormat) (format == null ? DefDateTimeFormatter : (SimpleDateFormat) format).clone();
    }

    public static SimpleDateFormat getDefDateTimeF() {
        return (SimpleDateFormat) DefDateTimeFormatter.clone();
    }

    public static DecimalFormat getDefDecmF() {
        return (DecimalFormat) DefDecimalFormat.clone();
    }

    public static DateTimeFormatter getDefDateF() {
        return DefDateFormatter;
    }

    /**
     * Holds one instance per converter class, shared by every column and configuration that names
     * it, so any state a converter keeps is shared as well.
     */
    private static final Map<Class<Converter>, Converter> converters = new ConcurrentHashMap<>();

    /**
     * Builds the converter through its no-argument constructor and calls init once before caching
     * it. Reflection failures are rethrown wrapped in RuntimeException, and nothing is cached.
     * Concurrent first calls may build and init more than one instance.
     */
    public static Converter getConverter(Class<Converter> converterClass) {
        Converter converter = converters.get(converterClass);
        if (converter == null) {
            // 创建新的转换器并使用init进行初始化
            try {
                converter = converterClass.newInstance();
                converter.init();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            // 将转换器放入到缓存
            converters.put(converterClass, converter);
        }
        return converter;
    }
}
