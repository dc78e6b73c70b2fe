/*
 * Builds and caches a per-class description of how an annotated entity class maps onto an Excel
 * sheet. getPro decides from ProCacheable whether to reuse a cached result, and resolve reads
 * SheetProperty for sheet-wide settings. resolve then walks each CellProperty field, placing its
 * header titles, field, width, formats and converter into parallel arrays indexed by column. For
 * multi-row headers, genRegionRowByRow and isInRegions derive the merged header rectangles. Bad
 * annotation setups raise BadSheetPropertyException or BadCellPropertyException.
 */
package excel.resolve.resolver;

import excel.annotation.common.CellProperty;
import excel.annotation.common.ProCacheable;
import excel.annotation.common.SheetProperty;
import excel.annotation.ext.CusConverter;
import excel.annotation.format.DateFormat;
import excel.annotation.format.NumberFormat;
import excel.annotation.format.StringFormat;
import excel.consts.excel.ExConst;
import excel.consts.type.FieldClsType;
import excel.exception.BadCellPropertyException;
import excel.exception.BadSheetPropertyException;
import excel.read.convert.Converter;
import excel.resolve.mete.RegionInfo;
import excel.resolve.property.AnnotationProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationProResolver {

    private static final Logger resolverLogger = LoggerFactory.getLogger(AnnotationProResolver.class);

    /**
     * Keyed by entity class and written only by resolve when caching is requested. It is a plain
     * HashMap that is read and written only inside the synchronized static methods, so access is
     * serialized on the class lock.
     */
    private static final Map<Class,AnnotationProperty> PRO_CACHE = new HashMap<Class,AnnotationProperty>();

    /**
     * Tags that tell checkFormatUse which format annotation it is validating; only the string tag
     * is compared there.
     */
    private static final String FORMAT_TYPE_STRING = "S";
    private static final String FORMAT_TYPE_DATE = "D";
    private static final String FORMAT_TYPE_NUMBER = "N";

    /**
     * 获取注解属性
     * @param entityClass 映射模型实体
     * @return
     */
    public static synchronized AnnotationProperty getPro(Class entityClass){
        /***********************
         * 判断缓存注释
         **************************/
        ProCacheable eCacheProperty = (ProCacheable)entityClass.getAnnotation(ProCacheable.class);
        // A class without ProCacheable is cached by default. Only an explicit false value skips
        // the cache and resolves again on every call.
        if(eCacheProperty == null || eCacheProperty.value() == true){
            AnnotationProperty annotationProperty;
            //需要则缓存
            if((annotationProperty = PRO_CACHE.get(entityClass)) != null){
                return annotationProperty;
            }
            // On a miss, resolve stores its result before returning, so the next call for this
            // class returns from the lookup above.
            return resolve(entityClass,true);
        }else{
            //不需要缓存
            return resolve(entityClass,false);
        }
    }

	/**
	 * 解析注解
	 * 
	 * @param entityClass
	 *            映射模型实体
	 * @param cache
	 *            解析结果 是否 缓存
	 * @return
	 */
	private static synchronized AnnotationProperty resolve(Class entityClass, boolean cache) {
		AnnotationProperty sheetPros = new AnnotationProperty();
		sheetPros.setMapClass(entityClass);
		/*********************** 解析表注释 **************************/
		SheetProperty mapSheet = (SheetProperty) entityClass.getAnnotation(SheetProperty.class);
		String sheetName;
		if (mapSheet == null) {
			resolverLogger.error("缺失 SheetProperty注解！" + entityClass.getName());
			throw new BadSheetPropertyException("缺失 SheetProperty 注解！" + entityClass.getName()); //必须有否则解析不了
		} else {
            // The sheet name is captured inside the condition; a null or empty name is rejected.
            if (StringUtils.isEmpty(sheetName = mapSheet.sheetName())) {
                resolverLogger.error("SheetProperty注解配置错误:sheet名不能为空！" + entityClass.getName());
                throw new BadSheetPropertyException("SheetProperty注解配置错误:sheet名不能为空！" + entityClass.getName()); //必须有
            }
		}
        int pageSize;
		// A page size at or below ExConst.MIN_PAGE_SIZE is replaced by ExConst.EXPORT_PAGE_SIZE.
		if((pageSize = mapSheet.pageSize()) <=ExConst.MIN_PAGE_SIZE) {
			pageSize = ExConst.EXPORT_PAGE_SIZE;
		}
        short headRowHeight;
		// -1 marks an unset height here and for the content row below; both fall back to
		// ExConst.DEF_ROW_HEIGHT.
		if((headRowHeight = mapSheet.headRowHeight())==-1) {
			headRowHeight = ExConst.DEF_ROW_HEIGHT;
		}
        short contentRowHeight;
		if((contentRowHeight = mapSheet.contentRowHeight())==-1) {
			contentRowHeight = ExConst.DEF_ROW_HEIGHT;
		}
        // Default width for every column without its own width, including gap columns that no
        // field fills.
        int defWidth = mapSheet.columnWidth();
		sheetPros.setSheetName(sheetName);
        sheetPros.setPageSize(pageSize);
        sheetPros.setHeadRowHeight(headRowHeight);
        sheetPros.setContentRowHeight(contentRowHeight);

		Field[] businessFields = entityClass.getDeclaredFields();// 解析字段注释
		if (businessFields != null) {
			int headRowCount = 0;
			int headColCount = 0;
			// These arrays start with length 1 and grow to the highest CellProperty index plus
			// one, with slot i describing column i. colWidthes is seeded with defWidth for slot 0.
			String[][] headValues = new String[1][];
			String[] titleNames = new String[1];
			Map<String,Integer> title2Index = new HashMap<String,Integer>(0);
			int[] colWidthes = new int[] { defWidth };
			FieldClsType[] fieldClsTypes = new FieldClsType[1];
			Object[][] formats = new Object[1][];
			Field[] fields = new Field[1];
			Converter[] converters = new Converter[1];
			// Only fields declared on this class are scanned, not inherited ones; fields without
			// CellProperty are ignored.
			for (Field field : businessFields) {
				CellProperty eCellProperty = field.getAnnotation(CellProperty.class);
				if (eCellProperty != null) {
					/***************************
					 * Excel单元格配置信息提取、校验
					 ******************************/
					if (headRowCount == 0) {
						// The first annotated field fixes the number of header rows, and every
						// later field must give the same number of titles.
						headRowCount = eCellProperty.value().length;// 表头行数
					} else {
						if (headRowCount != eCellProperty.value().length) {
							resolverLogger.error(
									"Excel表头配置错误(多行标题信息错误——每列标题数量不一致):" + entityClass.getName() + "." + field.getName());
							throw new BadCellPropertyException(
									"Excel表头配置错误(多行标题信息错误——每列标题数量不一致):" + entityClass.getName() + "." + field.getName());
						}
					}
					// The title on the last header row is the key in title2Index. It maps to the
					// annotation's column index, and a repeated title throws even if the columns
					// differ.
					String titleName = eCellProperty.value()[headRowCount - 1];
					if (title2Index.get(titleName) == null) {
						/*********************** 收集标题信息 **************************/
						title2Index.put(titleName, eCellProperty.index());
					} else {
						resolverLogger.error("Excel表头配置错误(表头重复):" + entityClass.getName() + "." + field.getName());
						throw new BadCellPropertyException(
								"Excel表头配置错误(表头重复):" + entityClass.getName() + "." + field.getName());
					}

					boolean isFormatAnnoted = false;
					/*********************** 扩展 **************************/
					int currentHeadCols = eCellProperty.index();
					// Example: indices 0 then 3 grow the arrays from length 1 to 4. Slots 1 and 2
					// stay null in headValues, titleNames, fields and the other object arrays, and
					// get defWidth as their width.
					if (headColCount < currentHeadCols + 1) {
						int i = headColCount;
						headColCount = currentHeadCols + 1;// 表头列数
						headValues = Arrays.copyOf(headValues, headColCount);
						titleNames = Arrays.copyOf(titleNames, headColCount);
						fieldClsTypes = Arrays.copyOf(fieldClsTypes, headColCount);
						fields = Arrays.copyOf(fields, headColCount);
						colWidthes = Arrays.copyOf(colWidthes, headColCount);
						// Filling starts at the old length, so widths already set for earlier
						// columns are kept.
						for (; i < headColCount; i++) {
							colWidthes[i] = defWidth;
						}
						formats = Arrays.copyOf(formats, headColCount);
						converters = Arrays.copyOf(converters, headColCount);
					}
					headValues[currentHeadCols] = eCellProperty.value();
					titleNames[currentHeadCols] = eCellProperty.value()[headRowCount - 1];
					/*********************** 收集字段信息 **************************/
					FieldClsType fieldClsType = FieldClsType.getFieldType(field.getType());
					fieldClsTypes[currentHeadCols] = fieldClsType;
					// Access is enabled here so that users of the stored Field can read or write
					// private members.
					field.setAccessible(true);
					fields[currentHeadCols] = field;
					/*********************** 收集表格宽度信息 **************************/
					int columnWidth = eCellProperty.columnWidth();
					// -1 keeps the sheet default width for this column.
					if (columnWidth != -1) {
						colWidthes[currentHeadCols] = columnWidth;
					}
					/*********************** 日期格式 **************************/
					Object[] formatIn = new Object[4];
					// 日期、数值转String、细粒度的格式化
					formatIn[0] = Formatter.getDefFormatter(fieldClsType);

					DateFormat eDateFormat = field.getAnnotation(DateFormat.class);
					if (eDateFormat != null) {
						// The flag is set only after a date format, so the number check below sees
						// true, and throws, only when the field also has DateFormat.
						checkFormatUse(entityClass, field, isFormatAnnoted, fieldClsType, FORMAT_TYPE_DATE);
						isFormatAnnoted = true;
						formatIn[0] = Formatter.getDateFormat(eDateFormat.value());
						formatIn[2] = eDateFormat.use1904windowing();
						formatIn[3] = eDateFormat.value();
					}
					/*********************** 数值格式 **************************/
					NumberFormat eNumberFormat = field.getAnnotation(NumberFormat.class);
					if (eNumberFormat != null) {
						// NumberFormat leaves the flag untouched, and the string check ignores it,
						// so StringFormat can combine with either date or number formats.
						checkFormatUse(entityClass, field, isFormatAnnoted, fieldClsType, FORMAT_TYPE_NUMBER);
						formatIn[0] = Formatter.getNumberFormat(eNumberFormat.value());
						formatIn[3] = eNumberFormat.value();
					}
					/*********************** 字符串格式 **************************/
					StringFormat eStringFormat = field.getAnnotation(StringFormat.class);
					if (eStringFormat != null) {
						checkFormatUse(entityClass, field, isFormatAnnoted, fieldClsType, FORMAT_TYPE_STRING);
						formatIn[1] = eStringFormat.value();
					}
					formats[currentHeadCols] = formatIn;
					/*********************** 自定义转换格式 **************************/
					CusConverter cusConverter = field.getAnnotation(CusConverter.class);
					if (cusConverter != null) {
						// The converter slot stays null when the field has no CusConverter.
						converters[currentHeadCols] = Formatter.getConverter((Class) cusConverter.value());
					}
				}
			}
			List<RegionInfo> regionList = new ArrayList<>();
			// Merged regions are computed only when the header has more than one row and more than
			// one column.
			if (headRowCount > 1 && headColCount > 1) {
				for (int r = 0; r < headRowCount; r++) {
					// Each header row is scanned from column 0. A later row's candidate that
					// overlaps an earlier region is dropped by isInRegions.
					genRegionRowByRow(headValues, headRowCount, headColCount, regionList, r, 0);
				}
			}
			/*********************** 统计收集信息 **************************/
			sheetPros.setHeadColCount(headColCount);// 表头列数
			sheetPros.setHeadRowCount(headRowCount);// 表头行数
			sheetPros.setHeadValues(headValues);// 表头对多行多列数组
			sheetPros.setTitle2Index(title2Index);// 表头与列的映射
			sheetPros.setTitleNames(titleNames);// 收集表头名称最后一行的表头信息即表头对多行多列数组最后一行
			sheetPros.setColWidthes(colWidthes);// 收集表格宽度信息
			sheetPros.setFields(fields);// 收集字段信息
			sheetPros.setFieldClsTypes(fieldClsTypes);// 收集字段分类
			sheetPros.setFormats(formats);// 按模型次序映射的格式化规则
			sheetPros.setConverters(converters);
			sheetPros.setHeadRegions(regionList);// 收集定义的标题区域信息
			/*********************** 缓存解析结果 **************************/
			if (cache) {
				PRO_CACHE.put(entityClass, sheetPros);
				resolverLogger.info("缓存解析结果:" + entityClass.getName());
				if (resolverLogger.isDebugEnabled())
					resolverLogger.debug("缓存解析结果:" + entityClass.getName());
			}
		} else {//无字段
			return null;
		}
		return sheetPros;
	}

    /**
     * On row startR, finds the run of equal titles that begins at or after startC and turns it
     * into one rectangle. It then recurses from the column after that run until the row is
     * exhausted.
     */
    private static void genRegionRowByRow(String[][] headValues, int headRowCount, int headColCount, List list, int
            startR, int startC){
        int fc;
        // Skips columns whose index no field used.
        for(fc=startC; headValues[fc] == null; fc++);
        String title;
        if((title = headValues[fc][startR]) == null){
            for(; (title == null) && (startC<headColCount); title = headValues[fc][startR]){
                startC++;
                fc=startC;
            }
        }
        int lc = fc;
        boolean isLastCol = false;
        // Extend the region right while the next column has the same title on this row. isLastCol
        // records that the run reached the final column.
        for(startC++; (startC<headColCount) && headValues[startC] != null && title.equals(headValues[startC][startR]) && (!(isLastCol = (startC ==
                headColCount -1)));startC++){
            lc = startC;
        }
        // If the last column matched, the assignment inside the loop condition ended the loop
        // before lc was updated, so lc is set here. Example: titles A A A on three columns give
        // lc=1 inside the loop, then column 2 matches as the last column and lc becomes 2.
        if(isLastCol)
            lc = headColCount-1;
        int fr = startR;
        int lr = fr;
        // The downward extent is checked only in the first column fc, and rows above startR are
        // never considered.
        for(int r = startR; (r < headRowCount) && title.equals(headValues[fc][r]); r++){
            lr = r;
        }
        RegionInfo regionInfo = new RegionInfo(fr,lr,fc,lc);
        // Single cells have a span of 0 and are skipped. Example: columns {"Info","Name"} and
        // {"Info","Age"} give region rows 0–0, cols 0–1 from row 0, while row 1 yields only single
        // cells.
        if(((lr-fr)+(lc-fc)>0)&&(!isInRegions(list,regionInfo))){
            list.add(regionInfo);
        }
        // Recursion depth grows with the number of title runs in the row.
        if(++lc < headColCount){
            genRegionRowByRow(headValues,headRowCount, headColCount, list, startR, lc);
        }
    }

    /**
     * Two rectangles overlap when their intersection is non-empty. Example: rows 0–1 col 0 against
     * row 1 cols 0–1 intersect at row 1, col 0, so the result is true.
     */
    private static boolean isInRegions(List<RegionInfo> list, RegionInfo regionInfo){
        int inFc,inFr,inLc,inLr;
        for(RegionInfo region: list){
            inFc = Math.max(region.getFc(),regionInfo.getFc());
            inFr = Math.max(region.getFr(),regionInfo.getFr());
            inLc = Math.min(region.getLc(),regionInfo.getLc());
            inLr = Math.min(region.getLr(),regionInfo.getLr());
            if((inFr > inLr)||(inFc > inLc)){
                continue;
            }else{
                return true;
            }
        }
        return false;
    }

    private static void checkFormatUse(Class entityClass, Field field, boolean isFormated, FieldClsType
            curfieldClsType, String fromatType){
        //日期、数值 只允许一个格式化
        if(isFormated && !FORMAT_TYPE_STRING.equals(fromatType)){
            resolverLogger.error("Excel表头配置错误(不可重复配置 日期、数值 格式化):" + entityClass.getName() + "." + field.getName());
            throw new BadCellPropertyException
                    ("Excel表头配置错误(不可重复配置 日期、数值 格式化):" + entityClass.getName() + "." + field.getName());
        }
        //日期、String不兼容性错误
        switch(curfieldClsType){
            case SQL_DATE:
            case UTIL_DATE:
            case TIMESTAMP:
                if(FORMAT_TYPE_STRING.equals(fromatType)){
                    resolverLogger.error("Excel表头配置错误(格式化):" + curfieldClsType.getRealType() + "不适用 String.formate[@StringFormat]-" + entityClass.getName() + "." + field.getName());
                    throw new BadCellPropertyException
                            ("Excel表头配置错误(格式化):" + curfieldClsType.getRealType() + "不适用 String.formate[@StringFormat]-" + entityClass.getName() + "." + field.getName());
                }
        }
    }
}
