/*
 * Groups lines by the sheet name the read content reports, like the list listener but with Object
 * keys, creating each list on its first line. init must run before dealLine or the map is still
 * null; getData returns the map itself, and dealEnd adds nothing.
 */
package excel.read.listener;

import excel.exception.EmptyLineException;
import excel.read.content.ReadContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取到Excel的原始数据，转换为简易hashmap封装<br/>
 * 泛型为Map<Object, List>
 *
 */
public class DefProLineListener implements DataLineListener {
    private Map<Object, List> data;

    /**
     * 预处理，此处初始化数据结构
     */
    @Override
    public void init() {
        data = new HashMap<>(64);
    }

    /**
     * 加入到数据中
     *
     * @param readerReadContent
     */
    @Override
    public void dealLine(ReadContent readerReadContent) {
        Object sheetname = readerReadContent.getSheetName();
        List list = data.get(sheetname);
        if (list == null) {
            list = new ArrayList<>();
            data.put(sheetname, list);
        }
        try {
            list.add(readerReadContent.getLastData());
        } catch (EmptyLineException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取结束之后，数据转储或者其他操作，本方法不作任何操作
     *
     * @param readerReadContent
     */
    @Override
    public void dealEnd(ReadContent readerReadContent) {

    }

    public Map<Object, List> getData() {
        return data;
    }
}
