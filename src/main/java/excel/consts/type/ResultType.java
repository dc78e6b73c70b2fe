/*
 * Picks how a parsed row is packaged from its configuration object; anything else, null included,
 * gives LIST.
 */
package excel.consts.type;

import excel.resolve.property.AnnotationProperty;
import excel.resolve.property.CustomizeProperty;

/**
 * 封装类型
 *
 */
public enum ResultType {
    ENTITY,
    LIST,
    MAP;

    public static ResultType getRsultType(Object result) {
        if (result instanceof AnnotationProperty) return ENTITY;
        if (result instanceof CustomizeProperty) return MAP;
        return LIST;
    }
}
