/*
 * Mutable Property implementation that carries only what Property declares, filled through
 * setters. MapBind reads titleNames, fieldClsTypes and converters from it by one column index, so
 * these three arrays must be equally long and aligned column for column. Getters return the stored
 * references, not copies.
 */
package excel.resolve.property;

import excel.consts.type.FieldClsType;
import excel.read.convert.Converter;
import excel.resolve.mete.RegionInfo;

import java.util.List;
import java.util.Map;

public class CustomizeProperty implements Property{
    //工作表名
    private String sheetName;
    //每页数据（业务数据的行数）量
    private int pageSize;

    /**
     * MapBind does not read this map. It is only stored and returned.
     */
    private Map<String, Integer> title2Index;
    //表头行数
    private int headRowCount;
    private int headColCount;

    //表头为方便读取完全展开的二维字符串表头
    private String[][] headValues;
    //多行标头每行行名对应的索引（全名唯一）
    String[] titleNames;


    /**
     * Stored and returned as given, without checks on the bounds of each region.
     */
    private List<RegionInfo> headRegions;

    /**
     * MapBind switches on each entry, so a null entry at a column it reads throws
     * NullPointerException.
     */
    private FieldClsType[] fieldClsTypes;

    /**
     * A null entry means MapBind stores the coerced value without conversion.
     */
    private Converter[] converters;

    @Override
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, Integer> getTitle2Index() {
        return title2Index;
    }

    public void setTitle2Index(Map<String, Integer> title2Index) {
        this.title2Index = title2Index;
    }

    @Override
    public int getHeadRowCount() {
        return headRowCount;
    }

    public void setHeadRowCount(int headRowCount) {
        this.headRowCount = headRowCount;
    }

    @Override
    public int getHeadColCount() {
        return headColCount;
    }

    public void setHeadColCount(int headColCount) {
        this.headColCount = headColCount;
    }

    @Override
    public String[][] getHeadValues() {
        return headValues;
    }

    public void setHeadValues(String[][] headValues) {
        this.headValues = headValues;
    }

    @Override
    public String[] getTitleNames() {
        // MapBind uses these entries as row-map keys. A null or empty entry makes data2cell skip
        // that column.
        return titleNames;
    }

    public void setTitleNames(String[] titleNames) {
        this.titleNames = titleNames;
    }

    @Override
    public List<RegionInfo> getHeadRegions() {
        return headRegions;
    }

    public void setHeadRegions(List<RegionInfo> headRegions) {
        this.headRegions = headRegions;
    }

    @Override
    public FieldClsType[] getFieldClsTypes() {
        return fieldClsTypes;
    }

    public void setFieldClsTypes(FieldClsType[] fieldClsTypes) {
        this.fieldClsTypes = fieldClsTypes;
    }

    @Override
    public Converter[] getConverters() {
        return converters;
    }

    public void setConverters(Converter[] converters) {
        this.converters = converters;
    }

}
