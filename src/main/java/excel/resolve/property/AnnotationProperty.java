/*
 * Mutable Property implementation filled through setters. Besides what Property exposes, it
 * carries layout details: the mapped class, row heights, column widths, formats and reflected
 * Fields. The per-column arrays (titleNames, fieldClsTypes, converters, fields) are read by column
 * index, in the same way MapBind reads the matching getters of CustomizeProperty. Getters return
 * the stored arrays and lists themselves, so changes made through them change this object.
 */
package excel.resolve.property;

import excel.consts.type.FieldClsType;
import excel.read.convert.Converter;
import excel.resolve.mete.RegionInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class AnnotationProperty implements Property {
    //映射类字节码
    private Class mapClass;
    //工作表名
    private String sheetName;
    //每页数据（业务数据的行数）量
    int pageSize;

    /**
     * Set only through its setter, and never derived from headValues or titleNames here.
     */
    private int headColCount;
    //表头行数
    private int headRowCount;
    //表头为方便读取完全展开的二维字符串表头
    private String[][] headValues;
    /**
     * Package-private like pageSize and fields, so classes in excel.resolve.property can read or
     * replace it without the setter.
     */
    String[] titleNames;
    /**
     * Filled through its own setter, separate from titleNames, so keeping the two in step is up to
     * whoever fills this object.
     */
    private Map<String, Integer> title2Index;

    private List<RegionInfo> headRegions;

    private int headRowHeight;

    private int contentRowHeight;

    /**
     * One entry per column, read by index like the other per-column arrays.
     */
    private int colWidthes[];

    private FieldClsType[] fieldClsTypes;

    /**
     * Entries are untyped Objects, so a reader must cast each one to the type it expects.
     */
    private Object[][] formats;

    //多行表头每列最后一行行名字对应的转换器
    private Converter[] converters;

    /**
     * Package-private. It holds reflected Fields that are read positionally like the other
     * per-column arrays.
     */
    Field[] fields;

    public Class getMapClass() {
        return mapClass;
    }

    public void setMapClass(Class mapClass) {
        this.mapClass = mapClass;
    }

    /**
     * 工作表名
     * @return
     */
    @Override
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * 每页数据（业务数据的行数）量
     * @return
     */
    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int getHeadColCount() {
        return headColCount;
    }

    public void setHeadColCount(int headColCount) {
        this.headColCount = headColCount;
    }

    /**
     * 表头行数
     * @return
     */
    @Override
    public int getHeadRowCount() {
        return headRowCount;
    }

    public void setHeadRowCount(int headRowCount) {
        this.headRowCount = headRowCount;
    }

    /**
     * 表头为方便读取完全展开的二维字符串表头
     * @return
     */
    @Override
    public String[][] getHeadValues() {
        return headValues;
    }

    public void setHeadValues(String[][] headValues) {
        this.headValues = headValues;
    }

    @Override
    public String[] getTitleNames() {
        return titleNames;
    }

    public void setTitleNames(String[] titleNames) {
        this.titleNames = titleNames;
    }

    @Override
    public Map<String, Integer> getTitle2Index() {
        return title2Index;
    }

    public void setTitle2Index(Map<String, Integer> title2Index) {
        this.title2Index = title2Index;
    }

    @Override
    public List<RegionInfo> getHeadRegions() {
        return headRegions;
    }

    public void setHeadRegions(List<RegionInfo> headRegions) {
        this.headRegions = headRegions;
    }

    public int getHeadRowHeight() {
        return headRowHeight;
    }

    public void setHeadRowHeight(int headRowHeight) {
        this.headRowHeight = headRowHeight;
    }

    public int getContentRowHeight() {
        return contentRowHeight;
    }

    public void setContentRowHeight(int contentRowHeight) {
        this.contentRowHeight = contentRowHeight;
    }

    public int[] getColWidthes() {
        return colWidthes;
    }

    public void setColWidthes(int[] colWidthes) {
        this.colWidthes = colWidthes;
    }

    @Override
    public FieldClsType[] getFieldClsTypes() {
        return fieldClsTypes;
    }

    public void setFieldClsTypes(FieldClsType[] fieldClsTypes) {
        this.fieldClsTypes = fieldClsTypes;
    }

    public Object[][] getFormats() {
        return formats;
    }

    public void setFormats(Object[][] formats) {
        this.formats = formats;
    }

    @Override
    public Converter[] getConverters() {
        return this.converters;
    }

    public void setConverters(Converter[] converters) {
        this.converters = converters;
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }
}
