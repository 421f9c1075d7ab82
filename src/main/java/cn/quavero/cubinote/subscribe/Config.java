package cn.quavero.cubinote.subscribe;

import cn.quavero.cubinote.data.BaseData;

/**
 * Subscription settings as the server sends them ("config" of a reply); nothing reads their
 * fields.
 */
public class Config {

    /**
     * One subscription setting of the "config" list.
     */
    public static class SubscribeConfig extends BaseData {
    }
}
