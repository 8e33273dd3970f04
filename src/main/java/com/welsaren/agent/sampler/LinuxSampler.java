package com.welsaren.agent.sampler;

import com.welsaren.events.ISamplingEvtTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * LinuxSampler uses several OS commands to fetch data out of the OS.
 */
public class LinuxSampler extends SamplerSkeleton implements ISamplingEvtTypes.IOSEvtType {
	
	private static final double KBYTES = 1024.0;
	
	public void takeSamples() {
		try {
			ps();
			free();
		}catch(Exception e){
			logger.error("WMISampler Error", e);
		}
	}
	
	
	/**
	 * Gets cpu OS information
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void ps() throws IOException, InterruptedException{
		// ps prints a header, then one %CPU value per process. The values are summed, so 12.5 and
		// 3.0 log 15.5.
		Process proc = Runtime.getRuntime().exec("ps -A -o %cpu");
		proc.waitFor();
		BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        double cpuUsage = 0;
        //Discard header
        if(read.ready()){
        	read.readLine();
        }
        
        // Reading stops as soon as no buffered output is ready.
        while (read.ready()){
        	cpuUsage += Double.parseDouble(read.readLine().trim());
        }
        
        logEvent(CPU_USED, cpuUsage);
	}

	/**
	 * Gets ram OS information
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void free() throws IOException, InterruptedException{
		Process proc = Runtime.getRuntime().exec("free -t");
		proc.waitFor();
		BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        
		//Categories per column
		//0=totalmem
		//1=usedmem
		//2=freemem
		int[] nums = new int[10];
		String[] values = new String[3];
		boolean isChar = false;
		int k = 0;
		
		//First nums.
		nums[0] = 7;
		
		//Read header to find column positions
		if(read.ready()){
        	String header = read.readLine();
        	k = 1;
        	// nums[k], with k counting from 1, gets the index of the last character of header word
        	// k. Value j spans from after word j's end to word j+1's end. If "total" ends at 18,
        	// values[0] is line.substring(8, 19).
        	for(int j = 0 ; j < header.length(); j++){
        		if(header.charAt(j) != ' '){
        			nums[k] = j;
        			isChar = true;
        		}
        		if(header.charAt(j) == ' ' && isChar){
        			k++;
        			isChar = false;
        		}
        	}
        }
		
		//Now get ram memory free
		if(read.ready()){
			String line = read.readLine();
			for(int j = 0 ; j < 3 ; j++){
				values[j] = line.substring(nums[j] + 1, nums[j + 1] + 1  ).trim();
			}
			// free reports kilobytes: 280276 / 1024 gives about 273.7 MB.
			logEvent(MEM_PHY_AVAIL, Double.parseDouble(values[2])/KBYTES);
		}

		//Skip swap
		if(read.ready()){
        	read.readLine();
        }
		
		//Now get total memory, used and free
		if(read.ready()){
			String line = read.readLine();
			for(int j = 0 ; j < 3 ; j++){
				values[j] = line.substring(nums[j] + 1, nums[j + 1] + 1  ).trim();
			}
			logEvent(MEM_TOTAL, Double.parseDouble(values[0])/KBYTES);
			logEvent(MEM_USED, Double.parseDouble(values[1])/KBYTES);
		}
	}
	
	
	
}
