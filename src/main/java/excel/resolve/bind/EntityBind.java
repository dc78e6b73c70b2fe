/*
 * Converts between a cell value and one annotated entity field, picked by index into the parallel
 * arrays of an AnnotationProperty. cell2data reads the cell's typed value, converts it to the
 * field's declared kind with that field's format settings, runs the optional converter and sets
 * the field by reflection; data2cell reads the field and writes it into a POI cell. Format
 * settings are an array whose slot 0 is a formatter or pattern handed to Formatter, slot 1 an
 * optional String.format pattern for string fields, and slot 2 an optional Boolean that selects
 * the 1904 date system.
 */
package excel.resolve.bind;

import excel.consts.type.FieldClsType;
import excel.exception.BadCell2FieldException;
import excel.read.convert.Converter;
import excel.resolve.mete.CellData;
import excel.resolve.property.AnnotationProperty;
import excel.resolve.resolver.Formatter;
import excel.util.BooleanUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.joda.time.format.DateTimeFormatter;

public class EntityBind {

    /**
     * Returns false and leaves the field alone when the cell has no value or when parsing or
     * reflective access fails; a BadCell2FieldException or NumberFormatException from a type
     * mismatch is not caught and reaches the caller.
     */
    public static boolean cell2data(AnnotationProperty annotationProperty, Object entity, int fieldInd, CellData data) {
        if (data.getValue() == null) {
            return false;
        }
        FieldClsType fieldClsType = annotationProperty.getFieldClsTypes()[fieldInd];
        Object[] formatMete = annotationProperty.getFormats()[fieldInd];
        Converter converter = annotationProperty.getConverters()[fieldInd];
        Object value = null;
        try {
            value = getCellData(fieldClsType, formatMete, data, converter);
            annotationProperty.getFields()[fieldInd].set(entity, value);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Branches first on the field's declared kind, then on the runtime type of the cell's typed
     * value.
     */
    private static Object getCellData(FieldClsType fieldClsType, Object[] formatMete, CellData data, Converter converter) throws ParseException {
        Object value = null;
        Object cellData = data.getTypeData();
        switch (fieldClsType) {
            case STRING:
                if (String.class.isInstance(cellData)) {
                    value = cellData;
                } else if (Date.class.isInstance(cellData)) {
                    // With the 1904 flag set, the cell's date is re-read in the 1904 system before
                    // printing.
                    if (formatMete[2] != null && (Boolean) formatMete[2]) {
                        cellData = data.get1904Date();
                    }
                    value = Formatter.getNvlDateF(formatMete[0]).print(((Date) cellData).getTime());
                } else if (Double.class.isInstance(cellData)) {
                    // Numbers are printed with the decimal formatter built from slot 0.
                    value = Formatter.getNvlDecmF(formatMete[0]).format(cellData);
                } else if (Boolean.class.isInstance(cellData)) {
                    value = cellData.toString();
                }
                if (formatMete[1] != null) {
                    // E.g. pattern "No.%s" turns "42" into "No.42".
                    value = String.format(formatMete[1].toString(),value);
                }
                break;
            case TIMESTAMP:
                if (Date.class.isInstance(cellData)) {
                    if (formatMete[2] != null && (Boolean) formatMete[2]) {
                        cellData = data.get1904Date();
                    }
                    value = new Timestamp(((Date) cellData).getTime());
                } else if (String.class.isInstance(cellData)) {
                    // @DateFormat gives a Joda formatter; without it the default SimpleDateFormat
                    // parses.
                    value = formatMete[0] instanceof DateTimeFormatter
                            ? new Timestamp(((DateTimeFormatter) formatMete[0]).parseMillis(cellData.toString()))
                            : new Timestamp(Formatter.getNvlDateTimeF(formatMete[0]).parse(cellData.toString()).getTime());
                } else if(Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)){
                    // Unchecked, so it passes through cell2data to its caller.
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case SQL_DATE:
                if (Date.class.isInstance(cellData)) {
                    if (formatMete[2] != null && (Boolean) formatMete[2]) {
                        cellData = data.get1904Date();
                    }
                    value = new java.sql.Date(((Date) cellData).getTime());
                } else if (String.class.isInstance(cellData)) {
                    // Text is parsed with the date formatter from slot 0 and kept as epoch millis.
                    value = new java.sql.Date(Formatter.getNvlDateF(formatMete[0]).parseDateTime(cellData.toString()).getMillis());
                } else if(Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)){
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case UTIL_DATE:
                if (Date.class.isInstance(cellData)) {
                    if (formatMete[2] != null && (Boolean) formatMete[2]) {
                        cellData = data.get1904Date();
                    }
                    value = cellData;
                } else if (String.class.isInstance(cellData)) {
                    value = Formatter.getNvlDateF(formatMete[0]).parseDateTime(cellData.toString()).toDate();
                } else if(Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)){
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case BIGDECIMAL:
                if (Double.class.isInstance(cellData)) {
                    // valueOf goes by the double's shortest text, so 0.1 stays 0.1.
                    value = BigDecimal.valueOf((Double) cellData);
                } else if (String.class.isInstance(cellData)) {
                    value = new BigDecimal(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if ((Boolean) cellData) {
                        // true and false become 1 and 0, as in the DOUBLE, LONG and INTEGER cases.
                        value = new BigDecimal(1);
                    } else {
                        value = new BigDecimal(0);
                    }
                } else if (Date.class.isInstance(cellData)) {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case DOUBLE:
                if (Double.class.isInstance(cellData)) {
                    value = cellData;
                } else if (String.class.isInstance(cellData)) {
                    value = Double.valueOf(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if ((Boolean) cellData) {
                        value = 1D;
                    } else {
                        value = 0D;
                    }
                } else {
                    // Any other value type, a Date included, is refused here.
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case LONG:
                if (Double.class.isInstance(cellData)) {
                    // longValue truncates toward zero, e.g. 3.9 gives 3 and -3.9 gives -3.
                    value = ((Double) cellData).longValue();
                } else if (String.class.isInstance(cellData)) {
                    // Text must be a plain integer: "3.0" makes Long.valueOf throw
                    // NumberFormatException, which cell2data does not catch.
                    value = Long.valueOf(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if ((Boolean) cellData) {
                        value = 1L;
                    } else {
                        value = 0L;
                    }
                } else {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case INTEGER:
                if (Double.class.isInstance(cellData)) {
                    value = ((Double) cellData).intValue();
                } else if (String.class.isInstance(cellData)) {
                    value = Integer.valueOf(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if ((Boolean) cellData) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                } else {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case BOOLEAN:
                if (Boolean.class.isInstance(cellData)) {
                    value = cellData;
                } else if (String.class.isInstance(cellData)) {
                    value = BooleanUtils.valueOf(cellData.toString());
                } else if (Double.class.isInstance(cellData)) {
                    // Numbers are mapped to a boolean by BooleanUtils.
                    value = BooleanUtils.valueOf((Double)cellData);
                } else {
                    value = BooleanUtils.valueOf(cellData);
                }
                break;
            default:
                // Kinds without their own case receive the value's text.
                value = cellData.toString();
        }
        if (converter != null) {
            // The converter runs last, so it receives the already typed value, e.g. a Long for a
            // LONG field.
            value = converter.convert(value);
        }
        return value;
    }

    public static void data2cell(AnnotationProperty annotationProperty, Object entity, int cellIndx,Cell cell) throws IllegalAccessException {
        Field field =  annotationProperty.getFields()[cellIndx];
        // A column with no bound field is left unwritten.
        if (field == null) {
            return;
        }
        FieldClsType fieldClsType = annotationProperty.getFieldClsTypes()[cellIndx];
        setCellData(field, entity, fieldClsType, cell);
    }

    private static void setCellData(Field field,Object entity, FieldClsType fieldClsType, Cell cell) throws IllegalAccessException {
        Object value = field.get(entity);
        // A null field value leaves the cell as it is.
        if (value == null) {
            return;
        }
        switch (fieldClsType) {
            case STRING:
                cell.setCellValue(value.toString());
                break;
            case TIMESTAMP:
            case SQL_DATE:
            case UTIL_DATE:
                // Timestamp and java.sql.Date extend java.util.Date, so one cast covers all three
                // kinds.
                cell.setCellValue((Date)value);
                break;
            case BIGDECIMAL:
            case DOUBLE:
            case LONG:
            case INTEGER:
                // Numbers go through their text into a double, e.g. BigDecimal 12.50 is written as
                // 12.5.
                cell.setCellValue(Double.valueOf(value.toString()));
                break;
            case BOOLEAN:
                // Boolean fields are written via their text, parsed by BooleanUtils.
                cell.setCellValue(BooleanUtils.valueOf(value.toString()));
                break;
             default:
               break;
        }

    }

}
