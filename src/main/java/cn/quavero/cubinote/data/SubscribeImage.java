package cn.quavero.cubinote.data;

/**
 * One material picture of the GetMSubscriptionsImg reply ("imgs"); nothing reads its fields.
 */
public class SubscribeImage extends BaseData {
}
