package excel.read;

import excel.read.listener.DataLineListener;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * Reader 公共接口
 *
 */
public interface Reader {

    /**
     * 设置 SheetName映射
     *
     * @param sheetNameMap
     */
    public void setSheetNameMap(Map<String, Object> sheetNameMap);

    /**
     * 添加 行监听器, 当行读取生成后，监听器将被调用
     *
     * @param listener
     */
    public void setDataLineListener(DataLineListener listener);

    /**
     * 按路径名称解析 Excel文档
     *
     * @param filename
     * @throws Exception
     */
    public void process(String filename) throws Exception;

    /**
     * 按文件路径 解析 xlsx excel文档
     *
     * @param path
     * @throws Exception
     */
    public void process(File path) throws Exception;

    /**
     * 解析 Excel输入流资源
     *
     * @param resource
     * @throws Exception
     */
    public void process(InputStream resource) throws Exception;
}
