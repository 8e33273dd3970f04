package com.welsaren.agent.sampler;

import com.welsaren.agent.Configurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SamplerDispatcher
 * This Class is responsible to execute all the classes implementing "ISampler"
 * that were configured.
 */
public class SamplerDispatcher implements Runnable{
	static Logger logger = Logger.getLogger("com.welsaren.agent");
	
	final static String CUSTOM_SAMPLER_CLASS_NAME = "com.welsaren.agent.sampler.CustomSampler";
	
	private volatile boolean keepRunning = true;
	
	//CLases names of the samplers to execute
	private Collection<String> samplersNames;
	
	//List of sampler classes
	private ArrayList<ISampler> samplers;
	private long sleepTime; 
	
	/**
	 * Constructor to send as parameter the names of the classes
	 * implementing ISampler interface.
	 * @param samplersNames
	 * @param sleepTime
	 */
	public SamplerDispatcher(Collection<String> samplersNames, long sleepTime){
		this.samplersNames = samplersNames;
		this.sleepTime = sleepTime;
	}
	
	public void run() {
		// Reset here, so a stop() called before run() has no effect.
		keepRunning = true;
		
		setupSamplers(Configurator.getAgentProps());
		
		int i = 0;
		
		try{
			// Samplers run one after another on this thread. stop() is seen only after the current
			// round and its sleep.
			while(keepRunning){
				for(i = 0; i < samplers.size(); i++){
					// An exception from any sampler leaves the loop and ends the dispatcher.
					samplers.get(i).takeSamples();
				}
				Thread.sleep(sleepTime);
			}
		}
		catch(InterruptedException ie){
			if(logger != null){
				logger.error("Thread execution interrupted", ie);
			}
		}
		catch(Exception e){
			if(logger != null){
				logger.error("ERROR", e);
			}
		}
		
		if(logger != null){
			logger.info("Stopping Sampler Dispatcher");
		}
	}
	
	private void setupSamplers(Properties props){
		logger.info("Loading sampler classes ...");
		
		ClassLoader loader = getClass().getClassLoader();
		
		//Now load configured samplers
		for(String sampleName : samplersNames){
			if(samplers == null){
				samplers = new ArrayList<ISampler>();
			}
			try{
				ISampler sampler = null;
				
				// A custom entry is the class name followed by its number, so "...CustomSampler3"
				// passes "3" to init(String) instead of calling init(Properties). The bare class
				// name has no second part and fails to load.
				if(sampleName.startsWith(CUSTOM_SAMPLER_CLASS_NAME)) {
					Class<ISampler> myClass = (Class<ISampler>) loader.loadClass(CUSTOM_SAMPLER_CLASS_NAME);
					sampler = myClass.newInstance();
					
					//Get Custom sampler number to pass to specific instance and initialize properly.
					String customNumber = sampleName.split(CUSTOM_SAMPLER_CLASS_NAME)[1];
					((CustomSampler)sampler).init(customNumber);
				}
				//If it was not a custom sampler
				else {
					Class<ISampler> myClass = (Class<ISampler>) loader.loadClass(sampleName);
					sampler = myClass.newInstance();
					sampler.init(props);
				}
				
				samplers.add(sampler);
				logger.info("\t Sampler loaded : " + sampleName);
			}
			catch(Exception e){
				// A sampler that fails to load is logged and left out, and the rest still load.
				logger.error("\t Error loading Sampler : " + sampleName, e);
			}
		}
		logger.info("Finished loading sampler.");
	}
	
	public void stop(){
		this.keepRunning = false;
	}
	
	public boolean isRunning(){
		return keepRunning;
	}
}
