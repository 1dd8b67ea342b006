/*
 * Holds an integer action code and a message, both set once in the constructor and only read back
 * afterwards.
 */
package com.fenmetix.libsupersdk.model;

public class ErrorInfo {

    private final int action;
    private final String message;

    public ErrorInfo(int action, String message) {
        this.action = action;
        this.message = message;
    }

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
