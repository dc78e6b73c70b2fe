package excel.resolve.mete;

import excel.consts.excel.ExConst;
import excel.consts.type.CellDataType;
import excel.util.BooleanUtils;

import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;

/**
 * 单元格数据
 * One cell as a reader hands it on: the raw value, its type and, for numbers, the cell format.
 */
public class CellData {

    private Object value;

    private CellDataType type;

    private int dataFormatInd = -1;

    private String dataFormatString;

    private boolean isFormula;

    /**
     * A NULL cell (blank or missing in an .xls, marked with a single space) has no value.
     */
    public Object getValue() {
        return type == CellDataType.NULL ? null : value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public CellDataType getType() {
        return type;
    }

    public void setType(CellDataType type) {
        this.type = type;
    }

    public void setDataFormatInd(int dataFormatInd) {
        this.dataFormatInd = dataFormatInd;
    }

    public void setDataFormatString(String dataFormatString) {
        this.dataFormatString = dataFormatString;
    }

    public boolean isFormula() {
        return isFormula;
    }

    public void setIsFormula(boolean isFormula) {
        this.isFormula = isFormula;
    }

    /**
     * 获取类型化数据
     * A Double for a number, a Date for a number in a date format, a Boolean, a String for text,
     * and null for empty, blank and error cells.
     */
    public Object getTypeData() {
        Object data = getValue();
        if (data == null) {
            return null;
        }
        switch (type) {
            case NUMBER:
                double number = ((Number) data).doubleValue();
                if (DateUtil.isADateFormat(dataFormatInd, dataFormatString) && DateUtil.isValidExcelDate(number)) {
                    return DateUtil.getJavaDate(number, ExConst.USE_1904_DATE);
                }
                return number;
            case BOOLEAN:
                return BooleanUtils.valueOf(data);
            case STRING:
            case DIRECT_STRING:
                return data.toString();
            default:
                return null;
        }
    }

    /**
     * The number read as a date of the 1904 date system.
     */
    public Date get1904Date() {
        return DateUtil.getJavaDate(((Number) value).doubleValue(), true);
    }
}
