/*
 * The three levels that services pass to UiHelper.updateState and listeners compare against.
 */
package core;

public enum ConnectionLevel {
    CONNECTED, CONNECTING, NOT_CONNECTED
}
