/*
 * Holds the agent's configuration in static fields filled once when the class initialises. The
 * properties folder is resolved first. The agent properties then give names, ports, sampler
 * classes with their sleep times and action classes, plus ping hosts and custom JSP locations when
 * sampling is on. A second file gives per-event flags that decide whether each event code is
 * logged to file and to the network, kept in two maps keyed by the same integer codes. Other
 * classes read and change these maps and tables through the getters and setters, then call the
 * save methods, which write them back in the same formats the loader reads.
 */
package com.welsaren.agent;

import com.welsaren.CommentedProperties;
import com.welsaren.IErrorMessages;
import com.welsaren.Utils;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Configurator implements IErrorMessages{

    public final static String AGENT_VERSION			= "3.4";
    public final static String AGENT_RELEASE_DATE       = "2018/01/09";
    
    public final static String CONFIG_PROPERTIES_FILE	= "config.properties";
    public final static String AGENT_PROPERTIES_FILE	= "agent.properties";
    public final static String AGENT_LOGGIN_FILE		= "agent_event_logging_config.properties";
    public final static String AGENT_LOG4J_FILE			= "agent_log4j.xml";
    public final static String DEFAULT_PROPERTIES_LOCATION	= "properties";
    /**
     * Static fields initialise in textual order, so this runs before log and the static block;
     * checkCustomPropertiesLocation therefore cannot use log, which is still null at that point.
     */
    public final static String PROPERTIES_LOCATION 	 	= checkCustomPropertiesLocation();
    /**
     * Milliseconds since the epoch when the class was initialised; clients receive it as the agent
     * uptime value.
     */
    public final static long upTime 					= System.currentTimeMillis();
    public static boolean EVTS_PROPERTIES_SAVED_CORRECTLY = true; // Whether the last save of the event properties succeeded.

    private static Logger log 							= Logger.getLogger("com.welsaren.agent");
    private static Properties agentProps;
    private static Properties logProps;

    public static String AGENT_NAME;
    public static Integer COMMAND_SERVER_PORT;
    public static Integer LOGGING_SERVER_PORT;
    public static String SERVER_IP;
    public static boolean KEEP_FILES_AFTER_TRANSFER;
    public static boolean LOGGING_FILES;
    public static String LOG_FILE_DIRECTORY;
    public static String LOG_FILE_NAME;

    public static boolean LAUNCH_SAMPLER;
    public static int SAMPLER_SLEEP_TIME;
    public static String[] SAMPLER_CLASSES;
    public static long[] SAMPLER_CLASSES_SLEEP_TIME;
    private static final String PING_SAMPLER_HOST = "PingSampler.host";
    private static volatile HashMap<Integer,String> pingSamplerHost;
    private static final String CUSTOM_SAMPLER_JSP_PROP = "CustomSampler#.JspLocation";
    private static volatile HashMap<Integer,String> customSamplerJspLocation;


    public static String[] ACTION_CLASSES;

    private static HashMap<Integer, Boolean> logEvtFile;
    private static HashMap<Integer, Boolean> logEvtNet;

    static{
        try{
        	System.out.println("*****************************************************************");
        	System.out.println("*****************************************************************");
        	System.out.println("MonitorAgent: " + AGENT_RELEASE_DATE + " " + AGENT_VERSION);
        	System.out.println("*****************************************************************");
        	System.out.println("*****************************************************************");
        	log.info("Loading agent properties ...");
            // If loading fails, an empty property set takes its place, but the port and sleep time
            // parsing below still needs those keys, so missing or non-numeric values abort class
            // initialisation.
            agentProps 				= Utils.loadCommentedProperties(AGENT_PROPERTIES_FILE, PROPERTIES_LOCATION);
        }catch(Exception e){
            log.error(ERR_CFG, e);
            agentProps = new CommentedProperties();
        }
        
        AGENT_NAME        		= agentProps.getProperty("name");
        COMMAND_SERVER_PORT     = Integer.valueOf(agentProps.getProperty("cmd_server_port"));
        LOGGING_SERVER_PORT     = Integer.valueOf(agentProps.getProperty("log_server_port"));
        SERVER_IP           	= agentProps.getProperty("serverAddress");
        // Only the exact lowercase text true turns this on; any other or missing value lets
        // CommandProcessor.checkLogFiles delete files after transfer.
        KEEP_FILES_AFTER_TRANSFER             = "true".equals(agentProps.getProperty("keep_files_after_transfer"));

        LAUNCH_SAMPLER   		= "true".equals(agentProps.getProperty("sampler.launch_sampler"));
        SAMPLER_SLEEP_TIME		= Integer.parseInt(agentProps.getProperty("sampler.sleep_time"));
        // Initialized even when no sampler is launched, so the getters and setters never see null maps
        pingSamplerHost			= new HashMap<Integer,String>();
        customSamplerJspLocation = new HashMap<Integer,String>();
        
        if (LAUNCH_SAMPLER){
        	log.info("Loading launcher properties ...");
            String classes = agentProps.getProperty("sampler.classes");
            // A value equal to the key name itself counts as unset, just like a missing key, and
            // turns sampling off.
            if (classes == null || classes.equals("sampler.classes")){
                LAUNCH_SAMPLER = false;
            }else{
                SAMPLER_CLASSES = classes.split(",");
                
                if(SAMPLER_CLASSES != null){
                	// Per-sampler sleep times, falling back to the default sleep time
	            	SAMPLER_CLASSES_SLEEP_TIME = new long[SAMPLER_CLASSES.length];
	            	log.info("Loading samplers sleep times");
	            	for (int i = 0; i < SAMPLER_CLASSES.length; i++) {
	            		String aSample = SAMPLER_CLASSES[i];
	            		log.info("Loading sample " + aSample + " sleep time");
	            		// Each class may override the default with sleep_time plus its class name;
	            		// a missing or non-numeric value makes parseLong throw, so the default is
	            		// kept, for example sampler.sleep_time=5000 with sleep_time.Foo=abc leaves
	            		// 5000 for Foo.
	            		String aSleepTime = agentProps.getProperty("sleep_time." + aSample);
	            		long sleepTime = SAMPLER_SLEEP_TIME; // use the default one
	            		try {
	            			sleepTime = Long.parseLong(aSleepTime);
	            		} catch (Exception e) {}
	            		log.info("Sleep time for " + aSample + ": " + sleepTime);
	            		SAMPLER_CLASSES_SLEEP_TIME[i] = sleepTime;
	            	}
	            	// Load the Ping sampler hosts property (PingSampler.host)
	            	loadPingSamplerHost();	
	            	// Load all custom sampling event's JSP locations.
	            	loadCustomSamplerJspLocations();
	            	
            	} else{
            		log.info("No samplers where loaded");
            	}
            }
        }

        log.info("Loading actions properties ...");
        String classes = agentProps.getProperty("actions.classes");
        // Same rule as for samplers: no key, or a value equal to the key name, leaves
        // ACTION_CLASSES null.
        if (classes != null && !classes.equals("actions.classes")){
            ACTION_CLASSES = classes.split(",");
        }

        logEvtFile = new HashMap<Integer, Boolean>();
        logEvtNet = new HashMap<Integer, Boolean>();

        try{
	        log.info("Loading event configuration properties ...");
            logProps		= Utils.loadProperties(AGENT_LOGGIN_FILE, PROPERTIES_LOCATION, true);
            if (logProps != null){
                Enumeration<?> enumeration = logProps.keys();
                String name;
                String[] values = null;
                while(enumeration.hasMoreElements()){
                    name = (String)enumeration.nextElement();
                    // Each value's first three characters are split on the underscore, so Y_N
                    // turns the file flag on and the network flag off, and keys must parse as
                    // integers. A shorter value or a non-numeric key throws, which stops loading
                    // at that entry and keeps the entries already read.
                    values = ((String)logProps.get(name)).substring(0, 3).split("_");
                    logEvtFile.put(Integer.valueOf(name), new Boolean("Y".equals(values[0])));
                    logEvtNet.put(Integer.valueOf(name), new Boolean("Y".equals(values[1])));
                }
            }
            log.info("Event configuration properties completed...");
        }catch(Exception e){
            log.error(ERR_CFG, e);
        }
    }

    public static boolean mustLog(int code){
        return mustLog(Integer.valueOf(code));
    }
    
    /**
     * An event is logged if either flag is set; a code absent from a map counts as false for that
     * map.
     */
    public static boolean mustLog(Integer code){
    	Boolean mustLogEvtFile = logEvtFile.get(code);
    	Boolean mustLogEvtNet = logEvtNet.get(code);
    	
    	if (mustLogEvtFile == null) mustLogEvtFile = Boolean.FALSE;
    	if (mustLogEvtNet == null) mustLogEvtNet = Boolean.FALSE;
    	
    	if (!mustLogEvtFile && !mustLogEvtNet){
    		return false;
    	}else{
    		return true;
    	}
    }

    public static boolean mustLogNet(int code){
        return mustLogNet(Integer.valueOf(code));
    }
    
    /**
     * Unlike mustLog, this unboxes the stored flag directly, so the code must be present in the
     * network map.
     */
    public static boolean mustLogNet(Integer code){
        return logEvtNet.get(code).booleanValue();
    }

    public static Properties getAgentProps() {
        return agentProps;
    }

    /**
     * Returns the field itself rather than a copy, so callers such as CommandProcessor change the
     * configuration in place before saving.
     */
    public static HashMap<Integer,Boolean> getLogEvtFile() {
        return logEvtFile;
    }

    public static void setLogEvtFile(HashMap<Integer,Boolean> logEvtFile) {
        Configurator.logEvtFile = logEvtFile;
    }

    public static HashMap<Integer,Boolean> getLogEvtNet() {
        return logEvtNet;
    }

    public static void setLogEvtNet(HashMap<Integer,Boolean> logEvtNet) {
        Configurator.logEvtNet = logEvtNet;
    }

    public static void saveEvtProperties(){
        File file = null;
        try{
         	 Properties prop = new Properties();
             String value;
             
             boolean evtNetValue = false;
             
             // Keys are taken from the file map, and each needs a matching network entry; values
             // are written as Y_N style pairs, the same format the static block reads back.
             for (Map.Entry<Integer, Boolean> entry : logEvtFile.entrySet()) {
            	 	evtNetValue = logEvtNet.get(entry.getKey()).booleanValue();
            		value = (entry.getValue().booleanValue() ? "Y" : "N") + "_" + (evtNetValue ? "Y" : "N");
            		prop.setProperty(String.valueOf(entry.getKey()), value);
             }
             
             // Writes the whole event file; EVTS_PROPERTIES_SAVED_CORRECTLY records whether this
             // write succeeded, and any exception is logged rather than rethrown.
             Utils.saveProperties(AGENT_LOGGIN_FILE, PROPERTIES_LOCATION, prop);
             
             // If everything went fine.
             EVTS_PROPERTIES_SAVED_CORRECTLY = true;
             
        }catch(Exception e){
        	EVTS_PROPERTIES_SAVED_CORRECTLY = false;
            Logger.getLogger("com.welsaren.agent").error("Error saving events properties at file: " + (file != null ? file.getAbsolutePath() : "n/a"));
            Logger.getLogger("com.welsaren.agent").error("Can't save events properties", e);
        }

    }
    
    public static String getCustomSamplerJspLocation(Integer key) {
		return customSamplerJspLocation.get(key);
	}


	public static void setCustomSamplerJspLocation(Integer key, String value) {
		customSamplerJspLocation.put(key, value);
	}
    
	public static String getPingSamplerHost(Integer key) {
		return pingSamplerHost.get(key);
	}


	public static void setPingSamplerHost(Integer key, String value) {
		Configurator.pingSamplerHost.put(key, value);
	}

	/**
	 * Stores the current ping sampler hosts in the agent properties file, if they changed.
	 */
	public static void savePingSamplerHost() {
		
		boolean isModified = false;
		// Ping 1..5 properties are stored in the same property
		String oldPropValue = agentProps.getProperty(PING_SAMPLER_HOST);
		String newPropValue = null;
		
		// Hosts 1 to 5 are joined with commas, empty where unset. With only host 2 set to h, the
		// result is ,h,,, and loadPingSamplerHost reads it back as host 1 empty and host 2 h,
		// since split drops trailing empty parts.
		for (int i = 1; i <= 5; i++) {
			if (newPropValue == null) {
				newPropValue = "";
			} else {
				newPropValue += ",";
			}
			newPropValue += (pingSamplerHost.get(i) == null ? "" : pingSamplerHost.get(i));
		}
		
		// The agent properties file is rewritten only when the joined value differs from the
		// stored one.
		if (newPropValue != null && !newPropValue.equals(oldPropValue)){
            try{
                agentProps.setProperty(PING_SAMPLER_HOST, newPropValue);
            }catch(Exception e){
            }
            // Set values to be saved later.
            isModified = true;
        }
		// Save properties
		if (isModified){
            try{
                Utils.saveProperties(AGENT_PROPERTIES_FILE, PROPERTIES_LOCATION, agentProps);
            }catch(Exception e){
        		log.error(ERR_CFG_SAVE, e);
            }
        }
	}
	
	/**
	 * Stores the current custom sampler JSP locations in the agent properties file, if they changed.
	 */
	public static void saveCustomSamplerJspLocation() {
		boolean isModified = false;
		// Each custom sampling event has its own property
		Iterator<Integer> iterator = customSamplerJspLocation.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			
			// Each key maps to its own property, so key 3 is stored as CustomSampler3.JspLocation.
			String propKey = CUSTOM_SAMPLER_JSP_PROP.replace("#", key.toString());
			String newPropValue = customSamplerJspLocation.get(key);
			String oldPropValue = agentProps.getProperty(propKey);
			// Null locations are skipped, so a location set to null keeps its old stored value.
			if (newPropValue != null && !newPropValue.equals(oldPropValue)) {
				try{
	                agentProps.setProperty(propKey, newPropValue);
	            }catch(Exception e){
	            }
	            // Set values to be saved later.
	            isModified = true;
				
			}
			
		}
			// Save properties
		if (isModified){
	        try{
	            Utils.saveProperties(AGENT_PROPERTIES_FILE, PROPERTIES_LOCATION, agentProps);
	        }catch(Exception e){
	    		log.error(ERR_CFG_SAVE, e);
	        }
	    }
	}

	
	/**
	 * Reads slots 1 to 10; a missing property still puts a null under that key, which
	 * saveCustomSamplerJspLocation then skips.
	 */
	public static void loadCustomSamplerJspLocations() {
		int i = 1;
		while (i <= 10) {
            String propKey = CUSTOM_SAMPLER_JSP_PROP.replace("#", String.valueOf(i));
            customSamplerJspLocation.put(i, agentProps.getProperty(propKey));
			i++;
		}
	}
    

	public static void loadPingSamplerHost() {
		// Ping 1..5 properties are stored in the same property
		String currentProp = agentProps.getProperty(PING_SAMPLER_HOST);
		if (currentProp == null || currentProp.isEmpty()) {
			return;
		} else {
			// Only the first five parts are stored, under keys 1 to 5; fewer parts stop the loop
			// early, and extra parts are ignored.
			String[] hosts = currentProp.split(",");
			
			if (hosts == null) {
				return;
			}
			
			for (int i = 0; i < 5; i++) {
				
				if (hosts.length == i) {
					break;
				}
				
				if (hosts[i] != null) {
					pingSamplerHost.put(i + 1, hosts[i]);
				}				
			}
		}
	}

	
    public static String getDefaultTimerDelayProperty(){
    	// Returns null when the agent properties are unset or lack the key; the per-event lookup
    	// below uses delay_time followed by the event name.
    	return agentProps != null ? agentProps.getProperty("timer.delay_time") : null;
    }

    public static String getEventDelayProperty(String event){
    	return agentProps != null ? agentProps.getProperty("delay_time." + event) : null;
    }
    
    /**
     * Reads config.properties from the default folder; any failure, or a missing
     * monitor_properties.folder value, falls back to the default folder.
     */
    private static String checkCustomPropertiesLocation(){
        String location = null;
    	try{
            Properties config = Utils.loadCommentedProperties(CONFIG_PROPERTIES_FILE, DEFAULT_PROPERTIES_LOCATION);

            location = config.getProperty("monitor_properties.folder");
            if (location == null){
            	return DEFAULT_PROPERTIES_LOCATION;
            }

            String pathSysvar = config.getProperty("path.sysvar");
            if (pathSysvar != null && pathSysvar.length() > 0){
            	// If pathSysvar is provided, the real path is System property value + location
            	System.out.println("------CUSTOM_PATH_SYSVAR=" + pathSysvar);
                // The system property's value, empty if unset, is put in front with no separator
                // added; for example a value of /opt/app/ and a folder of props give
                // /opt/app/props.
                String sysVar = System.getProperty(pathSysvar, "");
            	System.out.println("------CUSTOM_PATH_SYSVAR value =" + sysVar);
            	return sysVar + location;
            }else{
            	// Return the custom path
            	return location;
            }
        }catch(Exception e){
        }
        
        return DEFAULT_PROPERTIES_LOCATION;
    }

}
