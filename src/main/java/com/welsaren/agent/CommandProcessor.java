/*
 * Handles agent commands: each public method takes a CommandEvent and answers with a CommandReturn
 * built from CommandReturn.getOkRet or getErrRet. Most handlers read or change the static state
 * held in Configurator. That state covers the per-event file and network flag maps, the ping host
 * and custom JSP location tables, and the log directory settings. Reads and writes of
 * configuration use matching shapes, so a map from getAgentConfiguration can be edited and sent
 * back to setAgentConfiguration, which then saves all three property sets. Listing and running
 * actions is handed to the ActionsManager singleton, with exceptions wrapped rather than thrown.
 */
package com.welsaren.agent;

import com.welsaren.Utils;
import com.welsaren.agent.actions.ActionsManager;
import com.welsaren.agent.logging.MonitorLogger;
import com.welsaren.agent.vo.AgentInfo;
import com.welsaren.agent.vo.CommandEvent;
import com.welsaren.agent.vo.CommandReturn;
import com.welsaren.agent.vo.ICommandTypes;
import com.welsaren.events.SamplingEvent;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommandProcessor implements ICommandTypes{

    static Logger logger = Logger.getLogger("com.welsaren.agent");
    /**
     * The cast requires the logger registered under this name to be a MonitorLogger; otherwise
     * class initialisation fails with a ClassCastException.
     */
    static MonitorLogger monLogger = (MonitorLogger)Logger.getLogger("com.welsaren.agent.logging.MonitorLogger");

    private static CommandProcessor theInstance;

    private CommandProcessor(){

    }

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static CommandProcessor getInstance() {
        if (theInstance == null)
            theInstance = new CommandProcessor();
        return theInstance;
    }
    
    /**
     * Ignores the event and describes the host and JVM from the platform MXBeans, returning an
     * AgentInfo as the return object.
     */
    public CommandReturn connect(CommandEvent event){
        CommandReturn retCmd = CommandReturn.getOkRet();
        
        AgentInfo agtInfo = new AgentInfo();
        
        // Agent
        agtInfo.setAgtName(Configurator.AGENT_NAME);
        
        //SO
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        agtInfo.setAgtInfoOsArch(osBean.getArch());
        agtInfo.setAgtInfoOsAvailProcessors(osBean.getAvailableProcessors());
        agtInfo.setAgtInfoOsName(osBean.getName());
        agtInfo.setAgtInfoOsVersion(osBean.getVersion());
     
       //JVM
        RuntimeMXBean runBean = ManagementFactory.getRuntimeMXBean();
        agtInfo.setAgtInfoJvmName(runBean.getName());
        agtInfo.setAgtInfoJvmSpecName(runBean.getSpecName());
        agtInfo.setAgtInfoJvmSpecVendor     (runBean.getSpecVendor ());  
        agtInfo.setAgtInfoJvmSpecVersion    (runBean.getSpecVersion ());
        agtInfo.setAgtInfoJvmVmName         (runBean.getVmName ());     
        agtInfo.setAgtInfoJvmVmVendor       (runBean.getVmVendor ());     
        agtInfo.setAgtInfoJvmVmVersion      (runBean.getVmVersion ());
        // This is the millisecond timestamp taken when Configurator was initialised, not an
        // elapsed duration.
        agtInfo.setAgtInfoJvmUptime         (Configurator.upTime);
        
        // return
        retCmd.setReturnObject(agtInfo);
        
        return retCmd;
    }
    
    public CommandReturn getLastCommand(CommandEvent event){
        CommandReturn retCmd = CommandReturn.getOkRet();
        // The event message is passed straight to the monitor logger as the lookup argument, and
        // whatever it returns, including null, becomes the return object.
        retCmd.setReturnObject(monLogger.getLastEvent(event.getMessage()));
        return retCmd;
    }

    @Deprecated
    public CommandReturn getEventConfiguration(CommandEvent event){
        CommandReturn retCmd = CommandReturn.getOkRet();
        
        // Both getters return Configurator's live maps, so this method only reads them; the keys
        // come from the file map alone.
        HashMap<Integer,Boolean> file = Configurator.getLogEvtFile();
        HashMap<Integer,Boolean> net = Configurator.getLogEvtNet();
        
        HashMap<Integer,String> map = new HashMap<Integer, String>(file.size());
        
        for (Map.Entry<Integer,Boolean> entry: file.entrySet()) {
            if (entry != null){
                // Each value is the file flag, a hyphen, then the network flag, for example
                // true-false, which is the format setEventConfiguration splits apart again.
                map.put(entry.getKey(), file.get(entry.getKey()).toString() + "-" + net.get(entry.getKey()).toString());
            }
        }
        
        retCmd.setReturnObject(map);
        return retCmd;
    }

    public CommandReturn getAgentConfiguration(CommandEvent event){
        CommandReturn retCmd = CommandReturn.getOkRet();
        
        HashMap<Integer,Boolean> file = Configurator.getLogEvtFile();
        HashMap<Integer,Boolean> net = Configurator.getLogEvtNet();
        
        HashMap<Integer,String[]> map = new HashMap<Integer, String[]>(file.size());
        
        for (Map.Entry<Integer,Boolean> entry: file.entrySet()) {
            if (entry != null){
            	// Slot 0 holds the file flag and slot 1 the network flag; slot 2 holds an extra
            	// value and stays null unless the code is a custom or ping sampling event.
            	String[] s = new String[3];
            	s[0] = file.get(entry.getKey()).toString();
            	s[1] = net.get(entry.getKey()).toString();
            	
            	// Get the JSP location for custom samplers or the host for ping samplers
                if (SamplingEvent.isCustomSamplingEvent(entry.getKey())) {
                	// The sampler number is the decimal text of the code after its first two
                	// characters; for instance a code of 1207 gives 07, parsed as 7.
                	int customSamplerNumber =  Integer.parseInt(Integer.toString((entry.getKey().intValue())).substring(2));
                	s[2] = Configurator.getCustomSamplerJspLocation(customSamplerNumber);
                } else if (SamplingEvent.isPingSamplingEvent(entry.getKey())) {
                	// Here the first three characters are dropped and 5 is subtracted; for
                	// instance 10007 gives 07, so ping number 2.
                	int pingNumber = Integer.parseInt(Integer.toString((entry.getKey().intValue())).substring(3)) - 5;
                	s[2] = Configurator.getPingSamplerHost(pingNumber);
                }
                
                map.put(entry.getKey(), s);
            }
        }
        
        retCmd.setReturnObject(map);
        return retCmd;
    }

    @Deprecated
    public CommandReturn setEventConfiguration(CommandEvent event){
        // The data must be a HashMap from event code to a string such as true-false; the cast does
        // not check the generic types.
        HashMap<Integer,String> map = (HashMap<Integer,String>)event.getData();
        HashMap<Integer,Boolean> file = Configurator.getLogEvtFile();
        HashMap<Integer,Boolean> net = Configurator.getLogEvtNet();
        
        String[] s = null;

        for (Map.Entry<Integer,String> entry: map.entrySet()) {
            if (entry != null){
            	s = entry.getValue().split("-");
                // new Boolean(String) gives true only for true in any letter case, so any other
                // text turns the flag off; entries go straight into Configurator's live maps.
                file.put(entry.getKey(), new Boolean(s[0]));
                net.put(entry.getKey(), new Boolean(s[1]));
            }
        }
        
        Configurator.saveEvtProperties();
        return CommandReturn.getOkRet();
    }

    /**
     * Sets the enable flags, by sample and values.
     */
    public CommandReturn setAgentConfiguration(CommandEvent event){    	
        // Expects the shape returned by getAgentConfiguration: each array needs at least three
        // elements, with the flags as text in slots 0 and 1 and the extra value in slot 2.
        HashMap<Integer,String[]> map = (HashMap<Integer,String[]>) event.getData();
        HashMap<Integer,Boolean> file = Configurator.getLogEvtFile();
        HashMap<Integer,Boolean> net = Configurator.getLogEvtNet();
        
        String[] s = null;

        for (Map.Entry<Integer,String[]> entry: map.entrySet()) {
            if (entry != null){
            	s = entry.getValue();
            	Integer code = entry.getKey();
                file.put(code, new Boolean(s[0]));
                net.put(code, new Boolean(s[1]));
                
                String additional = s[2];
                
                // Set the JSP location for custom samplers or the host for ping samplers
                if (SamplingEvent.isCustomSamplingEvent(code)) {
                	// Uses the same code-to-number mapping as getAgentConfiguration, so a value
                	// read there is written back to the same sampler slot.
                	int customSamplerNumber =  Integer.parseInt(Integer.toString((code.intValue())).substring(2));
                	Configurator.setCustomSamplerJspLocation(customSamplerNumber, additional);
                } else if (SamplingEvent.isPingSamplingEvent(code)) {
                	int pingNumber = Integer.parseInt(Integer.toString((code.intValue())).substring(3)) - 5;
                	Configurator.setPingSamplerHost(pingNumber, additional);
                }
            }
        }
        
        // All three stores are written after the loop; the ping and JSP saves rewrite the agent
        // properties file only when a value differs from what it already holds.
        Configurator.saveEvtProperties();
        Configurator.savePingSamplerHost();
        Configurator.saveCustomSamplerJspLocation();
        
        
        return CommandReturn.getOkRet();
    }

    public CommandReturn checkLogFiles(CommandEvent event){

        CommandReturn ret = CommandReturn.getOkRet();

        // Without a message a fixed default string is used; its first ten characters form the day
        // string that directory names are compared against.
        String lastFile = event.getMessage() != null ? event.getMessage() : "0000-00-00-00-00";
        String day = lastFile.substring(0, 10);
        // The reference name is LOG_FILE_NAME, a dot, the message, then .zip; file names are
        // compared to it as plain strings.
        String lastFileName = Configurator.LOG_FILE_NAME + "." + lastFile + ".zip";

        if (Configurator.LOG_FILE_DIRECTORY != null){
            File[] directories = Utils.listDirectory(Configurator.LOG_FILE_DIRECTORY);
            if (directories != null){
                Collection<File> filesToDelete = new ArrayList<File>();
                Collection<File> directoriesToDelete = new ArrayList<File>();

                for (int i=0;i<directories.length;i++){
                    if (directories[i].isDirectory()){
                        // Directories whose names sort before the day are whole past days; they
                        // are queued for removal unless files are kept after transfer.
                        if (directories[i].getName().compareTo(day) < 0){
                            if (!Configurator.KEEP_FILES_AFTER_TRANSFER){
                                directoriesToDelete.add(directories[i]);
                            }
                        }else{
                            File[] files = Utils.listDirectory(directories[i].getAbsolutePath());
                            String name;

                            if (files != null){
                                for (int j=0;j<files.length;j++){
                                    name = files[j].getName();

                                    // Files that sort at or before the reference name count as
                                    // already transferred and are queued for deletion when
                                    // KEEP_FILES_AFTER_TRANSFER is false.
                                    if (name.compareTo(lastFileName) <= 0){
                                        if (!Configurator.KEEP_FILES_AFTER_TRANSFER){
                                            filesToDelete.add(files[j]);
                                        }
                                    }else{
                                        // The first later .zip file found becomes the message,
                                        // telling the caller which file comes next. The break
                                        // leaves only this directory's loop, and the null check
                                        // keeps a later directory from overwriting the earliest
                                        // match.
                                        if (".zip".equals(name.substring(name.length() - 4))){
                                            if (ret.getMessage() == null){
                                                ret.setMessage(files[j].getAbsolutePath());
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Delete files
                for (File toDelete: filesToDelete){
                    // Deletion starts only once the scan is complete; failures, whether a false
                    // return or an exception, are ignored.
                    try{
                        toDelete.delete();
                    }catch(Exception e){
                    }
                }

                // Delete directories
                for (File directoryToDelete: directoriesToDelete){
                    // Only the directory's direct entries are deleted before the directory itself;
                    // File.delete fails on a non-empty directory, so a nested subdirectory with
                    // content leaves its parent in place.
                    File[] files = directoryToDelete.listFiles();
                    if (files != null){
                        for (File toDelete: files){
                            try{
                                toDelete.delete();
                            }catch(Exception e){
                            }
                        }
                    }
                    try{
                        directoryToDelete.delete();
                    }catch(Exception e){
                    }
                }
            }
        }

        // The message stays null when no newer zip exists, or when LOG_FILE_DIRECTORY is unset or
        // cannot be listed.
        return ret;
    }
    
    /**
     * Any exception while listing actions is returned as the error return's object instead of
     * being thrown to the caller.
     */
    public CommandReturn getAgentActions(CommandEvent event){
    	try {
    		
	    	CommandReturn ret = CommandReturn.getOkRet();
			ret.setReturnObject(ActionsManager.getInstance().getActions());
			return ret;
			
    	} catch (Exception e) {
			
			CommandReturn errRet = CommandReturn.getErrRet();
			errRet.setReturnObject(e);
			return errRet;
			
		}
    }

    public CommandReturn executeAgentAction(CommandEvent event){
    	try {
	    	CommandReturn ret = CommandReturn.getOkRet();
			// The event data must be the action's name as a String; a wrong type fails the cast
			// and ends up in the error return like any other exception.
			ret.setReturnObject(ActionsManager.getInstance().executeAction((String)event.getData()));
			return ret;
    	} catch (Exception e) {
			CommandReturn errRet = CommandReturn.getErrRet();
			errRet.setReturnObject(e);
			return errRet;
		}
    }
}
