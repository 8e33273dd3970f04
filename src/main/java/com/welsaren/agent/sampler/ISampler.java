package com.welsaren.agent.sampler;

import java.util.Properties;

/**
 * Interface sampler
 */
public interface ISampler {
	/**
	 * Init method. Init can be called to load necessary configuraton needed by a specific sampler.
	 * @param props
	 */
	void init(Properties props);
	
	/**
	 * Method called to take samples on an specific interval. 
	 */
	void takeSamples();
	
}
