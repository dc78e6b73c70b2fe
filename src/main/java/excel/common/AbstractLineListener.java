/*
 * Base listener whose init() does nothing, so subclasses implement only what remains.
 */
package excel.common;

import excel.read.listener.DataLineListener;

/**
 * 提供空的init实现，方便使用
 */
public abstract class AbstractLineListener implements DataLineListener {

    @Override
    public void init() {

    }
}
