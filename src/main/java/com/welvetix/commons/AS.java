package com.welvetix.commons;

/**
 * Compile-time constants are inlined into callers, so change them only together with a rebuild of
 * every user.
 */
public interface AS {

	int LogTypesToLogToConsole = 6;

	int LogTypesToLogToServer = -1;

}
