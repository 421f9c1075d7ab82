/*
 * Adds only version, which has no setter and is read through getVersion.
 */
package cn.quavero.cubinote.data;

/**
 * The printer firmware version offered by the server, in tenths (12 is 1.2).
 */
public class DeviceVersion extends BaseData {

    int version;

    public int getVersion() {
        return version;
    }
}
