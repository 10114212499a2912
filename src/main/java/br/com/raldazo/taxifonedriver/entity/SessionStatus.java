/*
 * Four session states: unregistered, then authentication undone, succeeded or failed.
 */
package br.com.raldazo.taxifonedriver.entity;

public enum SessionStatus {
    UNREGISTERED,
    AUTH_UNDONE,
    AUTH_SUCCESS,
    AUTH_ERROR
}
