/*
 * Plain log4j Logger with nothing added, used for all other logger names.
 */
package com.welsaren.agent.logging;

import org.apache.log4j.Logger;

public class SimpleLogger extends Logger {

	public SimpleLogger(String name) {
		super(name);
	}
}
