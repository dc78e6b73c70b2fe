/*
 * Mutable holder for the settings of a customized sheet layout: sheet name, page size, a header
 * given either as one row of names or as a grid of rows, and per-name field types and converter
 * classes. Each getter returns the stored array or map itself, so a caller that changes it changes
 * this object.
 */
package excel.resolve.custome;

import excel.consts.type.FieldClsType;
import excel.read.convert.Converter;

import java.util.Map;

public class CusRwProperty {
    private boolean chache;
    private String proId;

    private String sheetName;
    private int pageSize;

    private String[] lineHeader;
    private String[][] multiHeader;

    private Map<String, FieldClsType> fieldClsTypeMap;
    /**
     * Holds Converter classes, not instances, so a user of this map has to create the converters
     * before it can apply them.
     */
    private Map<String, Class<Converter>> converterMap;

    public boolean isChache() {
        return chache;
    }

    public void setChache(boolean chache) {
        this.chache = chache;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String[] getLineHeader() {
        return lineHeader;
    }

    public void setLineHeader(String[] lineHeader) {
        this.lineHeader = lineHeader;
    }

    public String[][] getMultiHeader() {
        return multiHeader;
    }

    public void setMultiHeader(String[][] multiHeader) {
        this.multiHeader = multiHeader;
    }

    public Map<String, FieldClsType> getFieldClsTypeMap() {
        return fieldClsTypeMap;
    }

    public void setFieldClsTypeMap(Map<String, FieldClsType> fieldClsTypeMap) {
        this.fieldClsTypeMap = fieldClsTypeMap;
    }

    public Map<String, Class<Converter>> getConverterMap() {
        return converterMap;
    }

    public void setConverterMap(Map<String, Class<Converter>> converterMap) {
        this.converterMap = converterMap;
    }
}
