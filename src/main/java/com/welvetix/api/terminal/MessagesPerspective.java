/*
 * Declares three message perspective constants and has no behaviour.
 */
package com.welvetix.api.terminal;

public enum MessagesPerspective {
	OPERATOR_AND_USER,
	SELF_SERVICE_USER,
	SINGLE_SCREEN_MODE,
}
