/*
 * Read-only view of a sheet layout and its per-column mapping, shared by AnnotationProperty and
 * CustomizeProperty. The per-column arrays share one column index.
 */
package excel.resolve.property;

import excel.consts.type.FieldClsType;
import excel.read.convert.Converter;
import excel.resolve.mete.RegionInfo;

import java.util.List;
import java.util.Map;

public interface Property {
    String getSheetName();

    int getPageSize();

    int getHeadRowCount();

    int getHeadColCount();

    String[][] getHeadValues();

    String[] getTitleNames();

    Map<String, Integer> getTitle2Index();

    List<RegionInfo> getHeadRegions();

    FieldClsType[] getFieldClsTypes();

    /**
     * Entries may be null, which means no conversion.
     */
    Converter[] getConverters();
}
