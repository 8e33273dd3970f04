package com.welsaren.agent.sampler;

import com.welsaren.agent.Configurator;
import com.welsaren.events.ISamplingEvtTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Custom JSP Sampling class
 * This class expects the name/location of the JSP to be configured for its custom sampler number.
 * The JSP must return a number as output.
 */
public class CustomSampler extends SamplerSkeleton implements ISamplingEvtTypes.ICustomSampleEvtType{
	
	String jspLocation;
	Integer customSamplerNumber = null; 	//Integer to capture custom sampler number to read from Properties file
	Integer customSamplerCode = null; 		//Integer to capture custom sampler code to set on event

	@Override
	public void init(Properties props) {}
	
	/**
	 * Method to init necessary info to be able to generate events.
	 * @param nCustomSamplerNumber 
	 */
	public void init(String nCustomSamplerNumber){
		try{
			customSamplerNumber = Integer.valueOf(nCustomSamplerNumber);
			// Looks up the constant CUSTOM_SAMPLE_EVT_TYPE_<n>; getInt(null) works because
			// interface fields are static. A non-numeric argument or a missing constant leaves
			// customSamplerCode null.
			Field f = ISamplingEvtTypes.ICustomSampleEvtType.class.getDeclaredField( "CUSTOM_SAMPLE_EVT_TYPE_" + nCustomSamplerNumber );
			customSamplerCode = f.getInt( null );
		}
		catch(Exception e){
			//No Op. If not configured, ignore.
		}
	}

	@Override
	public void takeSamples() {
		
		String data = "9999999999";
		BufferedReader in = null;
		
		try{
			// The location is fetched on every sample, using the number given to init(String).
			jspLocation = Configurator.getCustomSamplerJspLocation(customSamplerNumber);
			URL url = new URL(jspLocation);
			URLConnection conn = url.openConnection();
			
			//Parse JSP response
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			// The last non-blank trimmed line wins, so "  \n 42.5 \n" logs 42.5. If no such line
			// is read, the default above is logged.
			while ((inputLine = in.readLine()) != null)  {
				inputLine = inputLine.trim();
				
				if( inputLine.length() > 0 && !"\n".equals(inputLine) && !"\t".equals(inputLine) ){
					data = inputLine;
				}
			}
		}
		catch(MalformedURLException e){
			logger.error("CustomSampler" + customSamplerNumber + "Error", e);
		} 
		catch (IOException e) {
			logger.error("CustomSampler" + customSamplerNumber + "Error", e);
		}
		finally{
			if(in != null){
				try{
					in.close();
				}
				catch(IOException e){
					//No op
				}
			}
		}
		
		// A non-numeric response throws NumberFormatException out of this method.
		logEvent(customSamplerCode, Double.parseDouble(data));
	}
	
}
