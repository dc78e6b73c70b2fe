/*
 * Holds the layout of one export and turns each data item into a sheet row. init sorts the row
 * definition into entity, map or list type and derives the header size, sheet name and row height
 * from it. XlsxWriter then reads the page size, header values, widths and merges for each sheet
 * and calls data2Row for each item. Entity and map cells are filled by EntityBind and MapBind;
 * list cells are filled here. The sheet-name counter and the per-column style cache last for the
 * whole instance, so one instance should serve only one workbook.
 */
package excel.write.content;

import excel.consts.excel.ExConst;
import excel.consts.type.FieldClsType;
import excel.consts.type.ResultType;
import excel.resolve.bind.EntityBind;
import excel.resolve.bind.MapBind;
import excel.resolve.mete.RegionInfo;
import excel.resolve.property.AnnotationProperty;
import excel.resolve.property.CustomizeProperty;
import excel.resolve.property.Property;
import excel.util.StyleBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class WriteContentImpl implements WriteContent {
    /**
     * ENTITY, MAP and LIST are the cases this class branches on. curLineMete is set only when the
     * init argument is a Property.
     */
    private ResultType curLineType;
    private Property curLineMete;
    private int headRows = -1;// 表头行数
    private int headCols = -1;// 表头列数
    private String sheetName;// sheet 名称；
    private short contentHeight = -1;// 单元格默认内容高度

    // sheet初始化
    public void init(Object property) {
        // writedSize restarts at 0, but the name counter and the style cache are not cleared here.
        writedSize = 0;
        // 获取当前行类型
        this.curLineType = ResultType.getRsultType(property);
        // 依据行类型 取值
        if (property instanceof Property) {
            this.curLineMete = (Property) property;
            this.sheetName = this.curLineMete.getSheetName();
        } else {
            // A non-Property argument supplies only the sheet name, through toString.
            this.sheetName = property.toString();
        }
        // Only entity and map definitions carry a header. Other types get 0 header rows, so their
        // data starts at row 0, and -1 header columns.
        switch (curLineType) {
            case MAP:
            case ENTITY:
                this.headRows = this.curLineMete.getHeadRowCount();
                break;
            default:
                this.headRows = 0;
        }
        // 获取表头列数
        switch (curLineType) {
            case MAP:
            case ENTITY:
                this.headCols = this.curLineMete.getHeadColCount();
                break;
            default:
                this.headCols = -1;
        }
        // 获取单元格默认高度
        int proContentHeight;
        switch (curLineType) {
            case ENTITY:
                proContentHeight = ((AnnotationProperty) curLineMete).getContentRowHeight();
                break;
            default:
                proContentHeight = ExConst.DEF_ROW_HEIGHT;
        }
        // The height is multiplied by 256 and narrowed to short: 20 gives 5120, while 128 or more
        // overflows to a negative short.
        this.contentHeight = (short) (proContentHeight << 8);
    }

    public int getPageSize() {
        // Types other than map and entity use the global page size.
        switch (curLineType) {
            case MAP:
            case ENTITY:
                return curLineMete.getPageSize();
            default:
                return ExConst.EXPORT_PAGE_SIZE;

        }
    }

    /**
     * 获取头 数据
     *
     * @return 头数据
     */
    public String[][] getHeadVals() {
        // A null result makes createSheet skip the header rows.
        switch (curLineType) {
            case MAP:
            case ENTITY:
                return curLineMete.getHeadValues();
            default:
                return null;
        }
    }

    /**
     * 获取合并区域
     *
     * @return 合并区域
     */
    public List<RegionInfo> getRegionInfos() {
        switch (curLineType) {
            case MAP:
            case ENTITY:
                return curLineMete.getHeadRegions();
            default:
                return null;
        }
    }

    /**
     * 单元格默认行高 pt * 16
     *
     * @return
     */
    public int getHeadRowHeight() {
        int proContentHeight;
        // The result goes to setHeightInPoints; a height of 20 gives 320.
        switch (curLineType) {
            case ENTITY:
                proContentHeight = ((AnnotationProperty) curLineMete).getHeadRowHeight();
                break;
            default:
                proContentHeight = ExConst.DEF_ROW_HEIGHT;
        }
        return proContentHeight << 4;
    }

    /**
     * Each getCurSheetName call increments this counter, so that method must be called exactly
     * once per sheet created.
     */
    private int repeat = 0;

    /**
     * 获取当前sheet 名称
     *
     * @return sheetName
     */
    public String getCurSheetName() {
        // The first call gives the bare name, and later calls append #1, #2 and so on.
        String curSheetName = repeat > 0 ? sheetName + "#" + repeat : sheetName;
        repeat++;
        return curSheetName;
    }

    /**
     * 获取列宽度
     *
     * @return 列宽度
     */
    public int[] getColWidths() {
        int[] titleWidths = null;
        String[] titleNames;
        // ENTITY has no break, so its declared widths fall through to the MAP code. That code
        // fills defaults when no widths exist and sizes unset columns from their titles. List rows
        // return null and keep the sheet's default widths.
        switch (curLineType) {
            case ENTITY:
                titleWidths = ((AnnotationProperty) curLineMete).getColWidthes();
            case MAP:
                titleNames = curLineMete.getTitleNames();
                if (titleWidths == null) {
                    titleWidths = new int[headCols];
                    Arrays.fill(titleWidths, ExConst.DEF_COL_WIDTH);
                }
                // Both arrays must hold at least headCols entries. A negative width with a
                // non-empty title becomes four units per character: the title "Amount" gives 24,
                // which buildColWidth then shifts to 6144.
                for (int i = 0, n = headCols; i < n; i++) {
                    // 未指定列宽时
                    if (titleWidths[i] < 0 && StringUtils.isNotEmpty(titleNames[i])) {
                        // 每个字符 占4个 长度
                        titleWidths[i] = titleNames[i].length() << 2;
                    }
                }
                break;


        }
        return titleWidths;
    }

    /**
     * 数据填充
     *
     * @param sheet     sheet
     * @param cellStyle cellStyle
     * @param rowInd    rowInd
     * @param data      data
     * @throws IllegalAccessException IllegalAccessException
     */
    public void data2Row(Sheet sheet, CellStyle cellStyle, int rowInd, Object data) throws IllegalAccessException {
        // Data rows sit below the header rows, so rowInd 0 goes to row headRows.
        Row row = sheet.createRow(rowInd + headRows);
        row.setHeight(contentHeight);
        switch (curLineType) {
            case ENTITY:
                AnnotationProperty annotationProperty = (AnnotationProperty) curLineMete;
                // Entity and map rows always get headCols cells, and each cell is styled before
                // the bind call fills its value.
                for (int i = 0; i < headCols; i++) {
                    Cell cell = row.createCell(i);
                    setFormat(sheet, i, cellStyle, cell);
                    EntityBind.data2cell(annotationProperty, data, i, cell);
                }
                break;
            case MAP:
                CustomizeProperty customizeProperty = (CustomizeProperty) curLineMete;
                for (int i = 0; i < headCols; i++) {
                    Cell cell = row.createCell(i);
                    setFormat(sheet, i, cellStyle, cell);
                    MapBind.data2cell(customizeProperty, data, i, cell);
                }
                break;
            case LIST:
                // A list row gets one cell per element. A null list leaves the row empty but sets
                // its height.
                List listData = (List) data;
                if (listData != null) {
                    int n = listData.size();
                    for (int i = 0; i < n; i++) {
                        Cell cell = row.createCell(i);
                        setListFormat(sheet, i, cellStyle, cell, listData);
                        setListData(cell, listData.get(i));
                    }
                }
                break;
        }
    }

    /**
     * Maps a column index to the style its cells use, shared by every row and sheet of the export,
     * so each column creates at most one style instead of one per cell.
     */
    private Map<Integer, CellStyle> StyleCache = new HashMap<>();

    private void setFormat(Sheet sheet, int colInd, CellStyle cellStyle, Cell cell) {
        // The style is computed once per column on first use, and later rows reuse the cached
        // style.
        CellStyle chachStyle = StyleCache.get(colInd);
        if (chachStyle == null) {
            FieldClsType fieldClsType = null;
            String formatPatten = null;
            CustomizeProperty customizeProperty;
            short formatInd = -1;
            switch (curLineType) {
                case ENTITY:
                    AnnotationProperty annotationProperty = (AnnotationProperty) curLineMete;
                    fieldClsType = annotationProperty.getFieldClsTypes()[colInd];
                    // Entity columns take their pattern from position 3 of the column's format
                    // entry. Map columns have no pattern and fall back to the defaults.
                    formatPatten = (String) annotationProperty.getFormats()[colInd][3];
                    break;
                case MAP:
                    customizeProperty = (CustomizeProperty) curLineMete;
                    fieldClsType = customizeProperty.getFieldClsTypes()[colInd];
                    break;
            }
            // Date types get a date format and numeric types get a number format. Any other type
            // leaves formatInd at -1.
            switch (fieldClsType) {
                case TIMESTAMP:
                case SQL_DATE:
                case UTIL_DATE:
                    formatInd = StyleBuilder.getDateFormat(sheet.getWorkbook(), formatPatten);
                    break;
                case BIGDECIMAL:
                case DOUBLE:
                case LONG:
                case INTEGER:
                    formatInd = StyleBuilder.getNumberFormat(sheet.getWorkbook(), formatPatten);
                    break;
            }

            // Index 0 is the built-in General format, so only a positive index gets a cloned
            // style. Otherwise the column shares cellStyle unchanged.
            if (formatInd > 0) {
                chachStyle = StyleBuilder.cloneStyle(sheet.getWorkbook(), cellStyle);
                chachStyle.setDataFormat(formatInd);
            } else {
                chachStyle = cellStyle;
            }
            StyleCache.put(colInd, chachStyle);
        }
        cell.setCellStyle(chachStyle);

    }

    private void setListFormat(Sheet sheet, int colInd, CellStyle cellStyle, Cell cell, List data) {
        CellStyle chachStyle = StyleCache.get(colInd);
        if (chachStyle == null) {
            // The column's format is decided by the first non-null value seen in it. A null value
            // caches nothing, so a later row decides instead.
            Object value = data.get(colInd);
            if (value != null) {
                short formatInd = -1;
                if (Number.class.isInstance(value)) {
                    formatInd = StyleBuilder.getNumberFormat(sheet.getWorkbook(), null);
                } else if (Date.class.isInstance(value)) {
                    formatInd = StyleBuilder.getDateFormat(sheet.getWorkbook(), null);
                }
                if (formatInd > 0) {
                    chachStyle = StyleBuilder.cloneStyle(sheet.getWorkbook(), cellStyle);
                    chachStyle.setDataFormat(formatInd);
                } else {
                    chachStyle = cellStyle;
                }
                StyleCache.put(colInd, chachStyle);
            }
        }
        // chachStyle is null only when nothing is cached yet and this value is null. Such a cell
        // gets the plain content style.
        if (chachStyle == null) {
            cell.setCellStyle(cellStyle);
        } else {
            cell.setCellStyle(chachStyle);
        }
    }

    private void setListData(Cell cell, Object value) {
        // Strings, numbers, dates and booleans are written; null and any other type leave the cell
        // blank. Numbers go through doubleValue, so values beyond double precision, such as large
        // longs, are rounded.
        if (value != null) {
            if (String.class.isInstance(value)) {
                cell.setCellValue(value.toString());
            } else if (Number.class.isInstance(value)) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (Date.class.isInstance(value)) {
                cell.setCellValue((Date) value);
            } else if (Boolean.class.isInstance(value)) {
                cell.setCellValue(((Boolean) value).booleanValue());
            }
        }
    }

    /**
     * 获取注解定义信息
     *
     * @return 注解定义信息
     */
    @Override
    public Property getCurLineMete() {
        return curLineMete;
    }

    /**
     * 获取sheet 名称
     *
     * @return sheet 名称
     */
    @Override
    public String getSheetName() {
        return sheetName;
    }

    /**
     * 获取表头行数
     *
     * @return 表头行数
     */
    @Override
    public int getHeadRows() {
        return headRows;
    }

    /**
     * 获取表头列数
     *
     * @return 表头列数
     */
    @Override
    public int getHeadCols() {
        return headCols;
    }

    /**
     * XlsxWriter sets this after each batch to the running count of rows written.
     */
    int writedSize;

    public void setWritedSize(int writedSize) {
        this.writedSize = writedSize;
    }

    /**
     * 获取已写出大小
     *
     * @return 已写出大小
     */
    @Override
    public int getWritedSize() {
        return writedSize;
    }
}
