package com.welsaren.agent.sampler;

import com.welsaren.events.ISamplingEvtTypes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Implementation to take OS cpu, memory and process samples through WMI.
 * The sampler will call a VB script which by default is at "../scripts/compStatsSilent.vbs".
 * This path can be configured from the properties file, passing it as parameter.
 */
public class WMISampler extends SamplerSkeleton implements ISamplingEvtTypes.IOSEvtType {
	
	/**
	 * This field is static, so init on any instance changes the script for all of them. A relative
	 * path resolves against the working directory.
	 */
	private static String scriptFile = "../scripts/compStatsSilent.vbs";
	private final static double MBYTES = 1024.0 * 1024.0;
	
	@Override
	public void init(Properties props){
		String newScript = (String)props.get("WMISampler.scriptFile");
		scriptFile = (newScript != null ? newScript : scriptFile);
	}
	
	@Override
	public void takeSamples() {
		try{
			String[] results = new String[5];
			int i = 0;
			// //Nologo keeps the banner out of the output, so the first line is the first value.
			// The quotes allow spaces in the path.
			Process proc = Runtime.getRuntime().exec("cscript //Nologo \"" + scriptFile + "\"");
			proc.waitFor();
			
			BufferedReader read = new BufferedReader(new InputStreamReader(
	                  proc.getInputStream()));
			
			while (read.ready()){
				results[i] = read.readLine();
				i++;
			}
			// Closes the process's streams, the reader's among them.
			proc.destroy();
			
			// Expects five lines in this order. Byte counts are divided by MBYTES, so 2147483648
			// gives 2048. More than five lines fail before any event is logged. With fewer lines,
			// parsing fails at the first missing one, after the earlier events are logged.
			logEvent(CPU_USED, Double.parseDouble(results[0]));
			logEvent(MEM_PHY_AVAIL, Double.parseDouble(results[1])/MBYTES);
			logEvent(MEM_TOTAL, Double.parseDouble(results[2])/MBYTES);
			logEvent(MEM_USED, Double.parseDouble(results[3])/MBYTES);
			logEvent(MEM_PAGES_SEC, Double.parseDouble(results[4]));
		}
		catch(Exception e){
			logger.error("WMISampler Error", e);
		}
	}
}
