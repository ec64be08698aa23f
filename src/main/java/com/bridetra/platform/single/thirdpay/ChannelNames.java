package com.bridetra.platform.single.thirdpay;

/**
 * The order is alipay, tencentmm, yeepay, which is the order the tests expect for unsupported
 * channels.
 */
public class ChannelNames {

    /**
     * The built-in third-party pay channels.
     */
    public static final String[] CHANNELS = { "alipay", "tencentmm", "yeepay" };
}
