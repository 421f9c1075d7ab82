/*
 * Reply holder with getters only. The settings screen reads only DeviceList and checks it for
 * null. It never compares code with 1.
 */
package cn.quavero.cubinote.quickprint.databean;

import cn.quavero.cubinote.data.BaseData;

import java.util.List;

/**
 * Reply of getUserDeviceListLinkTemplate: the code (1 success) and, per printer of the user, the
 * quick-print template linked to it.
 */
public class GetDeviceTemplateResult extends BaseData {

    int code;
    List<DeviceTemplateInfo> DeviceList;

    public int getCode() {
        return code;
    }

    public List<DeviceTemplateInfo> getDeviceList() {
        return DeviceList;
    }
}
