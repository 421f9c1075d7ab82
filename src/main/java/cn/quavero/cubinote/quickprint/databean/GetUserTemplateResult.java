/*
 * Reply holder with getters only. Both quick-print screens use it only when code is 1 and
 * templateList is not null, then copy the list into their own.
 */
package cn.quavero.cubinote.quickprint.databean;

import cn.quavero.cubinote.data.BaseData;

import java.util.List;

/**
 * Reply of getUserTemplate: the code (1 success) and the user's quick-print templates, the
 * default one first.
 */
public class GetUserTemplateResult extends BaseData {

    int code;
    List<TemplateInfo> templateList;

    public int getCode() {
        return code;
    }

    public List<TemplateInfo> getTemplateList() {
        return templateList;
    }
}
