/*
 * Defines DEFAULT_OPERATOR as "cm", one of PHONE_MNC's operator codes.
 */
package com.bridetra.platform.single.util;

public class SdkConstants {

    public static final String DEFAULT_OPERATOR = "cm";
}
