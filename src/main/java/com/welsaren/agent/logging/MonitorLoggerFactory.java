/*
 * Creates a MonitorLogger only for the name equal to MonitorLogger's class name, and a
 * SimpleLogger for any other.
 */
package com.welsaren.agent.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class MonitorLoggerFactory implements LoggerFactory {

	@Override
	public Logger makeNewLoggerInstance(String name) {
		  if(name.equals(MonitorLogger.class.getName()))
		        return new MonitorLogger(name);
		   else
		        return new SimpleLogger(name);
	}

}
