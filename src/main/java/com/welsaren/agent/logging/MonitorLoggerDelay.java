package com.welsaren.agent.logging;

import com.welsaren.events.TimedEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hilo que verifica si un timer excede el tiempo maximo de ejecucion para enviar el evento de inicio por la red
 * 
 * 
 */
public class MonitorLoggerDelay extends Thread {

	private MonitorLogger logger;
	private SendEnd endThread;
	private volatile boolean active;
	private long delay;
	private long frecuency;
	/**
	 * Pending starts keyed by internal id; an entry is removed when its end is processed.
	 */
	private ConcurrentHashMap<String, TimedEvent> events;
	

	/**
	 * 
	 * Hilo para enviar el evento de finalizacion del timer, si el timer ya se envio con el evento de inicio,
	 * notifica que ya fue enviado para que no se envie el evento en cola por la red. 
	 * 
	 * 
	 *
	 */
	private static class SendEnd extends Thread {

		private MonitorLoggerDelay parent;
		private Queue<TimedEvent> toEnd;
		private long frecuency;
		private volatile boolean active;
		
		private SendEnd(MonitorLoggerDelay parent) {
			this.parent = parent;
			this.toEnd = new ConcurrentLinkedQueue<TimedEvent>();
			this.frecuency = 100;
		}
		
		public void start() {
			active = true;
			super.start();
		}
		
		public void run() {

			while(active){
				while(!toEnd.isEmpty()) parent.sendEnd(toEnd.poll());
				try { Thread.sleep(frecuency); } catch (InterruptedException e) { }
			}
		}

		public void stopExecution(){
			active = false;
		}
		
		public void addToEnd(TimedEvent event) {
			toEnd.add(event);
		}
	}
	
	/**
	 * delay is the run time in ms after which a start is logged; frecuency is the poll interval in
	 * ms.
	 */
	public MonitorLoggerDelay(MonitorLogger logger, long delay, long frecuency){
		this.logger = logger;
		this.delay = delay;
		this.frecuency = frecuency;
		events = new ConcurrentHashMap<String, TimedEvent>();
		endThread = new SendEnd(this);
		endThread.setContextClassLoader(null);
		endThread.setName("MonitorLoggerDalay - endThread");
	}
	
	public void start() {
		endThread.start();
		active = true;
		super.start();
	}
	
	public void run() {
		
		while(active) {
			// Loops over a snapshot, since starts are added and removed while it runs.
			Collection<TimedEvent> evs = new ArrayList<TimedEvent>();
			evs.addAll(events.values());
			for(TimedEvent event : evs) {
				if(event.isRunnigForMoreThan(delay) && active && !event.isSended()) {
					// The start is flagged while it is being logged, and marked as sent
					// afterwards.
					event.setSending(true);
					logger.monitor(event, null);
					event.setSended(true);
					event.setSending(false);
				}
			}
			
			try { Thread.sleep(frecuency); } catch (InterruptedException e) {}
		}
	}
	
	public void stopExecution(){
		active = false;
		endThread.stopExecution();
	}
	
	
	/**
	 * Registers an event and does not start the thread; start() with no arguments does that.
	 */
	public void start(TimedEvent event) {
		events.put(event.getInternalId(), event);
	}
	
	public void end(TimedEvent event) {
		endThread.addToEnd(event);
	}
	
	private void sendEnd(TimedEvent event){
		if(event == null) return;
		TimedEvent start = events.remove(event.getInternalId());
		// An end with no pending start is dropped.
		if(start == null) return;
		
		start.setRunnig(false);
		if(start.isSending()) {
			start(start);
			end(event);
			return;
		}
		
		// A start already logged needs only its end. Otherwise both are logged locally, flagged
		// not to be sent by network.
		if(start.isSended()) {
			logger.monitor(event, null);
		} else {
			start.setDontSendByNet(true);
			event.setDontSendByNet(true);
			logger.monitor(start, null);
			logger.monitor(event, null);
		}
	}

	public long getDelay() {
		return delay;
	}

	

}
