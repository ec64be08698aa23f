package com.bridetra.platform.single.setting;

/**
 * PHONE_MNC is global and static, and it stays null until the caller sets it.
 */
public class DKSingleSDKSettings {

    /**
     * The SIM's operator, set by the SDK's caller: "cm", "cu" or "ct"; anything else means no SIM.
     */
    public static String PHONE_MNC;
}
