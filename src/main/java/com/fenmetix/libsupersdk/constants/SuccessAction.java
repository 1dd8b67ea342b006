package com.fenmetix.libsupersdk.constants;

/**
 * Actions of the success callbacks.
 */
public class SuccessAction {
    public static final int INIT_SUCCESS = 100;
    public static final int LOGIN_SUCCESS = 101;
    public static final int PAY_SUCCESS = 102;
}
