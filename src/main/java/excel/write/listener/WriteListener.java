package excel.write.listener;

import excel.write.content.WriteContent;

import java.util.List;

/**
 * 写入excel中的数据 监听接口
 *
 */
public interface WriteListener {
    /**
     * 获取excel中的列表内容
     */
    List getWriteData(WriteContent data);
}
