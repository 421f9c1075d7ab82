/*
 * Read-only pair filled from JSON. QuickPrintSettingActivity compares smartGuid with its own
 * printer and TemplateId with the ids in its template list.
 */
package cn.quavero.cubinote.quickprint.databean;

/**
 * One entry of GetDeviceTemplateResult: a printer (its guid) and the id of the quick-print
 * template linked to it. Field names are the JSON keys, cased like TemplateInfo's.
 */
public class DeviceTemplateInfo {

    private String smartGuid;
    private int TemplateId;

    public String getSmartGuid() {
        return smartGuid;
    }

    public int getTemplateId() {
        return TemplateId;
    }
}
