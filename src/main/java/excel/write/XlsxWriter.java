/*
 * Writes data into a workbook as pages of sheets. initContent builds a WriteContentImpl from the
 * row definition and must run before write or writeTemp. createWb makes an empty workbook of the
 * configured kind. write pulls batches from a listener and lays out each item as a row. Each sheet
 * gets its header, column widths and merged regions before any data rows, and rows beyond the page
 * size start a new sheet.
 */
package excel.write;

import excel.consts.excel.ExConst;
import excel.resolve.mete.RegionInfo;
import excel.util.StyleBuilder;
import excel.write.content.WriteContentImpl;
import excel.write.listener.WriteListener;

import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *写实现类
 */
public class XlsxWriter {
    /**
     * Stays -1 until initContent reads it from the content.
     */
    private int pageSize = -1;
    private WriteContentImpl writeContent;

    // 初始化生成内容
    public void initContent(Object property) {
        writeContent = new WriteContentImpl();
        writeContent.init(property);
        // The page size is fixed here for the whole export.
        pageSize = writeContent.getPageSize();
    }

    /**
     * 创建生成的excel 文档
     *
     * @return 生成的wb
     */
    public Workbook createWb() {
        switch (ExConst.EXPORT_WORKBOOK_TYPE) {
            case HSSF:
                return new HSSFWorkbook();
            case XSSF:
                return new XSSFWorkbook();
            case SXSSF:
                // The SXSSF workbook keeps ExConst.EXPORT_WORKBOOK_IN_MEM rows in memory and
                // flushes older rows to a temporary file.
                return new SXSSFWorkbook(ExConst.EXPORT_WORKBOOK_IN_MEM);
            default:
                return new XSSFWorkbook();
        }
    }

    /**
     * 创建sheet
     *
     * @param wb wb
     * @return sheet
     */
    private Sheet createSheet(Workbook wb) {
        // getCurSheetName advances a counter on each call, so successive sheets are named
        // sheetName, sheetName#1, sheetName#2 and so on.
        Sheet sheet = wb.createSheet(writeContent.getCurSheetName());
        // 构建表头样式
        CellStyle cellStyle = wb.createCellStyle();
        // One style per sheet, filled from the header template, is shared by all of that sheet's
        // header cells.
        StyleBuilder.buildHeadStyle(cellStyle);
        // 表头数据填充
        String[][] headVals = writeContent.getHeadVals();
        // 头数据不为空
        if (headVals != null) {
            for (int r = 0; r < writeContent.getHeadRows(); r++) {
                // 创建行
                Row row = sheet.createRow(r);
                row.setHeightInPoints(writeContent.getHeadRowHeight());
                for (int c = 0; c < writeContent.getHeadCols(); c++) {
                    // 创建cell
                    Cell cell = row.createCell(c);
                    cell.setCellStyle(cellStyle);
                    // headVals is indexed column first, then row: headVals[c][r] is header row r
                    // of column c. A null column array leaves its header cells styled but empty.
                    if (headVals[c] != null) {
                        // 赋值
                        cell.setCellValue(headVals[c][r]);
                    }
                }
            }
        }

        //构建列宽
        StyleBuilder.buildColWidth(sheet, writeContent.getColWidths());

        // 构建合并
        List<RegionInfo> regionList = writeContent.getRegionInfos();
        // A null list, as returned for list rows, adds no merges.
        if (regionList != null) {
            for (RegionInfo regionInfo : regionList) {
                StyleBuilder.buildRegion(sheet, regionInfo);
            }
        }
        return sheet;
    }

    /**
     * 写入数据
     *
     * @param workbook      工作簿
     * @param writeListener 写监听器
     */
    public void write(Workbook workbook, WriteListener writeListener) {
        // 确定内容样式
        CellStyle cellStyle = workbook.createCellStyle();
        StyleBuilder.buildContentStyle(cellStyle);
        // dataSize counts rows across all batches and sheets, and it selects both the sheet and
        // the row within it.
        int dataSize = 0;// 数据
        Sheet sheet = null;
        // Batches are fetched until the listener returns null or an empty list. The listener
        // receives writeContent, so it can read getWritedSize.
        try {
            // 获取写出数据 分批次 写出
            for (List list = writeListener.getWriteData(writeContent); list != null && list.size() > 0; list = writeListener.getWriteData(writeContent)) {
                int n = list.size();
                // With pageSize 1000, item 0 opens the first sheet and items 0-999 fill rows 0-999
                // below the header. Item 1000 opens sheet #1 at row 0. data2Row adds the header
                // row count to each row index.
                for (int j = 0; j < n; j++) {
                    // 生成文件
                    if (dataSize % pageSize == 0) {
                        sheet = createSheet(workbook);
                    }
                    // 数据填充
                    writeContent.data2Row(sheet, cellStyle, dataSize % pageSize, list.get(j));
                    dataSize++;
                }
                // Progress is recorded once per batch, after all of its rows are written.
                writeContent.setWritedSize(dataSize);
            }
        } catch (IllegalAccessException e) {
            // A row that can't be read stops the export instead of leaving it cut short unseen.
            throw new RuntimeException(e);
        }

    }

    /**
     * 构建模板
     *
     * @param workbook workbook
     */
    public void writeTemp(Workbook workbook) {
        // Builds only the header sheet, with no data rows, which gives an empty template.
        createSheet(workbook);
    }
}
