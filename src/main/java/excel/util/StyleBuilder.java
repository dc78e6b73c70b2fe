/*
 * Builds a header template style and a content template style once, in a private workbook, and
 * copies them into styles of the caller's workbook. It also sets column widths, adds merged
 * regions and resolves data-format indexes. The private workbook's kind comes from
 * ExConst.EXPORT_WORKBOOK_TYPE, the same setting XlsxWriter.createWb switches on, so
 * cloneStyleFrom always copies between workbooks of one kind. The templates are never changed
 * after class loading, and every caller gets a copy.
 */
package excel.util;

import excel.consts.excel.ExConst;
import excel.resolve.mete.RegionInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 单元格样式工具
 */
public class StyleBuilder {
    private static Workbook book = null;
    private static CellStyle headDefStyle;
    private static CellStyle contentDefStyle;
    static {
        switch (ExConst.EXPORT_WORKBOOK_TYPE) {
            case HSSF:
                book = new HSSFWorkbook();
                break;
            case XSSF:
                book = new XSSFWorkbook();
                break;
            case SXSSF:
                book = new SXSSFWorkbook();
                break;
        }
        // The header template gets a green solid fill, thin borders, centred unwrapped text and
        // its own 12pt bold font.
        headDefStyle = book.createCellStyle();
        headDefStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
        headDefStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headDefStyle.setBorderBottom(BorderStyle.THIN);
        headDefStyle.setBorderLeft(BorderStyle.THIN);
        headDefStyle.setBorderRight(BorderStyle.THIN);
        headDefStyle.setBorderTop(BorderStyle.THIN);

        headDefStyle.setAlignment(HorizontalAlignment.CENTER);
        headDefStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headDefStyle.setWrapText(false);
        Font headFont = book.createFont();
        headFont.setFontHeightInPoints((short) 12);
        headFont.setBold(true);
        headDefStyle.setFont(headFont);
        // The content template keeps the default fill and alignment. WriteContentImpl adds data
        // formats per column on clones of it.
        contentDefStyle = book.createCellStyle();
        contentDefStyle.setBorderBottom(BorderStyle.THIN);
        contentDefStyle.setBorderLeft(BorderStyle.THIN);
        contentDefStyle.setBorderRight(BorderStyle.THIN);
        contentDefStyle.setBorderTop(BorderStyle.THIN);
        Font contentFont = book.createFont();
        contentFont.setFontHeightInPoints((short) 12);
        contentFont.setBold(true);
        contentDefStyle.setFont(contentFont);

    }

    /**
     * 生成表头样式
     *
     * @param style 待转换的样式
     */
    public static void buildHeadStyle(CellStyle style) {
        // style must come from a workbook of the same kind as the template, because POI's
        // cloneStyleFrom only copies between workbooks of one kind. The target's earlier settings
        // are overwritten.
        style.cloneStyleFrom(headDefStyle);
    }

    /**
     * 生成内容样式
     *
     * @param style 待转换的样式
     */
    public static void buildContentStyle(CellStyle style) {
        // Same as buildHeadStyle, using the content template.
        style.cloneStyleFrom(contentDefStyle);
    }

    /**
     * 构建列宽
     *
     * @param widths 列宽数据
     */
    public static void buildColWidth(Sheet sheet, int[] widths) {
        if (widths == null) {
            return;
        }
        for(int i = 0, n = widths.length; i < n; ++i) {
            // Widths are given in characters and POI counts in 1/256 of a character, so the shift
            // multiplies by 256: 20 becomes 5120. Zero or negative entries keep the sheet's
            // default width. POI rejects widths over 255 characters.
            if (widths[i] > 0) {
                sheet.setColumnWidth(i, widths[i] << 8 );
            }
        }
    }

    /**
     * 生成合并区域
     *
     * @param regionInfo 区域信息
     */
    public static void buildRegion(Sheet sheet, RegionInfo regionInfo) {
        // RegionInfo's first row, last row, first column and last column follow CellRangeAddress's
        // constructor order, and all bounds are inclusive.
        CellRangeAddress region = new CellRangeAddress(regionInfo.getFr(), regionInfo.getLr(), regionInfo.getFc(), regionInfo.getLc());
        sheet.addMergedRegion(region);
    }

    public static short getDateFormat(Workbook workbook,String partten) {
        // A null or empty pattern falls back to the default. getFormat returns the index of a
        // matching format or registers a new one, so repeated calls with one pattern give the same
        // index.
        if (StringUtils.isEmpty(partten)) {
            partten = ExConst.DEF_DATE_FORMAT;
        }
        return workbook.getCreationHelper().createDataFormat().getFormat(partten);
    }

    public static short getNumberFormat(Workbook workbook,String partten) {
        // Same lookup as getDateFormat, but the fallback is the default number pattern.
        if (StringUtils.isEmpty(partten)) {
            partten = ExConst.DEF_NUM_FORMAT;
        }
        return workbook.getCreationHelper().createDataFormat().getFormat(partten);
    }
    public static CellStyle cloneStyle(Workbook workbook,CellStyle srcStyle) {
        // The new style is created in the target workbook, so a column can get its own data format
        // without changing the shared srcStyle.
        CellStyle cellStyle = workbook.createCellStyle();
        cellStyle.cloneStyleFrom(srcStyle);
        return cellStyle;
    }
}
