/*
 * Turns a caller's CusRwProperty into a CustomizeProperty that describes one sheet. The result
 * holds the header grid stored column-first as [column][row], a title-to-column lookup, per-column
 * field types and converters, merged header regions and the page size. getPro is the entry point:
 * it either resolves afresh or, when the property asks for caching, returns the instance stored
 * under its configuration ID in a static map shared by all callers. resolve validates the headers
 * and reshapes a single-row header into the same grid as a multi-row one. It then takes titles
 * from the last header row and scans each header row for runs of equal cells to merge. Both
 * methods are synchronized on the class, so a cache check and the store that follows it happen
 * under one lock.
 */
package excel.resolve.resolver;

import excel.consts.excel.ExConst;
import excel.consts.type.FieldClsType;
import excel.exception.BadCustomPropertyException;
import excel.read.convert.Converter;
import excel.resolve.custome.CusRwProperty;
import excel.resolve.mete.RegionInfo;
import excel.resolve.property.CustomizeProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizeResolver {

    private static final Logger cusResolverLogger = LoggerFactory.getLogger(CustomizeResolver.class);

    /**
     * 配置ID和配置类CustomizeProperty的映射 <br>
     */

    private static final Map<String, CustomizeProperty> cusProCache = new HashMap<>();

    /**
     * 获取一个配置类，需要缓存的配置先从缓存中读取
     */
    public static synchronized CustomizeProperty getPro(CusRwProperty cusRwProperty) {
        String proId;
        // When caching is off, proId is never read and every call builds a new CustomizeProperty.
        boolean cache = cusRwProperty.isChache();
        if (cache) {
            if (StringUtils.isEmpty(proId = cusRwProperty.getProId())) {
                cusResolverLogger.error("自定义导入导出配置错误：需要缓存的配置必须设置 配置ID(setProId)" + cusRwProperty.getClass());
                throw new BadCustomPropertyException("自定义导入导出配置错误：需要缓存的配置必须设置 配置ID(setProId)" + cusRwProperty.getClass());
            }
            CustomizeProperty customizeProperty;
            // A miss resolves and stores under proId. Later calls with the same ID get that stored
            // object back, even if their own headers differ.
            if ((customizeProperty = cusProCache.get(proId)) == null) {
                return resolve(cusRwProperty, proId);
            } else {
                return customizeProperty;
            }
        } else {
            return resolve(cusRwProperty, null);
        }
    }

    /**
     * cacheId is null for uncached calls, and only a non-empty ID causes the result to be stored.
     */
    private static synchronized CustomizeProperty resolve(CusRwProperty cusRwProperty, String cacheId) {
        String sheetName = cusRwProperty.getSheetName();
        if (sheetName == null) {
            cusResolverLogger.error("自定义导入导出配置错误：sheetName 缺失");
            throw new BadCustomPropertyException("自定义导入导出配置错误：sheetName or sheetIndex缺失");
        }
        List<RegionInfo> regionList = null;
        int headRowCount;
        int headColCount;
        String[] titleNames;
        Map<String, Integer> title2Index;
        String[] lineHeader = cusRwProperty.getLineHeader();
        String[][] multiHeader = cusRwProperty.getMultiHeader();
        // Exactly one of the two header forms must be set; passing neither or both throws.
        if (lineHeader == null && multiHeader == null) {
            cusResolverLogger.error("自定义导入导出配置错误：未配置标题信息");
            throw new BadCustomPropertyException("自定义导入导出配置错误：未配置标题信息");
        } else if (lineHeader != null && multiHeader != null) {
            cusResolverLogger.error("自定义导入导出配置错误：重复标题信息");
            throw new BadCustomPropertyException("自定义导入导出配置错误：重复标题信息");
        }
        int pageSize = cusRwProperty.getPageSize();
        // 配置每页的行数
        if (pageSize < ExConst.MIN_PAGE_SIZE) {
            // Any size below the minimum, including zero or a negative value, falls back to the
            // export default.
            pageSize = ExConst.EXPORT_PAGE_SIZE;
        }
        if (lineHeader != null) {
            headRowCount = 1;
            headColCount = lineHeader.length;
            title2Index = new HashMap<>(headColCount);
            titleNames = new String[headColCount];
            genTitleIndMap(title2Index, lineHeader, headColCount);
            genTitle(titleNames, lineHeader, headColCount);
            // 单行表头即只有一行的表头数组 [列][行]
            multiHeader = new String[headColCount][];
            // Wrapping each title in a one-element column lets the rest of the code treat both
            // header forms as the same [column][row] grid, so setHeadValues always receives that
            // shape.
            for (int i = 0; i < headColCount; i++) {
                multiHeader[i] = new String[]{lineHeader[i]};
            }
        } else {
            // Runs before multiHeader[0].length is taken as the row count, so ragged columns are
            // rejected before later loops index into them.
            checkMultiHead(multiHeader);
            // The outer array holds columns and the inner arrays hold rows, e.g.
            // {{Name,Name},{Info,Age},{Info,City}} is 3 columns by 2 rows.
            headColCount = multiHeader.length;
            headRowCount = multiHeader[0].length;
            title2Index = new HashMap<>(headColCount);
            titleNames = new String[headColCount];
            genTitleIndMap(title2Index, multiHeader, headColCount, headRowCount);
            genTitle(titleNames, multiHeader, headColCount, headRowCount);
        }
        // Regions are computed only when the grid has at least two rows and two columns; otherwise
        // regionList stays null and is stored as null.
        if (headRowCount > 1 && headColCount > 1) {
            regionList = new ArrayList<>();
            // Each row is scanned from column 0. The overlap check in genRegionRowByRow stops a
            // block already found from an earlier row from being added again.
            for (int r = 0; r < headRowCount; r++) {
                genRegionRowByRow(multiHeader, headRowCount, headColCount, regionList, r, 0);
            }
        }
        Map<String, FieldClsType> fieldClsTypeMap = cusRwProperty.getFieldClsTypeMap();
        // Every column defaults to STRING, and the map then overrides columns by title name, so
        // each key has to be one of the last-row titles held in title2Index.
        FieldClsType[] fieldClsTypes = new FieldClsType[headColCount];
        for (int i = 0; i < headColCount; i++) {
            fieldClsTypes[i] = FieldClsType.STRING;
        }
        if (fieldClsTypeMap != null) {
            for (Map.Entry<String, FieldClsType> e : fieldClsTypeMap.entrySet()) {
                fieldClsTypes[title2Index.get(e.getKey())] = e.getValue();
            }
        }
        Map<String, Class<Converter>> converterMap = cusRwProperty.getConverterMap();
        // Columns without a configured converter stay null. Instances come from Formatter's
        // per-class cache, so columns or configurations naming the same class share one object.
        Converter[] converters = new Converter[headColCount];
        if (converterMap != null) {
            for (Map.Entry<String, Class<Converter>> e : converterMap.entrySet()) {
                converters[title2Index.get(e.getKey())] = Formatter.getConverter(e.getValue());
            }
        }
        CustomizeProperty customizeProperty = new CustomizeProperty();
        customizeProperty.setSheetName(sheetName);
        customizeProperty.setTitle2Index(title2Index);
        customizeProperty.setHeadRowCount(headRowCount);
        customizeProperty.setHeadColCount(headColCount);
        customizeProperty.setTitleNames(titleNames);
        customizeProperty.setHeadValues(multiHeader);
        customizeProperty.setHeadRegions(regionList);
        customizeProperty.setFieldClsTypes(fieldClsTypes);
        customizeProperty.setConverters(converters);
        customizeProperty.setPageSize(pageSize);
        if (StringUtils.isNotEmpty(cacheId)) {
            cusProCache.put(cacheId, customizeProperty);
        }
        return customizeProperty;
    }

    /**
     * Requires every column to have as many header rows as column 0; the first mismatch throws.
     */
    private static void checkMultiHead(String[][] multiHeader) {
        int n = multiHeader.length;
        int len = multiHeader[0].length;
        for (int i = 1; i < n; i++) {
            if (multiHeader[i].length != len) {
                cusResolverLogger.error("自定义导入导出配置错误：多行标题信息错误——每列标题数量不一致");
                throw new BadCustomPropertyException("自定义导入导出配置错误：多行标题信息错误——每列标题数量不一致");
            }
        }
    }

    /**
     * Maps each title to its column index and throws on the first repeated title, so a lookup by
     * name finds exactly one column.
     */
    private static void genTitleIndMap(Map<String, Integer> title, String[] lineHeader, int cols) {
        for (int i = 0; i < cols; i++) {
            if (title.get(lineHeader[i]) != null) {
                cusResolverLogger.error("自定义导入导出配置错误：单行标题信息错误——标题名称重复" + lineHeader[i]);
                throw new BadCustomPropertyException("自定义导入导出配置错误：单行标题信息错误——标题名称重复" + lineHeader[i]);
            } else {
                title.put(lineHeader[i], i);
            }
        }
    }

    /**
     * Only the last header row supplies names, so upper-row group labels such as Info may repeat
     * while last-row titles must be unique.
     */
    private static void genTitleIndMap(Map<String, Integer> title, String[][] multiHeader, int cols, int rows) {
        int titleInd = rows - 1;
        for (int i = 0; i < cols; i++) {
            if (title.get(multiHeader[i][titleInd]) != null) {
                cusResolverLogger.error("自定义导入导出配置错误：多行标题信息错误——标题名称重复" + multiHeader[i][titleInd]);
                throw new BadCustomPropertyException("自定义导入导出配置错误：多行标题信息错误——标题名称重复" + multiHeader[i][titleInd]);
            } else {
                title.put(multiHeader[i][titleInd], i);
            }
        }
    }

    /**
     * Finds the next run of equal non-null cells in header row startR, starting from column
     * startC, extends it downward, records it as a region, then recurses from the column after the
     * run. With columns {Name,Name},{Info,Age},{Info,City}, row 0 yields Name spanning rows 0-1 in
     * column 0 and Info spanning columns 1-2 in row 0. Row 1 yields only single cells, which are
     * not added.
     */
    private static void genRegionRowByRow(String[][] headValues, int headRowCount, int headColCount, List list,
                                          int startR, int startC) {
        int fc;
        int lc;
        int fr;
        int lr;
        String title = null;
        fc = startC;
        // Null cells are skipped. fc tracks startC, so it equals headColCount when the rest of the
        // row is empty.
        while (startC < headColCount && (title = headValues[fc][startR]) == null) {
            fc = ++startC;
        }
        // No title left in this row.
        if (fc == headColCount) {
            return;
        }
        lc = fc;
        boolean isLastCol = false;
        // Walks right while cells match the title, leaving lc at the last column of the run. A run
        // that reaches the final column sets isLastCol, and lc is then set to headColCount - 1.
        while (++startC < headColCount) {
            if (title.equals(headValues[startC][startR])) {
                if (startC == headColCount - 1) {
                    isLastCol = true;
                    break;
                } else {
                    lc = startC;
                }
            } else {
                break;
            }
        }
        if (isLastCol) {
            lc = headColCount - 1;
        }
        fr = startR;
        lr = fr;
        // The downward extent is measured in column fc only. It starts at startR, whose cell
        // always matches, so lr is at least fr.
        for (int r = startR; r < headRowCount; r++) {
            if (title.equals(headValues[fc][r])) {
                lr = r;
            } else {
                break;
            }
        }
        RegionInfo regionInfo = new RegionInfo(fr, lr, fc, lc);
        // A region is kept only if it covers more than one cell and overlaps none already listed.
        // For example, if Name fills rows 0-2 of column 0, row 0 adds rows 0-2, and row 1's rows
        // 1-2 overlap it and are skipped.
        if (lr - fr + lc - fc > 0) {
            if (!isInRegions(list, regionInfo)) {
                list.add(regionInfo);
            }
        }
        // Moving past the run, the recursion continues along the same row until it reaches the
        // last column.
        if (++lc < headColCount) {
            genRegionRowByRow(headValues, headRowCount, headColCount, list, startR, lc);
        }

    }

    /**
     * Two rectangles overlap when the intersection of their row ranges and column ranges is
     * non-empty. Rows 0-2 and rows 1-2 in column 0 intersect as rows 1-2, so the later region is
     * reported as overlapping.
     */
    private static boolean isInRegions(List<RegionInfo> list, RegionInfo regionInfo) {
        for (RegionInfo region : list) {
            int inFr = Math.max(region.getFr(), regionInfo.getFr());
            int inFc = Math.max(region.getFc(), regionInfo.getFc());
            int inLr = Math.min(region.getLr(), regionInfo.getLr());
            int inLc = Math.min(region.getLc(), regionInfo.getLc());
            if (inFr > inLr || inFc > inLc) {
                continue;
            } else {
                // 与已有区域重叠
                return true;
            }
        }
        return false;
    }

    private static void genTitle(String[] title, String[] lineHeader, int cols) {
        for (int i = 0; i < cols; i++) {
            title[i] = lineHeader[i];
        }
    }

    /**
     * Titles come from the last header row, the same cells genTitleIndMap uses as keys, so
     * titleNames[i] is the name mapped to i.
     */
    private static void genTitle(String[] title, String[][] multiHeader, int cols, int rows) {
        int titleInd = rows - 1;
        for (int i = 0; i < cols; i++) {
            title[i] = multiHeader[i][titleInd];
        }
    }
}
