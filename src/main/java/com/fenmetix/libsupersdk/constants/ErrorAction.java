/*
 * Negative codes passed to the game's listener on failure, while success codes are positive. Login
 * failures are in the -100s and the others in the -200s.
 */
package com.fenmetix.libsupersdk.constants;

/**
 * Actions of the failure callbacks.
 */
public class ErrorAction {
    public static final int SDK_LOGIN_FAILED = -101;
    public static final int LOGIN_VERIFY_FAILED = -102;
    public static final int USER_INFO_NULL = -201;
    public static final int SSDKPAYINFO_INCOMPLETE = -202;
    public static final int PAY_INFO_INCOMPLETE = -203;
    public static final int PAY_FAILED = -204;
    public static final int PAY_UNFINISHED = -205;
}
