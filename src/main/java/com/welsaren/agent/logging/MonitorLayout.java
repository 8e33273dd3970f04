/*
 * log4j layout that writes each event as its MonitorEvent coded string plus the line separator.
 */
package com.welsaren.agent.logging;

import com.welsaren.events.MonitorEvent;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class MonitorLayout extends Layout {

	StringBuffer sbuf = new StringBuffer(128);
	
	public void activateOptions() {
		
	}

	@Override
	public String format(LoggingEvent event) {

		sbuf.setLength(0);

        // Any message that is not a MonitorEvent throws ClassCastException here.
        sbuf.append(((MonitorEvent)event.getMessage()).toCodedString());

        sbuf.append(LINE_SEP);
        
        return sbuf.toString();
	}

	@Override
	public boolean ignoresThrowable() {
		return false;
	}

}
