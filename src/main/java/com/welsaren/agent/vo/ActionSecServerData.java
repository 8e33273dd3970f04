/*
 * Holds one session entry reported for a security server: user, host and port, session id, module,
 * functionality, last update and time to recycle. Every field is a String that is stored and
 * returned unchanged, so nothing is parsed or checked here. An instance can be added to an
 * ActionResult through addResult, which takes ActionResultData.
 */
package com.welsaren.agent.vo;

import java.io.Serializable;

public class ActionSecServerData  implements ActionResultData {

	private static final long serialVersionUID = -7933581409585794049L;

	private String user;
	private String hostPort;
	private String sessionId;
	private String module;
	private String functionality;
	private String lastUpdate;
	/**
	 * Kept as text like lastUpdate, so any numeric reading of it is left to the caller.
	 */
	private String milisToRecycle;

	public String getHostPort() {
		return hostPort;
	}

	public void setHostPort(String hostPort) {
		this.hostPort = hostPort;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getFunctionality() {
		return functionality;
	}

	public void setFunctionality(String functionality) {
		this.functionality = functionality;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getMilisToRecycle() {
		return milisToRecycle;
	}

	public void setMilisToRecycle(String milisToRecycle) {
		this.milisToRecycle = milisToRecycle;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
