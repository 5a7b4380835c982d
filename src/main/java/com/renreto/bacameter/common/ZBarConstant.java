/*
 * Key strings for scan options and results; SCAN_RESULT's key text is "IDLGN", not its own name.
 */
package com.renreto.bacameter.common;

public interface ZBarConstant {

    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String ERROR_INFO = "ERROR_INFO";

    public static final String SCAN_RESULT = "IDLGN";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
}
