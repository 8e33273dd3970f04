package com.welsaren.agent.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *   
 * Description :  Class to contain the result status and result data of an action. 
 *  	
 */

public class ActionResult implements Serializable {
		
	private static final long serialVersionUID = 8822377114465030863L;
	
	private String resultStatus;
	private ArrayList<ActionResultData> data;
	
	
	/**
	 * @return the result status
	 */
	public String getResultStatus() {
		return resultStatus;
	}
	
	/**
	 * @param resultStatus the result status to set
	 */
	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}
	
	/**
	 * @return the data
	 */
	public ArrayList<ActionResultData> getData() {
		return data;
	}
	
	/**
	 * @param data the data to set
	 */
	public void setData(ArrayList<ActionResultData> data) {
		this.data = data;
	}
	
	
	public ActionResult() {
		super();
	}	
	
	/**
	 * Creates the list on first use, so getData returns null until a result is added or setData is
	 * called.
	 */
	public void addResult(ActionResultData result) {
		if(data == null) {
			data = new ArrayList<ActionResultData>();
		}
		data.add(result);
	}

}
