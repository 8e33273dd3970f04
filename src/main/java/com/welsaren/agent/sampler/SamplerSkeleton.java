package com.welsaren.agent.sampler;

import com.welsaren.agent.logging.MonitorLogger;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Abstract class that can be extended by each Sampler implentation.
 *
 */
public abstract class SamplerSkeleton implements ISampler {
	/**
	 * The cast requires log4j to return a MonitorLogger for this name; otherwise class
	 * initialization throws ClassCastException. Both loggers are shared by every sampler.
	 */
	static MonitorLogger monitor = (MonitorLogger )Logger.getLogger(MonitorLogger.class.getName());
	static Logger logger = Logger.getLogger("com.welsaren.agent");
	
	/**
	 * Default for samplers that need no configuration.
	 */
	@Override
	public void init(Properties props){
		//No op
	}
	
	@Override
	abstract public void takeSamples();
	/**
	 * Guarantees this sampler will log Sampler type event passing the number and value
	 * @param eventType
	 * @param value
	 */
	public void logEvent(int eventType, double value){
		monitor.sample(eventType, value);
	}
	
	/**
	 * Guarantees this sampler will log Sampler type event passing the number.
	 * The code of the monitored point is passed along with the value.
	 * @param eventType
	 * @param code
	 * @param value
	 */
	public void logEvent(int eventType, String code, double value){
		// code names the monitored point, for example a ping host.
		monitor.sample(eventType, code, value);
	}
	
}
