/*
 * Moves values between spreadsheet cells and rows held as a Map<String, Object> keyed by column
 * title. When reading, cell2Data takes the column's FieldClsType and optional Converter from the
 * CustomizeProperty at the given index, coerces the cell's typed value in setData, and puts the
 * result under that column's title. When writing, data2cell takes the title for a column index,
 * reads the value from the row map and writes it into the cell in the form its FieldClsType
 * selects. The property's titleNames, fieldClsTypes and converters arrays are read by the same
 * index, so they must be aligned and long enough for every index passed in.
 */
package excel.resolve.bind;

import excel.consts.type.FieldClsType;
import excel.exception.BadCell2FieldException;
import excel.read.convert.Converter;
import excel.resolve.mete.CellData;
import excel.resolve.property.CustomizeProperty;
import excel.resolve.resolver.Formatter;
import excel.util.BooleanUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;

/**
 * Holds no state; every method is static and works only on its arguments.
 */
public class MapBind {

    /**
     * Returns false and puts nothing when the cell value is null or a ParseException occurs, and
     * true once the value is stored. A NumberFormatException from parsing text as a number is not
     * caught here and reaches the caller.
     */
    public static boolean cell2Data(CustomizeProperty customizeProperty,
                                    Map<String, Object> line,
                                    int fieldInd,
                                    CellData data) {
        // This checks the raw value, while setData switches on getTypeData, so this test alone
        // decides whether a row gets an entry for this column.
        if (data.getValue() == null) {
            return false;
        }
        FieldClsType fieldClsType = customizeProperty.getFieldClsTypes()[fieldInd];
        Converter converter = customizeProperty.getConverters()[fieldInd];
        try {
            // The title is the map key, so two columns with the same title leave only the later
            // value in the row.
            line.put(customizeProperty.getTitleNames()[fieldInd], setData(fieldClsType, data, converter));
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Object setData(FieldClsType fieldClsType, CellData data, Converter converter) throws ParseException {
        Object returnVal = null;
        // The branch taken depends on the runtime class of this value: String, Date, Double or
        // Boolean.
        Object cellData = data.getTypeData();
        switch (fieldClsType) {
            case STRING:
                // A value of any other class leaves returnVal null, and cell2Data then stores null
                // under the title and returns true.
                if (String.class.isInstance(cellData)) {
                    returnVal = cellData;
                } else if (Date.class.isInstance(cellData)) {
                    returnVal = Formatter.getDefDateF().print(((Date) cellData).getTime());
                } else if (Double.class.isInstance(cellData)) {
                    returnVal = Formatter.getDefDecmF().format(cellData);
                } else if (Boolean.class.isInstance(cellData)) {
                    returnVal = cellData.toString();
                }
                break;
            case TIMESTAMP:
                if (Date.class.isInstance(cellData)) {
                    // Text is parsed with the date-time formatter here, while SQL_DATE and
                    // UTIL_DATE parse text with the date-only formatter.
                    returnVal = new Timestamp(((Date) cellData).getTime());
                } else if (String.class.isInstance(cellData)) {
                    returnVal = new Timestamp(Formatter.getDefDateTimeF().parse(cellData.toString()).getTime());
                } else if (Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)) {
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case SQL_DATE:
                if (Date.class.isInstance(cellData)) {
                    returnVal = new java.sql.Date(((Date) cellData).getTime());
                } else if (String.class.isInstance(cellData)) {
                    returnVal = new java.sql.Date(Formatter.getDefDateF().parseDateTime(cellData.toString()).getMillis());
                } else if (Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)) {
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case UTIL_DATE:
                if (Date.class.isInstance(cellData)) {
                    returnVal = cellData;
                } else if (String.class.isInstance(cellData)) {
                    returnVal = Formatter.getDefDateF().parseDateTime(cellData.toString()).toDate();
                } else if (Double.class.isInstance(cellData) || Boolean.class.isInstance(cellData)) {
                    throw new BadCell2FieldException("double or boolean  to date");
                }
                break;
            case BIGDECIMAL:
                if (Double.class.isInstance(cellData)) {
                    // valueOf goes by the double's shortest text, so 0.1 stays 0.1.
                    returnVal = BigDecimal.valueOf(((Double) cellData).doubleValue());
                } else if (String.class.isInstance(cellData)) {
                    // Non-numeric text such as "abc" throws NumberFormatException.
                    returnVal = new BigDecimal(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if (((Boolean) cellData).booleanValue()) {
                        returnVal = new BigDecimal(1);
                    } else {
                        returnVal = new BigDecimal(0);
                    }
                } else {
                    // Reached for a Date or any class not tested above.
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case DOUBLE:
                if (Double.class.isInstance(cellData)) {
                    returnVal = cellData;
                } else if (Boolean.class.isInstance(cellData)) {
                    if (((Boolean) cellData).booleanValue()) {
                        returnVal = 1d;
                    } else {
                        returnVal = 0d;
                    }
                } else if (String.class.isInstance(cellData)) {
                    returnVal = Double.valueOf(cellData.toString());
                } else {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case LONG:
                if (Double.class.isInstance(cellData)) {
                    // Truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3. Values outside the
                    // long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and NaN becomes 0.
                    returnVal = ((Double) cellData).longValue();
                } else if (String.class.isInstance(cellData)) {
                    // The text must be a plain integer: "3.0" throws NumberFormatException.
                    returnVal = Long.valueOf(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if (((Boolean) cellData).booleanValue()) {
                        returnVal = 1L;
                    } else {
                        returnVal = 0L;
                    }
                } else {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case INTEGER:
                if (Double.class.isInstance(cellData)) {
                    // Truncates the same way as the LONG case, so 2.5E9 clamps to
                    // Integer.MAX_VALUE.
                    returnVal = ((Double) cellData).intValue();
                } else if (String.class.isInstance(cellData)) {
                    returnVal = Integer.valueOf(cellData.toString());
                } else if (Boolean.class.isInstance(cellData)) {
                    if (((Boolean) cellData).booleanValue()) {
                        returnVal = 1;
                    } else {
                        returnVal = 0;
                    }
                } else {
                    throw new BadCell2FieldException("date to number");
                }
                break;
            case BOOLEAN:
                if (Boolean.class.isInstance(cellData)) {
                    returnVal = cellData;
                } else if (String.class.isInstance(cellData)) {
                    returnVal = BooleanUtils.valueOf(cellData.toString());
                } else if (Double.class.isInstance(cellData)) {
                    returnVal = BooleanUtils.valueOf((Double) cellData);
                } else {
                    // Every class reaches some branch here, so BOOLEAN never throws the
                    // date-to-number error.
                    returnVal = BooleanUtils.valueOf(cellData);
                }
                break;
            default:
                // Other FieldClsType constants keep the cell value as its text.
                returnVal = cellData.toString();
                break;
        }
        // The converter gets the value after coercion, including a null from an unmatched STRING
        // branch, and its return value replaces it.
        if (converter != null) {
            returnVal = converter.convert(returnVal);
        }
        return returnVal;
    }

    /**
     * The row object must be a Map<String, Object>, because the cast below is unchecked. Any other
     * type fails with ClassCastException.
     */
    public static void data2cell(CustomizeProperty customizeProperty,
                                 Object line,
                                 int cellIndx,
                                 Cell cell) throws IllegalAccessException {
        String field = customizeProperty.getTitleNames()[cellIndx];
        // isEmpty is true for both null and "", so a column without a title leaves the cell
        // untouched.
        if (StringUtils.isEmpty(field)) {
            return;
        }
        FieldClsType fieldClsType = customizeProperty.getFieldClsTypes()[cellIndx];
        setCellData(field, (Map<String, Object>) line, fieldClsType, cell);
    }

    private static void setCellData(String field, Map<String, Object> line, FieldClsType fieldClsType, Cell cell) throws IllegalAccessException {
        Object value = line.get(field);
        // A missing key and a stored null both leave the cell blank.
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
                // Timestamp and java.sql.Date extend Date, so values from setData pass this cast.
                // A String in the map throws ClassCastException.
                cell.setCellValue((Date) value);
                break;
            case BIGDECIMAL:
            case DOUBLE:
            case LONG:
            case INTEGER:
                // Goes through the value's text, so BigDecimal "12.50" writes 12.5. A long above
                // 2^53 can lose precision as a double.
                cell.setCellValue(Double.valueOf(value.toString()).doubleValue());
                break;
            case BOOLEAN:
                cell.setCellValue(BooleanUtils.valueOf(value.toString()).booleanValue());
                break;
            default:
                // Other types write nothing to the cell.
                break;
        }
    }
}
