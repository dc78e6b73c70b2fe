/*
 * Collects every line a reader hands over into lists keyed by the class that the line's metadata
 * maps to, so rows bound to one class land in one list in arrival order. init must run before the
 * first dealLine, since it creates the map, and getData returns that same map rather than a copy.
 */
package excel.read.listener;

import excel.exception.EmptyLineException;
import excel.read.content.ReadContent;
import excel.resolve.property.AnnotationProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取到的原始数据转换为Class类型并封入Map对象<br/>
 * 泛型为Map<Class, List>
 *
 */
public class DefClsLineListener implements DataLineListener {
    private Map<Class, List> data;

    /**
     * 预处理，此处初始化数据结构
     */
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
        // The cast fails with ClassCastException unless the content's line metadata is an
        // AnnotationProperty.
        AnnotationProperty curLineMete = (AnnotationProperty) readerReadContent.getCurLineMete();
        Class cls = curLineMete.getMapClass();
        List list = data.get(cls);
        if (list == null) {
            list = new ArrayList<>();
            data.put(cls, list);
        }
        try {
            list.add(readerReadContent.getLastData());
        } catch (EmptyLineException e) {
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

    public Map<Class, List> getData() {
        return data;
    }
}
