/*
 * A log4j Logger that turns each logging call into a monitor event written at the MONITOR level.
 * Standard level methods become single events, sample records numeric samples, and startTimer and
 * stopTimer form timed-event pairs linked by an internal id. Timer types registered through
 * addTimeDelay go to their MonitorLoggerDelay thread, which decides when to log them; other events
 * go straight to monitor.
 */
package com.welsaren.agent.logging;

import com.welsaren.Utils;
import com.welsaren.agent.Configurator;
import com.welsaren.events.ISingleEvtLevels;
import com.welsaren.events.ISingleEvtTypes;
import com.welsaren.events.MonitorEvent;
import com.welsaren.events.SamplingEvent;
import com.welsaren.events.SingleEvent;
import com.welsaren.events.TimedEvent;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class MonitorLogger extends Logger {

	private String FQCN = MonitorLogger.class.getName() + ".";
	
	/**
	 * Keyed by thread id as a decimal string; every access locks the map itself.
	 */
	private HashMap<String, MonitorEvent> lastEvents = new HashMap<String, MonitorEvent>();
	
	/**
	 * Event type to its delay thread; several types may share one thread.
	 */
	private HashMap<Integer, MonitorLoggerDelay> timedDelays = new HashMap<Integer, MonitorLoggerDelay>();

	private HashMap<String, Long> typeNames = new HashMap<String, Long>();

	
	public MonitorLogger(String name) {
		super(name);
	}
	
	public void sample(int type, String code, double value) {
		monitor(new SamplingEvent(type, code, Double.valueOf(value)), null);
	}

	public void sample(int type, double value) {
		sample(type,  null, value);
	}

	/**
	 * The returned internal id is what stopTimer needs; without a delay thread for the type the
	 * start is logged at once.
	 */
	public String startTimer(int type, String code) {
		
		MonitorLoggerDelay timedDelay = (timedDelays == null) ? null : timedDelays.get(Integer.valueOf(type));
		TimedEvent event = new TimedEvent(Integer.valueOf(type), code);
		this.setLastEvent(event);
		if(timedDelay == null) {
			monitor(event, null);
		} else {
			timedDelay.start(event);
		}

		return event.getInternalId();
	}

	public String startTimer(int type, String code, String description) {

		MonitorLoggerDelay timedDelay = (timedDelays == null) ? null : timedDelays.get(Integer.valueOf(type));
		TimedEvent event = new TimedEvent(Integer.valueOf(type), code, description);
		this.setLastEvent(event);
		if(timedDelay == null) {
			monitor(event, null);
		} else {
			timedDelay.start(event);
		}

		return event.getInternalId();
	}

	/**
	 * The type must match the one given to startTimer, since it selects the delay thread; the end
	 * event carries only the timer id, which matches it to its start.
	 */
	public void stopTimer(int type, String timerId) {
		
		if(timerId == null) return;

		MonitorLoggerDelay timedDelay = (timedDelays == null) ? null : timedDelays.get(Integer.valueOf(type));
		TimedEvent event = new TimedEvent(timerId);
		if(timedDelay == null) {
			monitor(event, null);
		} else {
			timedDelay.end(event);
		}
	}

	public void single(int type, String code, int logLevel, String description) {		
		this.single(type, code, logLevel, description, null);
	}
	
	public void single(int type, String code, int logLevel, String description, Throwable t) {
		// The full stack trace is appended, e.g. description "db down" becomes "db down - "
		// followed by the trace, or the trace alone when description is null.
		if(t != null) description = (description != null ? description + " - ": "") + Utils.getCompleteStackTrace(t);
		this.monitor(new SingleEvent(type, code, logLevel, description), null);
	}
	
	private void single(Object obj, int level) {
		this.single(obj, null, level);
	}
	
	/**
	 * An Integer message is taken as the event type with no description; any other object becomes
	 * a GENERIC_EVENT described by its toString. So error(Integer.valueOf(7)) logs type 7 at ERROR
	 * with no code.
	 */
	private void single(Object obj, Throwable t, int level) {

		if(obj instanceof Integer) {
			if(t == null)
				this.single(((Integer)obj).intValue(), null, level, null, t);
			else 
				this.single(((Integer)obj).intValue(), t.getClass().getName(), level, null, t);
		} else {
			if(t != null)
				this.single(ISingleEvtTypes.GENERIC_EVENT, t.getClass().getName(), level, (obj != null) ? obj.toString() : null, t);
			else
				this.single(ISingleEvtTypes.GENERIC_EVENT, null, level, (obj != null) ? obj.toString() : null, t);
		}
	}

	public void monitor(MonitorEvent event, Throwable t) {

		// Three filters in order: the per-type switch in Configurator, the repository threshold,
		// and this logger's effective level; forcedLog then writes without further level checks.
		if(!Configurator.mustLog(event.getType())) return;
		
		// Check the logger repository
		if(repository.isDisabled(MonitorLevel.MONITOR.toInt())) return;
	
		if(MonitorLevel.MONITOR.isGreaterOrEqual(this.getEffectiveLevel())) {
      	    forcedLog(FQCN, MonitorLevel.MONITOR, event, t);
        }
	}

	public void addTimeDelay(Integer type, MonitorLoggerDelay monitorLoggerDelay, String typeName) {
		// A second call for the same type replaces the earlier thread.
		timedDelays.put(type, monitorLoggerDelay);
		typeNames.put(typeName, monitorLoggerDelay.getDelay());
	}
	
	public void startDelays() {
		
		// A thread shared by several types appears here more than once; isAlive skips the repeats,
		// so each is started only once.
		for(MonitorLoggerDelay monitorLoggerDelay : timedDelays.values()) {
			if(!monitorLoggerDelay.isAlive()) monitorLoggerDelay.start();
		}
	}
	
	public void stopDelays() {
		
		for(MonitorLoggerDelay monitorLoggerDelay : timedDelays.values()) {
			if(monitorLoggerDelay.isAlive()) monitorLoggerDelay.stopExecution();
		}
	}
	
	/**
	 * These overrides route through single and do no level check of their own; filtering happens
	 * in monitor.
	 */
	@Override
	public void error(Object message) {
		this.single(message, ISingleEvtLevels.ERROR);
		
	}

	@Override
	public void error(Object message, Throwable t) {
		this.single(message, t, ISingleEvtLevels.ERROR);
	
	}

	public void trace(Object message, Throwable t) {
		this.single(message, t, ISingleEvtLevels.TRACE);
	
	}

	public void trace(Object message) {
		this.single(message, ISingleEvtLevels.TRACE);
		
	}

	public void debug(Object message, Throwable t) {
			this.single(message, t, ISingleEvtLevels.DEBUG);
	}

	public void debug(Object message) {
		this.single(message, ISingleEvtLevels.DEBUG);
		
	}

	public void fatal(Object message, Throwable t) {
		this.single(message, t, ISingleEvtLevels.FATAL);
	}

	public void fatal(Object message) {
		this.single(message, ISingleEvtLevels.FATAL);
		
	}

	@Override
	public void info(Object message, Throwable t) {
		this.single(message, t, ISingleEvtLevels.INFO);
		
	}

	@Override
	public void info(Object message) {
		this.single(message, ISingleEvtLevels.INFO);
	}

	public void warn(Object message, Throwable t) {
		this.single(message, t, ISingleEvtLevels.WARN);
		
	}

	public void warn(Object message) {
		this.single(message, ISingleEvtLevels.WARN);
	}

	public void setLastEvent(MonitorEvent evt) {
		synchronized(lastEvents) {
			lastEvents.put(Long.toString(Thread.currentThread().getId()), evt);
		}
	}

	public MonitorEvent getLastEvent(String threadId) {
		MonitorEvent event;
		synchronized(lastEvents) {
			event = lastEvents.get(threadId);
		}
		return event;
	}

	public HashMap<String, Long> getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(HashMap<String, Long> typeNames) {
		this.typeNames = typeNames;
	}
}
