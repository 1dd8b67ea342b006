/*
 * Carries no data; subscribers match it by type alone.
 */
package com.fenmetix.libsupersdk.event;

public class LoginEvent {
}
