/*
 * Moves writing off callers: once started, the thread drains queued events every 10 ms into the
 * appender's doSubAppend. Before start or after stopExecution, append writes on the caller's
 * thread, and run drains what is left before ending.
 */
package com.welsaren.agent.logging;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.spi.LoggingEvent;

public class TreeRollingFileDelay extends Thread {
	private static long DEFAULT_FRECUENCY = 10;
	private Queue<LoggingEvent> toLog = new ConcurrentLinkedQueue<LoggingEvent>();
	private volatile boolean active;
	private TreeRollingFileAppender appender;
	
	TreeRollingFileDelay(TreeRollingFileAppender appender) {
		this.appender = appender;
	}
	
	public void start(){
		active = true;
		super.start();
	}
	
	public void run() {
		LoggingEvent message;
		while(active) {
			while(!toLog.isEmpty()) {
				message = toLog.poll();
				appender.doSubAppend(message);
			}
			try {
				Thread.sleep(DEFAULT_FRECUENCY);
			} catch (InterruptedException ie) {}
		}
		//as we stop the thread execution pending appends
		while(!toLog.isEmpty()) {
			message = toLog.poll();
			appender.doSubAppend(message);
		}
	}

	public void stopExecution() {
		active = false;
	}
	
	public void append(LoggingEvent message) {
		if(active) {
			toLog.add(message);
		} else {
			appender.doSubAppend(message);
		}
	}
}
