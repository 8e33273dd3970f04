/*
 * Build helper that scans the three event type interface sources and writes a properties file and
 * an SQL script, with one entry per int constant. convertFile reads each file line by line, builds
 * both outputs in memory and saves them at the end through Utils.saveFile.
 */
package com.welsaren.build;

import com.welsaren.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GenerateEvtFiles {
	
	/**
	 * Index 0 is a blank placeholder. The loop starts at 1, so each file's index doubles as its
	 * evt_type_subtype value: 1, 2 and 3.
	 */
	public static final String[] fileNames = {
		"",
		"ISamplingEvtTypes",
		"ISingleEvtTypes",
		"ITimedEvtTypes",
	};
	
	public static void main(String[] args) {
		try {
			convertFile("src/main/java/com/welsaren/events", "target");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void convertFile(String sourceDir, String destDir) throws IOException {
		StringBuffer sqlFile = new StringBuffer();
		StringBuffer propFile = new StringBuffer();
		
		String text;
		int posEqual;
		String name = null;
		String code = null;
		String desc = null;
		for(int j=1; j<fileNames.length; j++) {
			BufferedReader br = new BufferedReader(new FileReader(sourceDir + File.separator + fileNames[j] + ".java"));        
	        while ((text = br.readLine()) != null) {
	        		posEqual = text.indexOf("=");
	        		// Only the lines declaring an int constant are read.
	        		if(posEqual>-1 && text.trim().startsWith("int ")) {
	        			// Example: for "int OPEN_CONNECTIONS = 101003; //- Open connections in
	        			// pool" the name is OPEN_CONNECTIONS, the code is 101003 and the
	        			// description is "Open connections in pool". A line without "//-" gets an
	        			// empty description, and String constant lines fail the startsWith test
	        			// and are skipped.
	        			name = text.substring(text.lastIndexOf("int ", posEqual)+3, posEqual).trim();
	        			code = text.substring(posEqual+1, text.lastIndexOf(";")).trim();
	        			desc = text.lastIndexOf("//-") > -1 ? text.substring(text.lastIndexOf("//-")+3).trim() : "";
	        		
		        		sqlFile.append("insert into event_type (evt_type_id, evt_type_name, evt_type_description, evt_type_subtype)" +
		        				" values (" + code + ", '" + name + "', '" + desc + "', " + j + ");\n");
		        		propFile.append(code + " = Y_Y     # " + name + "\n");
	        		}	        		
	        }
	        br.close();
	        sqlFile.append("\n\n");
	        propFile.append("\n\n");
		}
		// Save the files.
		Utils.saveFile(destDir + File.separator + "agent_event_logging_config.properties", propFile.toString());
		Utils.saveFile(destDir + File.separator + "create_db_data_event_types.sql", sqlFile.toString());
	}
}
