/*
 * A serializable bean holding one action id string, set and read through its accessors with no
 * checks.
 */
package com.welsaren.agent.vo;

import java.io.Serializable;

/**
 * An action an IAction class offers, named by its id.
 */
public class ActionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionId;

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
