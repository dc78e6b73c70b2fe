/*
 * Streams the sheets of an xlsx workbook with SAX and hands each data row to a registered
 * listener. A caller first sets the sheet-name map and the listener, then calls a process
 * overload, which opens the package and walks every sheet whose name, less any trailing "#digits",
 * is a key of the map. The parser calls back into this handler: startElement tracks rows, cells
 * and styles, characters fills a shared CellData, and endElement resolves shared strings and hands
 * finished cells to the read content. At each row end the row is padded and passed to the
 * listener, and at the worksheet end the listener is told the sheet is done. Rows below the header
 * count are header rows; only the last one is mapped, and earlier ones are skipped.
 */
package excel.read.xlsx;

import excel.consts.excel.ExConst;
import excel.consts.excel.ExXmlConst;
import excel.consts.type.CellDataType;
import excel.exception.BadProcessStateException;
import excel.read.Reader;
import excel.read.content.ReadContentImpl;
import excel.read.listener.DataLineListener;
import excel.resolve.mete.CellData;
import excel.util.BooleanUtils;
import excel.util.ExCommonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 以 SAX 方式读取 xlsx 文档
 *
 */
public class XlsxReader extends DefaultHandler implements Reader {

private final static Logger  xlsxReaderLogger = LoggerFactory.getLogger(XlsxReader.class);

/**
 * 数据集合
 */
private Map<String, Object>  sheetNameMap     = null;
/**
 * 数据监听器
 */
private DataLineListener     dataListener     = null;

/**
 * 设置数据集合
 * 
 * @param sheetNameMap
 */
@Override
public void setSheetNameMap(Map<String, Object> sheetNameMap) {
    this.sheetNameMap = sheetNameMap;
}

/**
 * 设置数据监听器
 * 
 * @param dataListener
 */
@Override
public void setDataLineListener(DataLineListener dataListener) {
    this.dataListener = dataListener;
}

/**
 * 检测 数据监听 器 与 数据集合是否设置
 */
private void canProcess() {
    // Both the map and the listener are used on every sheet, so a call without either stops here
    // with an unchecked exception before any file is opened.
    if (dataListener == null || sheetNameMap == null) {
        xlsxReaderLogger
                .error("必须在调用 process 前：setSheetNameMap() 、setDataLineListener");
        throw new BadProcessStateException(
                "必须在调用 process 前：setSheetNameMap() 、setDataLineListener");
    }
}

/**
 * Header layout and the row being built for the current sheet; kept when the next read sheet
 * strips to the same name, so such sheets share one header and column count.
 */
ReadContentImpl readerContent = null;
/**
 * 获取 read only 的 SharedStringsTable
 */
private ReadOnlySharedStringsTable rsst;
/**
 * 单元格样式
 */
private StylesTable stylesTable;

/**
 * 初始化 读取信息
 * 
 * @param resultLine
 * @param sheetName
 */
private void initProcess(Object resultLine, String sheetName) {
    initStart();
    cellData = new CellData();
    // E.g. "Orders#1" then "Orders#2" both strip to "Orders", so the second sheet keeps the
    // existing content and only the cell state is reset.
    if (readerContent != null && readerContent.getSheetName().equals(sheetName)) {
        longest = readerContent.getHeadCols();
        return;
    }
    readerContent = new ReadContentImpl();
    readerContent.init(resultLine, sheetName);
    longest = readerContent.getHeadCols();
}

/**
 * When false, a formula cell keeps its formula text instead of the cached result; characters
 * applies this.
 */
private boolean outputFormulaValuesFlg = ExConst.OUT_FORMULA_ELEMENT_VALUES;
/**
 * Column count each data row is padded to: the header's count, or derived from the sheet's
 * dimension when the header gives -1.
 */
private int     longest;

@Override
public void process(String fileName) throws Exception {
    canProcess();
    // Each overload opens the package from its own source; the finally block releases it even when
    // a sheet fails to parse.
    OPCPackage pkg = OPCPackage.open(fileName);
    try {
        processAllSheet(pkg);
    } finally {
        // Read only: closed without saving, which frees the file.
        pkg.revert();
    }
}

@Override
public void process(File file) throws IOException, OpenXML4JException, ParserConfigurationException, SAXException, IllegalAccessException, InstantiationException {
    canProcess();
    OPCPackage pkg = OPCPackage.open(file);
    try {
        processAllSheet(pkg);
    } finally {
        pkg.revert();
    }
}

@Override
public void process(InputStream is) throws IOException, OpenXML4JException, ParserConfigurationException, SAXException, IllegalAccessException, InstantiationException {
    canProcess();
    OPCPackage pkg = OPCPackage.open(is);
    try {
        processAllSheet(pkg);
    } finally {
        pkg.revert();
    }
}

/**
 *  解析所有 sheet
 * 
 * @param pkg
 * @throws SAXException
 * @throws IOException
 * @throws OpenXML4JException
 * @throws ParserConfigurationException
 * @throws IllegalAccessException
 * @throws InstantiationException
 */
public void processAllSheet(OPCPackage pkg) throws OpenXML4JException, IOException, SAXException, ParserConfigurationException, InstantiationException, IllegalAccessException {
    XSSFReader xssfReader = new XSSFReader(pkg);
    // A new workbook starts with no content from the last one.
    readerContent = null;
    stylesTable = xssfReader.getStylesTable();
    // Loaded once per workbook; string cells carry only an index into this table, resolved in
    // endElement.
    rsst = new ReadOnlySharedStringsTable(pkg);
    SAXParserFactory saxFactory = SAXParserFactory.newInstance();
    // DOCTYPE declarations and external entities are refused, so sheet XML cannot pull in outside
    // content.
    saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser saxParser = saxFactory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    // One parser and this handler serve every sheet, so all per-sheet state lives in fields reset
    // by initProcess.
    xmlReader.setContentHandler(this);
    XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator)xssfReader.getSheetsData();
    String sheetName = null;
    String meteName = null;
    while (sheets.hasNext()) {
        // initStart overwrites this with -1 when the sheet is read; a skipped sheet never uses it.
        curRowNo = 0; 
        InputStream sheet = sheets.next();
        sheetName = sheets.getSheetName();
        // 去掉 sheet 名末尾的 "#数字" 后缀
        meteName = sheetName.replaceAll("#\\d+$", "");
        // Only sheets whose stripped name is a map key are read, e.g. "Orders#3" looks up
        // "Orders"; the mapped object seeds the read content.
        Object resultLine = sheetNameMap.get(meteName);
        if (resultLine == null) {
            xlsxReaderLogger.info(">>>>>>>>>>>>跳过读取Sheet："+sheetName+">>>>>>>>>>>>");
            xlsxReaderLogger.info("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            continue;
        }  
        initProcess(resultLine, meteName);
        xlsxReaderLogger.info(">>>>>>>>>>>>开始读取Sheet："+sheetName+">>>>>>>>>>>>");
        InputSource sheetSource = new InputSource(sheet);
        try {
            xmlReader.parse(sheetSource);
        } finally {
            // Each sheet stream is closed after its parse, even on failure, before the next sheet
            // is opened.
            sheet.close();
        }
    }
}

/**
 * True in every header row; while headLine is false it makes the row's cells and text be ignored.
 */
private boolean   ignorOther      = false;
/**
 * True only in the last header row, whose cells become the header mapping instead of data.
 */
private boolean   headLine        = false;
private CellData  cellData        = null;
/**
 * Zero-based row index; initStart sets -1 so the first row tag makes it 0.
 */
private int       curRowNo;
private int       curColNo;
private String    currentTag;
private short     dataFormat;
private String    dataFormatString;
/**
 * Set when formula text was stored, so the next text chunk, the cached result in the value tag, is
 * dropped once.
 */
private boolean   setFormulaValuesFlg;
/**
 * Column of the last finished cell in the row, -1 before the first cell, used to find skipped
 * columns.
 */
private int       preVolCol;

/**
 * 初始化开始读取
 */
private void initStart(){
    currentTag = null;
    preVolCol = -1;
    ignorOther = false;
    headLine = false;
    curColNo = -1;
    curRowNo = -1;
    dataFormat = -1;
    dataFormatString = null;
}

@Override
public void startElement(String uri, String localName, String name,
        Attributes attributes) throws SAXException {
    currentTag = name;
    switch (name) {
        case ExXmlConst.ROW_TAG :
            curRowNo ++;
            // With 2 header rows, row 0 is skipped entirely, row 1 is the header line, and rows
            // from 2 on are data; with 0 header rows every row is data.
            boolean isHeadRow = curRowNo < readerContent.getHeadRows();
            ignorOther = isHeadRow;
            headLine = isHeadRow;
            if (isHeadRow) {
                headLine = curRowNo == readerContent.getHeadRows() - 1;
                if (!headLine) {
                    break;
                }
            }
            break;
        case ExXmlConst.CELL_TAG :
            // The cell reference gives the column, e.g. "C5" gives 2, so columns absent from the
            // XML can be detected.
            curColNo = ExCommonUtil.rowId2Int(attributes.getValue(ExXmlConst.CELL_ATTR_TAG_R));
            // 在 'r' 个属性见不到 空列时，直接填充null (表头行除外)
            if (!ignorOther && preVolCol + 1 < curColNo) {
                // E.g. after column A (0), a cell at D (3) fills columns 1 and 2 with empty values
                // before D is read.
                for (int i = preVolCol + 1; i < curColNo; i++) {
                    readerContent.setEmpVal(i);
                }
            }
            // The t attribute decides how characters and endElement treat the cell's text.
            cellData.setType(CellDataType.getCellType(attributes.getValue(ExXmlConst.CELL_TAG_VALUE_T)));
            // 单元格样式
            String styleIndex = attributes.getValue(ExXmlConst.CELL_TAG_VALUE_S);
            if (styleIndex != null) {
                // s is an index into the workbook's cell styles; a format without its own string
                // falls back to the built-in format list for its number.
                XSSFCellStyle xssfCellStyle = stylesTable.getStyleAt(Integer.parseInt(styleIndex));
                dataFormat = xssfCellStyle.getDataFormat();
                dataFormatString = xssfCellStyle.getDataFormatString();
                if (dataFormatString == null) {
                    dataFormatString = BuiltinFormats.getBuiltinFormat(dataFormat);
                }
                cellData.setDataFormatInd(dataFormat);
                cellData.setDataFormatString(dataFormatString);
            }
            break;
        case ExXmlConst.CELL_FORMULA_TAG :
            cellData.setIsFormula(true);
            break;
        case ExXmlConst.DIMENSION :
            // -1 means the header gave no column count, so the count up to the last column of the
            // dimension ref is used, e.g. 4 for the "D20" part of "A1:D20". A ref without ':' is
            // used whole, because indexOf returns -1.
            if (longest == -1) {
                String dimension = attributes.getValue(ExXmlConst.DIMENSION_REF);
                longest = ExCommonUtil.rowId2Int(dimension.substring(dimension.indexOf(":") + 1)) + 1;
            }
            break;
        default :
            break;
    }
}

@Override
public void endElement(String uri, String localName, String name)
        throws SAXException {
    // In header rows other than the last, every end tag but "worksheet" is ignored, including "row",
    // so those rows never reach the listener.
    if (ignorOther && !headLine && !ExXmlConst.SHEET_TAG.equals(name)) {
        return;
    }
    switch (name) {
        case ExXmlConst.CELL_VALUE_TAG:
            if (cellData.getType() == CellDataType.STRING) {
                // For shared-string cells the text read so far is the table index, e.g. "7",
                // replaced by the trimmed item 7.
                int index = Integer.valueOf(cellData.getValue().toString());
                String stringValue = rsst.getItemAt(index).getString();
                if (stringValue != null) {
                    stringValue = stringValue.trim();
                }
                cellData.setValue(stringValue);
            } else if (cellData.getType() == CellDataType.DIRECT_STRING) {
                // Text held directly in the cell is already the value and only needs the common
                // STRING type.
                cellData.setType(CellDataType.STRING);
            }
            break;
        case ExXmlConst.CELL_TAG_INLINE_STR:
            // An inline string's text, gathered by characters, is trimmed like a shared string.
            XSSFRichTextString richTextString = new XSSFRichTextString(cellData.getValue().toString());
            String stringValue = richTextString.toString();
            if (stringValue != null) {
                stringValue = stringValue.trim();
            }
            cellData.setValue(stringValue);
            break;
        case ExXmlConst.CELL_TAG:
            if (headLine) {
                // 表头转换 为map 键值对
                readerContent.dt2ptMap(curColNo, cellData);
            } else {
                // 设置行内的元素，元素标签为 c
                readerContent.setDataLine(curColNo, longest, cellData);
            }
            // A fresh CellData per cell keeps type, format and formula flag from leaking into the
            // next cell.
            cellData = new CellData();
            preVolCol = curColNo;
            break;
        case ExXmlConst.ROW_TAG:
            // A header row is not padded; a data row is, the first row of a list sheet too.
            if (!headLine) {
                // Pads after the last cell up to column longest - 1, e.g. longest 5 and last
                // column 2 gives empty columns 3 and 4.
                if (preVolCol < longest) {
                    int missingCols = longest - preVolCol;
                    for (int i = 1; i < missingCols; ++i) {
                        readerContent.setEmpVal(preVolCol + i);
                    }
                }
            }
            if (!headLine) {
                // The listener sees the completed row, then newLine clears it for the next row.
                readerContent.addLine2Data(curRowNo);
                // 调用注册的 数据处理 监听器对数据行进行处理
                dataListener.dealLine(readerContent);
                // 新行
                readerContent.newLine();
                curColNo = 0;
            }
            // The next row, the first data row after the header too, starts before column 0.
            preVolCol = -1;
            break;
        case ExXmlConst.SHEET_TAG:
            // 此标签为最后一个标签，sheet 读取完毕
            dataListener.dealEnd(readerContent);
            xlsxReaderLogger.info("<<<<<<<<<<<<结束读取Sheet：<<<<<<<<<<<<<<<<");
            break;
        default :
            break;
    }
}

@Override
public void characters(char[] ch, int start, int length) throws SAXException {
    // Text is dropped before any element, in skipped header rows, and while no cell type is set.
    if (currentTag == null || ignorOther && !headLine || cellData.getType() == null ) {
        return;
    }
    String value = new String(ch, start, length);
    // Formula text becomes the value only when cached results are not wanted; otherwise it is
    // ignored and the cached result in the value tag is read as usual.
    if (ExXmlConst.CELL_FORMULA_TAG.equals(currentTag)) {
        if (!outputFormulaValuesFlg) {
            setFormulaValuesFlg = true;
            cellData.setValue(value);
        }
        return;
    }
    if (setFormulaValuesFlg) {
        setFormulaValuesFlg = false;
        return;
    }
    switch (cellData.getType()) {
        case DIRECT_STRING:
        case STRING:
        case ERROR:
            // Text is appended, so text split across several characters() calls is joined.
            if (cellData.getValue() == null) {
                cellData.setValue(value);
            } else {
                cellData.setValue(cellData.getValue() + value);
            }
        break;
        case BOOLEAN:
            cellData.setValue(BooleanUtils.valueOf(value));
            break;
        case NUMBER:
            cellData.setValue(Double.valueOf(value));
        break;
        // An EMPTY cell that still receives text is read as a number.
        case EMPTY:
            cellData.setType(CellDataType.NUMBER);
            cellData.setValue(Double.valueOf(value));
            break;
        default:
            throw new IllegalStateException("Cannot set values now");
    }
}

}
