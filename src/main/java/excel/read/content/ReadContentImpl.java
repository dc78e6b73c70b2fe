/*
 * Collects the rows of one sheet while it is parsed, packaging each row as an entity, a map or a
 * list according to the configuration passed to init. Callers call init once per sheet and map
 * header cells with dt2ptMap. For each row they then call newLine, feed cells through setDataLine
 * or setEmpVal, and commit the row with addLine2Data. Rows that have no non-empty value are
 * dropped, so dataSize counts only the rows kept. The row-building methods are synchronized on
 * this object.
 */
package excel.read.content;

import excel.consts.excel.ExConst;
import excel.consts.type.ResultType;
import excel.exception.BadProcessStateException;
import excel.exception.EmptyLineException;
import excel.resolve.bind.EntityBind;
import excel.resolve.bind.MapBind;
import excel.resolve.mete.CellData;
import excel.resolve.property.AnnotationProperty;
import excel.resolve.property.CustomizeProperty;
import excel.resolve.property.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析内容
 *
 */
public class ReadContentImpl implements ReadContent {
    // 当前 sheetName
    private String sheetName;
    //当前 内容类型 / 获取数据时 转型基础
    private ResultType curLineType;
    //当前 sheetName 的配置属性
    private Property curLineMete;
    //表头的行数， 头行之前的数据行，将视为非正常数据
    private int headRows = -1;
    //表头 列数
    private int headCols = -1;
    //当前行读取的数据
    private Object dataLine = null;
    //标志当前行是否有数据 （针对列表数据类型， 例如 Map）
    private boolean notNullLine = false;
    //存储当前Sheet已获取的数据
    private List data;
    //数据条数
    private int dataSize;

    // 导入列 -> 配置列 的映射
    private Map<Integer, Integer> dt2pt;


    public void init(Object property, String sheetName) {
        this.sheetName = sheetName;
        this.curLineType = ResultType.getRsultType(property);
        if (property instanceof Property) this.curLineMete = (Property) property;
        // newLine switches on curLineType, so it must run after the line above sets it; for ENTITY
        // it already creates the first row object.
        newLine();
        this.notNullLine = false;
        this.newData();

        switch (curLineType) {
            case ENTITY:
            case MAP:
                // Header rows and header columns come from the configuration only for ENTITY and
                // MAP.
                this.headRows = curLineMete.getHeadRowCount();
                break;
            default:
                this.headRows = 0;
        }

        switch (curLineType) {
            case ENTITY:
            case MAP:
                this.headCols = curLineMete.getHeadColCount();
                break;
            default:
                this.headCols = -1;
        }
        dataSize = 0;
        // A new header map for each sheet keeps the column mappings of one sheet out of the next.
        this.dt2pt = new HashMap<>();
    }

    /**
     * Rejects a header that is missing from the configuration, or one that sits at a different
     * column than the configured one.
     */
    private void checkTitleCol(int col, Integer index) {
        if (index == null)
            throw new BadProcessStateException("导入数据错误：导入标题 与 在配置标题中不存在");
        if (index != col) throw new BadProcessStateException("导入数据错误：导入标题 与配置标题 顺序不一致");

    }

    /**
     * Maps an import column to its configured column by header text. An unknown header stores
     * null, and setDataLine then skips the cells in that column.
     */
    public void dt2ptMap(int col, CellData cellData) {
        switch (curLineType) {
            case ENTITY:
            case MAP:
                // The header cell's text is looked up in the title-to-index map. LIST rows store
                // nothing here because they keep cells in sheet order.
                Integer index = curLineMete.getTitle2Index().get(cellData.getValue());
                this.dt2pt.put(col, index);
            default:
        }
    }

    /**
     * If the entity cannot be instantiated, the read stops with the cause.
     */
    public synchronized void newLine() {
        this.notNullLine = false;
        switch (this.curLineType) {
            case ENTITY:
                try {
                    // newInstance needs an accessible no-argument constructor on the mapped class.
                    this.dataLine = ((AnnotationProperty) this.curLineMete).getMapClass().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                break;
            case MAP:
                this.dataLine = new HashMap<String, Object>();
                break;
            case LIST:
                this.dataLine = new ArrayList();
                break;
        }
    }

    /**
     * For ENTITY and MAP, longest bounds the accepted columns, so with longest 5 a cell at column
     * 5 is ignored.
     */
    public synchronized void setDataLine(int col, int longest, CellData cellData) {
        switch (this.curLineType) {
            case ENTITY:
                if (col >= longest || dt2pt.get(col) == null) return;
                col = this.dt2pt.get(col);
                // The bind call sits before the OR so it always runs, and a single non-empty cell
                // keeps the row marked even when later cells are empty.
                notNullLine = EntityBind.cell2data((AnnotationProperty) curLineMete, dataLine, col, cellData) || notNullLine;
                break;
            case MAP:
                if (col >= longest || dt2pt.get(col) == null) return;
                col = this.dt2pt.get(col);
                notNullLine = MapBind.cell2Data((CustomizeProperty) curLineMete, (HashMap) dataLine, col, cellData) || notNullLine;
                break;
            // add(col, value) inserts at index col, so cells must arrive in column order with gaps
            // filled by setEmpVal; a col past the list size throws IndexOutOfBoundsException.
            case LIST:
                ((List) dataLine).add(col, cellData.getTypeData());
                notNullLine = cellData.getValue() != null || notNullLine;
                break;
        }
    }

    /**
     * Only a LIST row gets a null placeholder, which keeps later cells at their column index.
     * ENTITY rows are left unchanged.
     */
    public synchronized void setEmpVal(int col) {
        // A MAP line leaves a missing cell out, as it does an empty one.
        switch (curLineType) {
            case LIST:
                ((List) dataLine).add(col, null);  //列表数据依然占用
                break;
        }
    }

    /**
     * The same dataLine object is stored, so newLine must run before the next row is filled, or
     * that row would overwrite this one.
     */
    public synchronized void addLine2Data(int lineNo) {
        if (notNullLine) {
            data.add(dataLine);
            dataSize++;
        }
    }

    /**
     * 获取当前Sheet名字
     *
     * @return
     */
    @Override
    public String getSheetName() {
        return sheetName;
    }

    /**
     * 获取当前Sheet的头行数
     *
     * @return
     */
    @Override
    public int getHeadRows() {
        return headRows;
    }

    /**
     * 获取当前Sheet的头列数
     *
     * @return
     */
    @Override
    public int getHeadCols() {
        return headCols;
    }

    /**
     * 获取属性模型
     *
     * @return
     */
    @Override
    public Property getCurLineMete() {
        return curLineMete;
    }

    /**
     * Reserves room for INIT_READCONTENT_SIZE (500) rows up front.
     */
    private synchronized void newData() {
        data = new ArrayList(ExConst.INIT_READCONTENT_SIZE);
    }

    /**
     * 获取已读取数据
     *
     * @return
     */
    @Override
    public <T> List<T> getData() {
        // Returns the live list, so rows added later show up in it; emptyCache swaps in a new list
        // and leaves a held reference with the old rows.
        return data;
    }

    /**
     * 获取最后被加入的数据(用于request 监听) ，获取时间控制在预估下一行数据加入之前
     *
     * @return
     */
    @Override
    public synchronized <T> T getLastData() throws EmptyLineException {
        // Valid only between addLine2Data and the next newLine, which clears the flag. For an
        // empty row the reported line is kept rows plus header rows, so 3 header rows and 10 kept
        // rows report 13.
        if (this.notNullLine) return (T) data.get(data.size() - 1);
        else throw new EmptyLineException(dataSize + headRows);
    }

    /**
     * 获取已读取数据行数
     *
     * @return
     */
    @Override
    public int getDataSize() {
        return dataSize;
    }

    /**
     * 清空当前缓存
     */
    @Override
    public void emptyCache() {
        // Only the row list is replaced. dataSize keeps counting, so line numbers in
        // EmptyLineException still cover every row kept since init.
        newData();
    }
}
