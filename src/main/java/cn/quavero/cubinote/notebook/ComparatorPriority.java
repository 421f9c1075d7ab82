/*
 * Orders Subview objects by the priority in their data, lowest first.
 */
package cn.quavero.cubinote.notebook;

import cn.quavero.cubinote.component.Subview;

import java.util.Comparator;

/**
 * 按优先级升序排列
 */
public class ComparatorPriority implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        Subview subview1 = (Subview) object1;
        Subview subview2 = (Subview) object2;
        if (subview1.getData().getPriority() > subview2.getData().getPriority()) {
            return 1;
        }
        // For example, priorities 2 and 5 give -1, 5 and 2 give 1, and 5 and 5 give 0.
        return subview1.getData().getPriority() < subview2.getData().getPriority() ? -1 : 0;
    }
}
