/*
 * Pings each host that Configurator gives for slots 1 to 5 once, using the OS ping command. It
 * reads the round-trip time from the command's output and logs it as that slot's ping event,
 * together with the host name. The command and the parsing differ between Windows and other
 * systems.
 */
package com.welsaren.agent.sampler;

import com.welsaren.agent.Configurator;
import com.welsaren.events.ISamplingEvtTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Implementation to take ping response times to the configured hosts
 */
public class PingSampler extends SamplerSkeleton implements ISamplingEvtTypes.IOSEvtType {

	@Override
	public void init(Properties props) {
		//No-op	
	}
	
	
	@Override
	public void takeSamples() {
		String host = null;

		// Slot z maps to the event type PING_HOST_z in the chain below.
		for(int z=1; z<=5; z++) {

		 host = Configurator.getPingSamplerHost(z);
		 if(host != null) {
			 Double pingresult = Double.valueOf("9999999999");
			// Only IOException and InterruptedException are caught. A host that does not answer
			// prints no reply line, so it keeps the failure value.
			try {
				String command = "";
				boolean windows = false;

				if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0) {
					command = "ping -n 1 " + host;
					windows = true;
				} else {
					command = "ping -c 1 " + host;
				}

				Process proc = Runtime.getRuntime().exec(command);
				proc.waitFor();

				BufferedReader read = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));

				// The process has already exited, so its output is buffered and ready() stays true
				// until it has all been read.
				while (read.ready()) {
					String line = read.readLine();
					if (windows) {
						StringBuffer result = new StringBuffer();
						if (line.indexOf("TTL") != -1) {
							// For "Reply from host: bytes=32 time=5ms TTL=64", this keeps "
							// time=5ms " and then only its digits, giving 5.
							line = line.substring(line.indexOf("bytes") + 8,
									line.indexOf("TTL"));
							for (int i = 0; i < line.length(); i++) {
								char c = line.charAt(i);
								if (Character.isDigit(c)) {
									result.append(c);
								}
							}
							pingresult = Double.valueOf(result.toString());
							break;
						}
					} else {
						if (line.indexOf("time=") != -1) {
							// For "64 bytes from host: icmp_seq=1 ttl=64 time=0.045 ms", this
							// keeps "0.045 ms" and then cuts it at the space, giving 0.045.
							line = line.substring(line.indexOf("time=") + 5);
							line = line.substring(0, line.indexOf(" "));
							pingresult = Double.valueOf(line);
							break;
						}
					}
				}
				// Closes the process's streams, the reader's among them.
				proc.destroy();
				
			} catch (IOException e) {
				logger.error("PingSampler Error", e);
			} catch (InterruptedException e) {
				logger.error("PingSampler Error", e);
			}
			
			if(z==1) {
				logEvent(PING_HOST_1, host, pingresult);
			} else if(z==2) {
				logEvent(PING_HOST_2, host,pingresult);
			} else if(z==3) {
				logEvent(PING_HOST_3,host,pingresult);
			} else if(z==4) {
				logEvent(PING_HOST_4,host,pingresult);
			} else if(z==5) {
				logEvent(PING_HOST_5, host, pingresult);
			}
		 }
		}

	}

}
