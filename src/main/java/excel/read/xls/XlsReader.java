/*
 * Reads an .xls workbook record by record with POI's event API and turns the cells of selected
 * sheets into data lines for a DataLineListener. process wraps this reader in POI's missing-record
 * and format-tracking listeners; processRecord decodes each record with analysisRecord into
 * curRowNo, curColNo and the shared cellData. processRecord then drops earlier header rows, maps
 * the last header row's cells with dt2ptMap, and writes other cells into the current line; each
 * data row end hands the line to dealLine. A worksheet BOF or the end of the workbook closes the
 * previous sheet with dealEnd. Both setters must be called before process.
 */
package excel.read.xls;

import excel.consts.excel.ExConst;
import excel.consts.type.CellDataType;
import excel.exception.BadProcessStateException;
import excel.read.Reader;
import excel.read.content.ReadContentImpl;
import excel.read.listener.DataLineListener;
import excel.read.xlsx.XlsxReader;
import excel.resolve.mete.CellData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.eventusermodel.HSSFRequest;
import org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.SSTRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 单个文件读取，也可随机读取sheet ，支持Sheet与Class映射解析
 *
 */
public class XlsReader implements HSSFListener, Reader {
    /**
     * Logs the start, skip and end of sheets, and the setup error raised by canProcess.
     */
    private static final Logger xlsReaderLogger = LoggerFactory.getLogger(XlsxReader.class);

    /**
     * Maps a sheet name, with any trailing "#digits" stripped, to the parse structure handed to
     * ReadContentImpl.init; a sheet whose stripped name has no entry is skipped.
     */
    Map<String, Object> sheetNameMap = null;
    /**
     * Receives each completed data line and the end of every sheet that was read.
     */
    DataLineListener dataListener = null;

    @Override
    public void setSheetNameMap(Map<String, Object> map) {
        this.sheetNameMap = map;
    }

    @Override
    public void setDataLineListener(DataLineListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * 判断是否可以开始解析操作
     */
    private void canProcess() {
        // Either setter left uncalled makes every process overload fail here, before any input is
        // opened or parsed.
        if (dataListener == null || sheetNameMap == null) {
            xlsReaderLogger.error("必须在调用 process 前：setSheetNameMap() 、setDataLineListener");
            throw new BadProcessStateException("必须在调用 process 前：setSheetNameMap() 、setDataLineListener");
        }
    }

    /**
     * 读取内容<br/>
     * 此处如果不被初始化，那么就不处理对应的sheet
     */
    ReadContentImpl readerContent = null;

    /**
     * POIFS container built from the current input stream; the HSSF event factory reads the
     * workbook from it.
     */
    private POIFSFileSystem fs;

    /**
     * 判断是否初始化了对目标Sheet的数据解析结构
     *
     * @return 当前Sheet中对应的数据解析结构是否初始化
     */
    private boolean isReadContentInit() {
        return (null != readerContent);
    }

    /**
     * 依据对应的类与Sheet的名称，初始化一个ReadContent和读取Sheet的状态数据
     *
     * @param property  当前的数据解析结构
     * @param sheetName 当前Sheet名称
     */
    private void initProcess(Object property, String sheetName) {
        // 当前数据单元置空
        cellData = new CellData();
        // 设置行 、列的读取状态
        initStart();
        // 如果之前定义了，并且就是当前，那么跳过这个生成
        if (null != readerContent && readerContent.getSheetName().equals(sheetName)) {
            // The existing ReadContent is kept when its sheet name equals the stripped name passed
            // in, so its lines and longest carry on; the row state above is still reset.
            return;
        }
        // 对于需要处理的Sheet，那么就生成对应的ReadContext
        readerContent = new ReadContentImpl();
        // A fresh ReadContentImpl is built only for a new name; longest then comes from its head
        // column count and bounds the padding of short rows.
        readerContent.init(property, sheetName);
        // 获取数据结构中可以接受的最大长度
        longest = readerContent.getHeadCols();
    }

    public void process(final String fileName) throws IOException {
        canProcess();
        // The state check runs before the file is opened, so a misconfigured reader never touches
        // the file.
        InputStream is = new FileInputStream(fileName);
        process(is);
    }

    public void process(final File file) throws IOException {
        canProcess();
        InputStream is = new FileInputStream(file);
        process(is);
    }

    /** true:不输出公式，输出公式计算后的值 ,false:输出公式，例如  SUM(B20:C20) */
    private boolean outputFormulaValuesFlg = ExConst.OUT_FORMULA_ELEMENT_VALUES;

    // 监听工作簿创建的事件的 Listener
    private EventWorkbookBuilder.SheetRecordCollectingListener workbookBuildingListener;

    // 格式监听器，用来帮助tracking格式
    private FormatTrackingHSSFListener formatListener;

    /**
     * Row of the record last decoded, zero-based as POI reports it; -1 right after a sheet starts.
     */
    private int curRowNo;//处理到当前行号
    /**
     * Column of the last decoded cell; a LastCellOfRowDummyRecord leaves it unchanged.
     */
    private int curColNo;//处理到当前列号

    /**
     * workbook解析和初始化
     *
     * @param is 输入流
     */
    public void process(InputStream is) throws IOException {
        // 必要的初始化判断,在运行和后端需要进行捕获处理，最好是退出运行
        canProcess();
        // Nothing of an earlier workbook read by this reader carries over.
        readerContent = null;
        // Bound sheets are collected again from the workbook globals; orderedBSRs is sorted from
        // them once, and sheetIndex counts worksheet BOFs into that array.
        boundSheetRecords = new ArrayList();
        orderedBSRs = null;
        subWorkbook = null;
        sheetIndex = -1;
        sstRecord = null;
        // 构建文件系统
        fs = new POIFSFileSystem(is);
        // 对读取的内容进行监听
        MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
        // 设置格式监听
        formatListener = new FormatTrackingHSSFListener(listener);
        // 准备解析工厂（采用的是观察者模式）
        HSSFEventFactory factory = new HSSFEventFactory();
        // 请求用户请求体
        HSSFRequest request = new HSSFRequest();
        // 设置是否输出公式的值
        if (outputFormulaValuesFlg) {
            // In value mode the format tracker sees every record and passes it, through the
            // missing-record wrapper, on to processRecord.
            request.addListenerForAllRecords(formatListener);
        } else {
            // 添加workbook的监听
            workbookBuildingListener = new EventWorkbookBuilder.SheetRecordCollectingListener(formatListener);
            // In formula-text mode records also go through a collector that builds the stub
            // workbook HSSFFormulaParser needs.
            request.addListenerForAllRecords(workbookBuildingListener);
        }
        // 处理workbook
        factory.processWorkbookEvents(request, fs);
        // The last sheet read has no following BOF to end it.
        if (isReadContentInit()) {
            // If the last sheet was skipped, readerContent is null and no dealEnd is sent for it.
            dataListener.dealEnd(readerContent);
        }
    }

    /**
     * Column count of the header, taken from ReadContent; row-end padding fills empty values up to
     * column longest - 1.
     */
    private int longest = -1;//每行遍历的列数

    /**
     * 单个Sheet之内，读取状态，包括是否需要被忽略,需要跳过若干行
     */
    private boolean ignorCurSheet = false;
    /**
     * True until the first record at or past the head row count; while set, records above the last
     * header row are dropped.
     */
    private boolean ignorCurRow = false;
    /**
     * While set, cells go to dt2ptMap instead of the data line, and the row end emits nothing.
     */
    private boolean headLine = false;//该行是最后的头行

    /**
     * Column most recently written in the current row, used to fill skipped and trailing columns
     * with empty values.
     */
    private int lastColNo;//上次列号

    /**
     * Holds one cell's value and type during decoding; replaced after each emitted cell, and for a
     * string formula kept from the FormulaRecord to the StringRecord that follows it.
     */
    private CellData cellData = new CellData();

    /**
     * Per-sheet row state starts with rows ignored and row and column at -1, so the header check
     * begins before row 0.
     */
    private void initStart() {
        ignorCurSheet = false;
        ignorCurRow = true;
        headLine = false;
        curRowNo = -1;
        curColNo = -1;
    }

    /**
     * 循环处理所有行列，直到当前Sheet的数据都被读取完毕
     *
     * @param record
     */
    @SuppressWarnings("unchecked")
    public void processRecord(Record record) {
        try {
            // Errors of these two kinds are only printed; the record is then still handled with
            // whatever state decoding left.
            analysisRecord(record);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // 如果不是需要被忽略的Sheet并且初始化了，才进行下面的
        if (ignorCurSheet || !isReadContentInit()) {
            // Records of skipped sheets, and anything before the first selected worksheet, stop
            // here after decoding.
            return;
        }
        // 判断行状态是否满足条件，比如说完全没有开始到正式数据行
        if (ignorCurRow && curRowNo < readerContent.getHeadRows()) {
            headLine = (curRowNo == readerContent.getHeadRows() - 1);//是否为头部行
            if (!headLine) {
                return;
            }
        } else {
            // Once cleared, ignorCurRow stays false until the next sheet's initStart, so later
            // rows are never checked against the head count again.
            ignorCurRow = false;
            headLine = false;
        }

        // Fills columns skipped within the row: lastColNo 1 and curColNo 4 give empty values at
        // columns 2 and 3.
        if (lastColNo + 1 < curColNo) {
            for (int i = lastColNo + 1; i < curColNo; i++) {
                readerContent.setEmpVal(i);
            }
        }
        // Non-cell records keep curColNo from before; -1 means no cell has been seen since the
        // sheet started.
        if (curColNo > -1) {
            lastColNo = curColNo;
        }
        // Only decoded cell records and missing-cell markers arrive here as data cells; structural
        // records and a formula still waiting for its string do not.
        if (isDataCell) {
            if (headLine) {
                readerContent.dt2ptMap(curColNo, cellData);
            } else {
                readerContent.setDataLine(curColNo, longest, cellData);
            }
            lastColNo = curColNo;
            // A fresh CellData for each cell stops a type, format or formula flag from leaking
            // into the next cell.
            cellData = new CellData();
        }
        if (record instanceof LastCellOfRowDummyRecord) {
            // Pads the end of the row: with longest 5 and lastColNo 2, n is 3 and columns 3 and 4
            // get empty values; row 0 is never padded.
            if (curRowNo > 0 && lastColNo < longest) {
                int n = longest - lastColNo;
                for (int i = 1; i < n; i++)
                    readerContent.setEmpVal(lastColNo + i);
            }
            if (!headLine) {
                // Skipped for the header row so it never becomes a data line; newLine then starts
                // the buffer for the next row.
                readerContent.addLine2Data(curRowNo);
                dataListener.dealLine(readerContent);
                readerContent.newLine();
            }
        }

    }

    /**
     * BoundSheetRecords in stream order, gathered from the workbook globals.
     */
    private ArrayList boundSheetRecords = new ArrayList();
    /**
     * Bound sheets sorted by BOF position, built at the first worksheet BOF.
     */
    private BoundSheetRecord[] orderedBSRs;
    private HSSFWorkbook subWorkbook;

    /**
     * Index into orderedBSRs of the current worksheet; it advances at every worksheet BOF, whether
     * or not that sheet is read.
     */
    private int sheetIndex = -1;

    private SSTRecord sstRecord;

    /**
     * Scratch holder for a text cell's value while it is trimmed.
     */
    private String strVal;

    /**
     * Position of a string-result formula until its StringRecord arrives; reset to -1 once that
     * string is used.
     */
    private int formulasRow;
    private int formulasCol;

    /**
     * Set by analysisRecord; tells processRecord whether cellData holds a cell to write.
     */
    private boolean isDataCell;

    /**
     * 分析Excel结构，命中符合的Sheet
     *
     * @param record
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void analysisRecord(Record record) throws InstantiationException, IllegalAccessException {

        // Assumed true first; each structural branch below clears it.
        isDataCell = true;
        if (record instanceof MissingCellDummyRecord) {//空单元格记录
            MissingCellDummyRecord mc = (MissingCellDummyRecord) record;
            curRowNo = mc.getRow();
            curColNo = mc.getColumn();
            // A missing cell gets the same blank value and NULL type as a BlankRecord, and the
            // early return skips the sid switch.
            cellData.setValue(ExConst.CELL_DATA_NULL_BLANK);
            cellData.setType(CellDataType.NULL);
            return;
        }
        // The end of a row carries its number, which an empty row has nowhere else.
        if (record instanceof LastCellOfRowDummyRecord) {
            curRowNo = ((LastCellOfRowDummyRecord) record).getRow();
        }
        // BOF用于标记开始读取sheet
        switch (record.getSid()) {
            case BoundSheetRecord.sid:
                // These come in the workbook globals before any worksheet BOF, so the list is
                // complete when it is first sorted.
                boundSheetRecords.add(record);
                isDataCell = false;
                break;
            case BOFRecord.sid:
                BOFRecord br = (BOFRecord) record;
                // Only worksheet BOFs start a sheet; other BOF types just fall through to the flag
                // reset.
                if (br.getType() == BOFRecord.TYPE_WORKSHEET) {
                    // 判断是否需要上一个SHEET的转换，先转换上一个sheet再进行新的sheet处理
                    if (isReadContentInit()) {
                        dataListener.dealEnd(readerContent);
                        xlsReaderLogger.info("<<<<<<<<<<<<结束读取Sheet：<<<<<<<<<<<<<<<<");
                    }

                    // 如果有需要，则建立子工作薄
                    if (workbookBuildingListener != null && subWorkbook == null) {
                        // Built once, at the first worksheet; it stays null in value mode because
                        // the collector is never created there.
                        subWorkbook = workbookBuildingListener.getStubHSSFWorkbook();
                    }

                    sheetIndex++;
                    if (orderedBSRs == null) {
                        // Sorting by BOF position lines the bound sheet entries up with the order
                        // worksheets are streamed, so sheetIndex picks the matching name.
                        orderedBSRs = BoundSheetRecord.orderByBofPosition(boundSheetRecords);
                    }
                    String sheetName = orderedBSRs[sheetIndex].getSheetname();
                    // sheet名字末尾的#序号去掉后再进行匹配
                    String meteName = sheetName.replaceAll("#\\d+$", "");
                    Object resultLine = sheetNameMap.get(meteName);
                    if (null == resultLine) {// 如果是不需要处理的sheet，那么退出
                        xlsReaderLogger.info(">>>>>>>>>>>>跳过读取Sheet：" + sheetName + ">>>>>>>>>>>>");
                        ignorCurSheet = true;
                        // 对reader置空
                        readerContent = null;
                        xlsReaderLogger.info("<<<<<<<<<<<<跳过读取Sheet：<<<<<<<<<<<<<<<<");
                        // Returns with isDataCell still true, but processRecord then drops the
                        // record because ignorCurSheet is set.
                        return;
                    } else {// 是要处理的sheet，初始化转换类和结构
                        ignorCurSheet = false;
                        // initProcess gets the stripped name, not the full sheet name.
                        initProcess(resultLine, meteName);
                        xlsReaderLogger.info(">>>>>>>>>>>>开始读取Sheet：" + sheetName + ">>>>>>>>>>>>");
                    }
                }
                isDataCell = false;
                break;

            case SSTRecord.sid:
                // Kept for the LabelSSTRecord lookups that follow in the stream.
                sstRecord = (SSTRecord) record;
                isDataCell = false;
                break;

            case BlankRecord.sid:
                BlankRecord brec = (BlankRecord) record;
                curRowNo = brec.getRow();
                curColNo = brec.getColumn();
                cellData.setValue(ExConst.CELL_DATA_NULL_BLANK);
                cellData.setType(CellDataType.NULL);
                break;


            case BoolErrRecord.sid://boolean or error
                BoolErrRecord berec = (BoolErrRecord) record;
                curRowNo = berec.getRow();
                curColNo = berec.getColumn();
                // An error cell is marked as an error, as a formula's error result is.
                cellData.setValue(berec.isBoolean() ? berec.getBooleanValue() : ExConst.CELL_DATA_ERR);
                cellData.setType(berec.isBoolean() ? CellDataType.BOOLEAN : CellDataType.ERROR);
                break;

            case FormulaRecord.sid://执行公式后的值

                FormulaRecord frec = (FormulaRecord) record;
                curRowNo = frec.getRow();
                curColNo = frec.getColumn();
                if (outputFormulaValuesFlg) {
                    // The cached result type chooses the value; no formula is evaluated here.
                    CellType cellType = CellType.forInt(frec.getCachedResultType());
                    switch (cellType) {
                        case STRING:
                            formulasRow = frec.getRow();
                            formulasCol = frec.getColumn();
                            cellData.setIsFormula(true);
                            // A string result arrives in the next StringRecord, so its position is
                            // saved and this record is not emitted.
                            isDataCell = false;
                            break;
                        case NUMERIC:
                            cellData.setValue(frec.getValue());
                            cellData.setType(CellDataType.NUMBER);

                            break;
                        case ERROR:
                            cellData.setValue(ExConst.CELL_DATA_ERR);
                            cellData.setType(CellDataType.ERROR);
                            break;
                        case BOOLEAN:
                            cellData.setValue(frec.getCachedBooleanValue());
                            cellData.setType(CellDataType.BOOLEAN);
                            break;
                        default:
                            cellData.setValue(ExConst.CELL_DATA_NULL_BLANK);
                            cellData.setType(CellDataType.NULL);
                            break;
                    }
                } else {
                    // The formula text needs the stub workbook, which is only built in this mode.
                    cellData.setValue(HSSFFormulaParser.toFormulaString(subWorkbook, frec.getParsedExpression()));
                    cellData.setType(CellDataType.STRING);
                }
                break;

            case StringRecord.sid://单元格为字符串时（先有鸡还是先有蛋？总之和FormulaRecord搭配出现）
                // A StringRecord counts only after a string-result formula; the saved position is
                // restored so the value lands in the formula's cell.
                if (cellData.isFormula()) {
                    StringRecord srec = (StringRecord) record;
                    cellData.setValue(srec.getString());
                    cellData.setType(CellDataType.STRING);
                    curRowNo = formulasRow;
                    curColNo = formulasCol;
                    formulasRow = -1;
                    formulasCol = -1;
                } else {
                    // Any other StringRecord is dropped.
                    isDataCell = false;
                }
                break;


            case LabelRecord.sid://正常文本
                LabelRecord lrec = (LabelRecord) record;
                curRowNo = lrec.getRow();
                curColNo = lrec.getColumn();
                strVal = lrec.getValue();
                // Trimmed text that ends up empty becomes CELL_DATA_STR_EMP, so empty and blank
                // labels share one marker.
                if (strVal != null) {
                    strVal = strVal.trim();
                }
                strVal = StringUtils.isEmpty(strVal) ? ExConst.CELL_DATA_STR_EMP : strVal;
                cellData.setType(CellDataType.STRING);
                cellData.setValue(strVal);
                break;

            case LabelSSTRecord.sid://文本直接为字符串时
                LabelSSTRecord lsr = (LabelSSTRecord) record;
                curRowNo = lsr.getRow();
                curColNo = lsr.getColumn();
                // Shared-string cells are typed DIRECT_STRING, unlike LabelRecord cells, which are
                // typed STRING.
                cellData.setType(CellDataType.DIRECT_STRING);
                if (sstRecord == null) {
                    // Without an SST seen yet, the cell falls back to the empty-string marker.
                    strVal = ExConst.CELL_DATA_STR_EMP;
                } else {
                    strVal = sstRecord.getString(lsr.getSSTIndex()).toString();
                    if (strVal != null) {
                        strVal = strVal.trim();
                    }
                    strVal = StringUtils.isEmpty(strVal) ? ExConst.CELL_DATA_STR_EMP : strVal;
                }
                cellData.setValue(strVal);
                break;
            case NumberRecord.sid://数字时
                NumberRecord numrec = (NumberRecord) record;
                curRowNo = numrec.getRow();
                curColNo = numrec.getColumn();
                // The raw double is stored together with the format index and string from the
                // tracking listener, so the cell's format travels with the number.
                cellData.setDataFormatInd(formatListener.getFormatIndex(numrec));
                cellData.setDataFormatString(formatListener.getFormatString(numrec));
                cellData.setValue(numrec.getValue());
                cellData.setType(CellDataType.NUMBER);
                break;
            default:
                // Every other record is structural and emits nothing.
                isDataCell = false;
                break;
        }

    }
}
