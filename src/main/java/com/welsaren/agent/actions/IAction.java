/*
 * Contract for an action class: it lists its actions and runs one by id with an optional parameter
 * value.
 */
package com.welsaren.agent.actions;

import com.welsaren.agent.vo.ActionData;
import com.welsaren.agent.vo.ActionResult;

import java.util.ArrayList;

public interface IAction {

	public ArrayList<ActionData> getActions();
	
	public ActionResult executeAction(String actionCode, String actionParameterValue);
}
