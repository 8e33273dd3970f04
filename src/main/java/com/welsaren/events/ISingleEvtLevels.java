/*
 * Severity levels run from FATAL 0 to TRACE 5. LEVEL_NAMES is indexed by level, so its order must
 * match.
 */
package com.welsaren.events;

public interface ISingleEvtLevels {
	int FATAL = 0;
	int ERROR = 1;
	int WARN = 2;
	int INFO = 3;
	int DEBUG = 4;
	int TRACE = 5;
	
	public static final String[] LEVEL_NAMES = {
		"Fatal",
		"Error",
		"Warning",
		"Info",
		"Debug",
		"Trace"
	};
}
