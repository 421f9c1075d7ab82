package cn.quavero.cubinote.gugucircle.view;

import cn.quavero.cubinote.data.BaseData;

/**
 * Reply to liking a shared picture ("ggqGood" of a reply); nothing reads its fields.
 */
public class GGQGoodResult extends BaseData {
}
