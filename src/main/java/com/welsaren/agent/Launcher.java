/*
 * Starts and stops the monitoring agent, either from the command line or from a host that calls
 * init and destroy. Startup runs in a fixed order: log4j is configured from an explicit file or a
 * located agent_log4j.xml, then the command server and any sampler dispatchers start, then one
 * delay thread per distinct configured timer delay is attached to the monitor logger, and last the
 * event log file name and directory are copied from the EVENT_TREE appender into Configurator. The
 * static dispatchers list links launchSampler, which fills it, to destroy, which stops every entry
 * and then drops the list.
 */
package com.welsaren.agent;

import com.welsaren.Utils;
import com.welsaren.agent.logging.MonitorLogger;
import com.welsaren.agent.logging.MonitorLoggerDelay;
import com.welsaren.agent.net.SimpleCmdServer;
import com.welsaren.agent.sampler.SamplerDispatcher;
import com.welsaren.events.ITimedEvtTypes.IApiaEvtTypes;
import com.welsaren.events.ITimedEvtTypes.ICustomTimedEvtType;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Clase que prepara los loggers, el monitor de eventos, los timer jobs y el servidor de comandos
 * 
 */
public class Launcher {

	/**
	 * Replaced in initLogger by the logger fetched once log4j has been configured.
	 */
	static Logger logger = Logger.getLogger("com.welsaren.agent");
	/**
	 * Every dispatcher started by launchSampler is kept here so destroy can stop it; destroy sets
	 * this to null and launchSampler recreates it when needed.
	 */
	static Collection<SamplerDispatcher> dispatchers = new ArrayList<SamplerDispatcher>();
	
	/**
	 * Inicia el agente
	 */
	public static void main(String[] args) {

		// The first command-line argument, if any, is taken as the log4j configuration path; with
		// none, initLogger looks up agent_log4j.xml instead.
		if(args != null && args.length > 0) {
			init(args[0], false);
		} else {
			init(null, false);
		}
	}
	
	/**
	 * Inicia el agente
	 */
	public static void init() {
		
		init(null, true);
	}

	/**
	 * Inicia el agente	
	 * @param configFile path del archivo de configuracion log4j
	 */
	public static void init(String configFile) {
		
		init(configFile, true);
	}

	/**
	 * initLogger must run first: it configures log4j before the MonitorLogger is looked up.
	 */
	private static void init(String configFile, boolean newThread) {

		initLogger(configFile);
		initNoConfig(newThread);
		initTimerDelaysLogger();
		setFileConfig();
	}

	/**
	 * Each known timed event type, keyed by its name prefix, gets a delay read from Configurator
	 * or else the default delay, and types with the same delay value share one MonitorLoggerDelay
	 * thread polling every 100 ms. Types without a parseable delay get no thread, so MonitorLogger
	 * logs their timers at once.
	 */
	private static void initTimerDelaysLogger() {

		// The cast holds only when the repository builds this logger name through a factory such
		// as MonitorLoggerFactory, which returns a MonitorLogger for exactly this name.
		MonitorLogger monitorLogger = (MonitorLogger)MonitorLogger.getLogger("com.welsaren.agent.logging.MonitorLogger");

		// Maps each event-name prefix, used as the property key, to the numeric event type the
		// delay is registered under.
		HashMap<String, Integer> timerCodes = new HashMap<String, Integer>();
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_QUERY, IApiaEvtTypes.EXECUTE_QUERY); //ejecucion de queries
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_SCHEDULER, IApiaEvtTypes.EXECUTE_SCHEDULER);
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_FORM, IApiaEvtTypes.EXECUTE_FORM);
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_BUS_CLASS, IApiaEvtTypes.EXECUTE_BUS_CLASS);
		timerCodes.put(IApiaEvtTypes.PREFIX_SYNCH_ENTITY, IApiaEvtTypes.SYNCH_ENTITY); //actualizacion de definiciones de entidades
		timerCodes.put(IApiaEvtTypes.PREFIX_SYNCH_PRO_ELE, IApiaEvtTypes.SYNCH_PRO_ELE); //actualizacion de definiciones de process elements
		timerCodes.put(IApiaEvtTypes.PREFIX_SYNCH_PROCESS, IApiaEvtTypes.SYNCH_PROCESS); //actualizacion de definiciones de procesos
		timerCodes.put(IApiaEvtTypes.PREFIX_READY_TASK_LIST, IApiaEvtTypes.READY_TASK_LIST); //consulta de tareas listas para cualquiera
		timerCodes.put(IApiaEvtTypes.PREFIX_INPROCESS_TASK_LIST, IApiaEvtTypes.INPROCESS_TASK_LIST); //consulta de tareas en proceso de cualquiera
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_ACQUIRE_TASK, IApiaEvtTypes.WF_ACQUIRE_TASK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_CANCEL_PROCESS, IApiaEvtTypes.WF_CANCEL_PROCESS); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_CLOSE_TASK, IApiaEvtTypes.WF_CLOSE_TASK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_CHANGE_TASK_POOL, IApiaEvtTypes.WF_CHANGE_TASK_POOL); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_CLOSE_INITIAL_TASK, IApiaEvtTypes.WF_CLOSE_INITIAL_TASK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_CREATE_PROCESS_INSTANCE, IApiaEvtTypes.WF_CREATE_PROCESS_INSTANCE); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_FINALIZE_PROCESS_INSTANCE, IApiaEvtTypes.WF_FINALIZE_PROCESS_INSTANCE); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_GET_EVALUATION_PATH, IApiaEvtTypes.WF_GET_EVALUATION_PATH); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_GET_INITIAL_TASK, IApiaEvtTypes.WF_GET_INITIAL_TASK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_GET_TASK_TO_WORK, IApiaEvtTypes.WF_GET_TASK_TO_WORK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_RELEASE_TASK, IApiaEvtTypes.WF_RELEASE_TASK); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_RESUME_PROCESS, IApiaEvtTypes.WF_RESUME_PROCESS); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_SUSPEND_PROCESS, IApiaEvtTypes.WF_SUSPEND_PROCESS); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_WF_EXECUTE_CONDITION, IApiaEvtTypes.WF_EXECUTE_CONDITION); //procedimiento
		timerCodes.put(IApiaEvtTypes.PREFIX_SQL, IApiaEvtTypes.SQL); //sentencia sql, consideradas todas juntas no en forma separada o especializada
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_DASHBOARD, IApiaEvtTypes.EXECUTE_DASHBOARD); //ejecucion de dashboard
		timerCodes.put(IApiaEvtTypes.PREFIX_EXECUTE_PANEL, IApiaEvtTypes.EXECUTE_PANEL); //ejecucion de panel
		
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_1, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_1);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_2, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_2);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_3, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_3);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_4, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_4);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_5, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_5);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_6, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_6);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_7, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_7);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_8, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_8);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_9, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_9);
		timerCodes.put(ICustomTimedEvtType.PREFIX_CUSTOM_TIMED_10, ICustomTimedEvtType.CUSTOM_TIMED_EVT_TYPE_10);

		String defaultDelayTime = Configurator.getDefaultTimerDelayProperty();
		// An empty default counts as no default. An empty per-type value is not replaced, since
		// only null falls back, and it then fails to parse, leaving that type without a delay.
		if(defaultDelayTime != null && defaultDelayTime.length() == 0) defaultDelayTime = null;

		HashMap<Long, MonitorLoggerDelay> delays = new HashMap<Long, MonitorLoggerDelay>();
		for(Map.Entry<String, Integer> entry : timerCodes.entrySet()) {

			String aDelayTime = Configurator.getEventDelayProperty(entry.getKey());
			if(aDelayTime == null) aDelayTime = defaultDelayTime;
			Long delayTime = null;

			// create the delay execution
			try { delayTime = Long.parseLong(aDelayTime); } catch (Exception e) {}
			// A null or non-numeric value makes parseLong throw; the exception is swallowed and
			// the type is skipped.
			if(delayTime == null) continue;

			// One thread per distinct delay: if query and form timers are both set to 500, the
			// first creates the 500 ms thread and the second reuses it, so startDelays starts a
			// single thread for both.
			if(!delays.containsKey(delayTime)) delays.put(delayTime, new MonitorLoggerDelay(monitorLogger, delayTime, 100));
			MonitorLoggerDelay aMonitorLoggerDelay = delays.get(delayTime);

			aMonitorLoggerDelay.setContextClassLoader(null);
			aMonitorLoggerDelay.setName("MonitorLoggerDelay - delayTime=" + delayTime);

			// The type code routes startTimer and stopTimer to this thread; the name records the
			// delay for getTypeNames.
			monitorLogger.addTimeDelay(entry.getValue(), aMonitorLoggerDelay, entry.getKey());
		}

		// start the timed delays
		monitorLogger.startDelays();
	}

	/**
	 * Inicia el agente sin usar el archivo de configuracion de log4j
	 * 
	 */
	public static void initNoConfig() {
		
		initNoConfig(true);
	}
	
	/**
	 * Inicia el agente sin usar el archivo de configuracion de log4j
	 * 
	 */
	private static void initNoConfig(boolean newThread) {
		
		logger.info("Starting Agent Command Server ... ");
        SimpleCmdServer.init(Configurator.COMMAND_SERVER_PORT);
		
        if(Configurator.LAUNCH_SAMPLER) {
        	logger.info("Starting SamplerDispatcher ... ");
        	// Called with true, so each dispatcher gets its own thread and this returns after
        	// starting them, whatever newThread holds.
        	launchSampler(true);
        }
		
		setFileConfig();
	}

	/**
	 * Configura el sistema de logs.
	 * @param configFile path del archivo de configuracion log4j.properties o log4j.xml
	 */
	public static void initLogger(String configFile) {

		System.out.println("\n\n Launcher.initLogger ---- configFile = " + configFile);
		// An explicit path is used only when the file exists; its format is chosen by a
		// case-sensitive .xml suffix, so a name ending in .XML is read as a properties file.
		if(configFile != null && (new File(configFile)).exists()) {
			if(configFile.endsWith(".xml"))
				DOMConfigurator.configure(configFile);
			else
				PropertyConfigurator.configure(configFile);
		} else {
			// Otherwise File and URL locations are each configured by a case-insensitive suffix
			// check; any other result, including null, leaves log4j as it was.
			Object location = Utils.getPropertiesFileLocation("agent_log4j.xml", Configurator.PROPERTIES_LOCATION);
			if(location instanceof File) {
				String filePath = ((File) location).getAbsolutePath();
				if(filePath.toLowerCase().endsWith(".xml"))
					DOMConfigurator.configure(filePath);
				else
					PropertyConfigurator.configure(filePath);
			} else if(location instanceof URL) {
				String filePath = ((URL) location).toExternalForm();
				if(filePath.toLowerCase().endsWith(".xml"))
					DOMConfigurator.configure((URL)location);
				else
					PropertyConfigurator.configure((URL)location);
			} 
		}

		logger = MonitorLogger.getLogger("com.welsaren.agent");
	}

	/**
	 * Crea uno o mas objetos SamplerDispatcher, uno por cada tiempo de espera configurado.
	 */
	public static void launchSampler(boolean newThread) {

		// Pairs SAMPLER_CLASSES_SLEEP_TIME[i] with SAMPLER_CLASSES[i] by index, so the class array
		// must be at least as long. Sleep times {1000, 5000, 1000} for classes {A, B, C} give 1000
		// -> [A, C] and 5000 -> [B], hence two dispatchers.
		HashMap<Long, Collection<String>> samplersBySleepTime = new HashMap<Long, Collection<String>>();
		if(Configurator.SAMPLER_CLASSES_SLEEP_TIME != null)
			for(int i=0; i<Configurator.SAMPLER_CLASSES_SLEEP_TIME.length; i++) {
				Long sleepTime = Configurator.SAMPLER_CLASSES_SLEEP_TIME[i]; 
				if(!samplersBySleepTime.containsKey(sleepTime))
					samplersBySleepTime.put(sleepTime, new ArrayList<String>());
				samplersBySleepTime.get(sleepTime).add(Configurator.SAMPLER_CLASSES[i]);
			}
		
		// destroy sets the list to null, so a relaunch after destroy starts with a fresh list.
		if(dispatchers == null) dispatchers = new ArrayList<SamplerDispatcher>();
		
		for(Long sleepTime : samplersBySleepTime.keySet()) {
			Collection<String> samplers = samplersBySleepTime.get(sleepTime);
			SamplerDispatcher dispatcher = new SamplerDispatcher(samplers, sleepTime);
			dispatchers.add(dispatcher);
			if(newThread) {
				Thread th = new Thread(dispatcher);
				th.setContextClassLoader(null);
				th.setName("WelsaRen - SamplerDispatcher");
				th.start();
			} else {
				// Without a new thread the dispatcher runs on the caller's thread, so the next
				// sleep-time group is created only after this run returns.
				dispatcher.run();
			}
		}
	}

	/**
	 * Obtiene los parametros de configuracion de logs (Configurator.LOGGING_FILES, Configurator.LOG_FILE_NAME, Configurator.LOG_FILE_DIRECTORY).
	 */
	public static void setFileConfig() {

		Logger fileLogger = MonitorLogger.getLogger("com.welsaren.agent.logging.MonitorLogger");
		if(fileLogger != null) {
			// The EVENT_TREE appender must be a FileAppender or the cast throws; with no such
			// appender the Configurator fields keep their previous values.
			FileAppender appender = (FileAppender)fileLogger.getAppender("EVENT_TREE");
			if(appender != null) {
				Configurator.LOGGING_FILES = true;
				Configurator.LOG_FILE_NAME = Utils.getFileName(appender.getFile());
				Configurator.LOG_FILE_DIRECTORY = Utils.getDirectory(appender.getFile());
			}
		}
	}

	/**
	 * Finaliza el agente
	 * 
	 */
	public static void destroy() {

		System.out.println("Stopping timed delays");
		// Failures stopping the delays are printed, not thrown, so samplers and the command server
		// are still stopped.
		try {
			MonitorLogger monitorLogger = (MonitorLogger)MonitorLogger.getLogger("com.welsaren.agent.logging.MonitorLogger");
			monitorLogger.stopDelays();
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Stopping samplers");
		// A second destroy finds the list cleared and has no samplers to stop.
		if(dispatchers != null) for(SamplerDispatcher d : dispatchers) {
			d.stop();
		}

		dispatchers = null;
		
		System.out.println("Stopping command server");
		SimpleCmdServer.shutdown();
		
		System.out.println("Agent Stopped");
	}
}
