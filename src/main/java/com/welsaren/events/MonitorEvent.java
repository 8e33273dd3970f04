/*
 * Base for monitoring events, holding a type, a code, an internal id, a per-instance number and a
 * closing flag. Every construction draws the next number from a shared synchronized counter.
 * toCodedString writes the shared fields separated by "|". deserialize parses a "|"-separated line
 * whose first field selects a sampling, single or timed event; it fills that kind's fields, then
 * the shared type, internal id and code.
 */
package com.welsaren.events;

import com.welsaren.Utils;

import java.io.Serializable;

public abstract class MonitorEvent implements Serializable {

	static final long serialVersionUID = 4194305;
	
	final static String EVENT_TYPE_CODE_SAMPLE = "1";
	final static String EVENT_TYPE_CODE_SINGLE = "2";
	final static String EVENT_TYPE_CODE_TIMED = "3";
	
	
	private Integer type;
	private String code;
	String internalId;
	int uid;
	boolean closing;
	
		
	/**
	 * Shared by all subclasses and starts at 0. Both constructors reach getStaticId, so each new
	 * instance, including those made by deserialize, gets the next value rather than one taken
	 * from the coded text.
	 */
	private static int staticId = 0;
	private static synchronized int getStaticId() {
		return staticId++;
	}
	public MonitorEvent() {
		uid = getStaticId();
	}
	
	public MonitorEvent(Integer aType, String aCode) {
		this();
		type = aType;
		code = aCode;
	}
	
	public abstract void generateInternalId();
		

	/**
	 * @return the closing
	 */
	public boolean isClosingEvent() {
		return closing;
	}	
	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	public String getInternalId() {
		return internalId;
	}
	
	@Override
	public String toString() {
		String TAB = " | ";
        
        String retValue = "";
        
        retValue = " type = " + this.type + TAB +
            "code = " + this.code + TAB +
            "internalId = " + this.getInternalId();
        
        return retValue;
	}
	
	public String toCodedString() {
		String TAB = "|";
        
        String retValue = "";
        
        retValue = type + TAB +
            internalId + TAB +
            (code != null ? code.replace('|', ':') : code);
        
        return retValue;
	}
	
	public static final MonitorEvent deserialize (String event) {
		final String NULL = "null";
		// Splits on "|". String.split drops trailing empty strings, so a line ending in empty
		// fields yields a shorter array and indexing it throws. Example:
		// "2|200001|a1|x|1|null|1000" gives a SingleEvent with level 1, a null description,
		// timestamp 1000, type 200001, internal id a1 and code x.
		final String[] data = event.split("\\x7C");		
		MonitorEvent retEvt = null;
		
		if(EVENT_TYPE_CODE_SAMPLE.equals(data[0])) {
			//Sampling event. Format: 
			//	{SAMPLE_EVT_TYPE_CODE 0}|{evtType 1}|{internalId 2}|{code 3}|      {value 4}|{description 5}|{sourceTimestamp 6}
			SamplingEvent evt = new SamplingEvent();
			evt.setValue(data[4].equals(NULL) ? null : Double.valueOf(data[4]));
			evt.setSourceTimestamp(Long.valueOf(data[6]));
			retEvt= evt;
		} else if (EVENT_TYPE_CODE_SINGLE.equals(data[0])) {	
			//Single event. Format: 
			//  {SINGLE_EVT_TYPE_CODE 0}|   {evtType 1}|{internalId 2}|{code 3}|{level 4}|          {description 5}|{sourceTimestamp 6}
			SingleEvent evt = new SingleEvent();
			evt.setLevel(Integer.valueOf(data[4]));
			evt.setDescription(data[5].equals(NULL) ? null : Utils.replace(data[5], "<\\n>", "\n"));
			evt.setSourceTimestamp(Long.valueOf(data[6]));
			retEvt= evt;
		} else if (EVENT_TYPE_CODE_TIMED.equals(data[0])) {
			//Timed event. Format: 
			//  {TIMED_EVT_TYPE_CODE 0}|{evtType 1}|{internalId 2}|{code 3}|{value 4}| {description 5}|{startSourceTimestamp 6}|{stopSourceTimestamp 7}|{thread id 8}| {status 9}
			TimedEvent evt = new TimedEvent(data[1]);
			evt.setDescription(data[5].equals(NULL) ? null : Utils.replace(data[5], "<\\n>", "\n"));
			evt.setStartSourceTimestamp(data[6].equals(NULL) ? null : Long.valueOf(data[6]));
			evt.setStopSourceTimestamp(data[7].equals(NULL) ? null : Long.valueOf(data[7]));
			evt.setThreadId(data[8]);
			evt.setStatus(data[9].equals(NULL) ? null : Integer.valueOf(data[9]));
			evt.closing = (evt.getStopSourceTimestamp() != null);
			retEvt= evt;
		} else {
			return null;
		}
		retEvt.type = Integer.valueOf(data[1]);
		retEvt.internalId = data[2];
		retEvt.code = data[3].equals(NULL) ? null : data[3];
		return retEvt;
	}
	
}
