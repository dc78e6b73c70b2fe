/*
 * Groups each line's data into lists keyed by the sheet name the read content reports, keeping the
 * order the lines arrive in. init must be called first to create the map, and getData hands back
 * that live map. An EmptyLineException while fetching a line is printed and rethrown unchecked,
 * which aborts the read.
 */
package excel.read.listener;

import excel.exception.EmptyLineException;
import excel.read.content.ReadContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取到的原始数据转换为List封入Map对象<br/>
 * 泛型为Map<String, List>
 *
 */
public class DefListLineListener implements DataLineListener {
    private Map<String, List> data;

    /**
     * 预处理，此处初始化数据结构
     */
    @Override
    public void init() {
        data = new HashMap<>(64);
    }

    /**
     * 处理一行之后，加入到返回数据中
     *
     * @param readerReadContent
     */
    @Override
    public void dealLine(ReadContent readerReadContent) {
        String sheetName = readerReadContent.getSheetName();
        List list = data.get(sheetName);
        if (list == null) {
            list = new ArrayList<>();
            data.put(sheetName, list);
        }
        try {
            list.add(readerReadContent.getLastData());
        } catch (EmptyLineException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 全部处理之后，的操作，交由数据接收器进行处理
     * 此处直接是结束方法，不需要操作
     * 方便做一些错误数据处理

     */
    @Override
    public void dealEnd(ReadContent readerReadContent) {

    }

    public Map<String, List> getData() {
        return data;
    }
}
