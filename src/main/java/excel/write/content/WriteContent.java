package excel.write.content;

import excel.resolve.property.Property;

/**
 * Sheet setup of the current export and the count of data rows written so far.
 */
public interface WriteContent {
    /**
     * 获取注解定义信息
     *
     * @return 注解定义信息
     */
    Property getCurLineMete();

    /**
     * 获取sheet 名称
     *
     * @return sheet 名称
     */
    String getSheetName();

    /**
     * 获取表头行数
     *
     * @return 表头行数
     */
    int getHeadRows();

    /**
     * 获取表头列数
     *
     * @return 表头列数
     */
    int getHeadCols();

    /**
     * 获取已写出大小
     *
     * @return 已写出大小
     */
    int getWritedSize();
}
