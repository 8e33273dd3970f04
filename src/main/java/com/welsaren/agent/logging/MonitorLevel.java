/*
 * Adds the log4j level MONITOR at 49990, just under FATAL's 50000 and above ERROR's 40000, with
 * syslog equivalent 0.
 */
package com.welsaren.agent.logging;

import org.apache.log4j.Level;

/**
 * The level of monitoring events, between ERROR and FATAL.
 */
public class MonitorLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final MonitorLevel MONITOR = new MonitorLevel(49990, "MONITOR", 0);

	protected MonitorLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}
}
