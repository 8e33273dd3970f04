/*
 * Wraps the outcome of a command: an integer code, an optional message and an optional result
 * object. The static factories and the Exception constructor set the code to 0 for success or 1
 * for error, and ok() tests for 0.
 */
package com.welsaren.agent.vo;

import java.io.Serializable;

public class CommandReturn implements Serializable {

	static final long serialVersionUID = 12582913;
	
	private static final int CODE_OK = 0;
	private static final int CODE_ERR = 1;
	
	private Integer returnCode;
	private String message;	
	private Object returnObject;
	
	public CommandReturn() {
	}
	
	/**
	 * Builds an error result from an exception. The message is e.getMessage(), which may be null,
	 * and returnObject stays null.
	 */
	public CommandReturn(Exception e) {
		this.returnCode = CommandReturn.CODE_ERR;
		this.message = e.getMessage();
	}
	
	public static CommandReturn getOkRet() {
		CommandReturn cmdRet = new CommandReturn();
		cmdRet.setCode(CommandReturn.CODE_OK);
		return cmdRet;
	}
	
	public static CommandReturn getErrRet() {
		CommandReturn cmdRet = new CommandReturn();
		cmdRet.setCode(CommandReturn.CODE_ERR);
		return cmdRet;
	}
	
	
	public Integer getCode() {
		return returnCode;
	}

	public void setCode(int returnCode) {
		this.returnCode = returnCode;
	}
	
	public void setCode(Integer returnCode) {
		this.returnCode = returnCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * The comparison unboxes returnCode, so a code must be set first. On an instance from the
	 * no-argument constructor, returnCode is null and this throws NullPointerException.
	 */
	public boolean ok() {
		if(returnCode == CommandReturn.CODE_OK) {
			return true;
		}
		return false;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object object) {
		this.returnObject = object;
	}

    
	@Override
	public String toString() {
		 final String TAB = " | ";
	        
	        String retValue = "";
	        
	        retValue = "[CommandReturn : " + super.toString() + TAB +
	            "returnCode = " + this.returnCode + TAB +
	            "message = " + this.message + TAB +
	            "returnObject = " + this.returnObject + TAB +         
	            " ]";
	        
	        return retValue;
	}
}
