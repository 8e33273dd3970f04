/*
 * Keeps one shared instance that loads the configured action classes once by reflection and routes
 * action requests to them. getActions lists every loaded class's actions with each id prefixed by
 * its class name and a "-", and executeAction splits such a code back to pick the class and pass
 * it the bare id and an optional parameter.
 */
package com.welsaren.agent.actions;

import com.welsaren.agent.Configurator;
import com.welsaren.agent.vo.ActionData;
import com.welsaren.agent.vo.ActionResult;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ActionsManager {

	static Logger logger = Logger.getLogger("com.welsaren.agent");

	private ArrayList<IAction> actions = new ArrayList<IAction>();
	private static boolean loaded = false;
	
	private static ActionsManager theInstance;
	
	private ActionsManager() {
		
	}
	
	public static ActionsManager getInstance() {
		if(theInstance == null) theInstance = new ActionsManager();
		return theInstance;
	}
	
	public void setupActions() {
		
		// The flag is static and set even when some classes failed, so loading happens once. With
		// no action classes configured the list stays empty.
		if(loaded) return;
		
		logger.info("Loading action classes ...");
		ClassLoader loader = this.getClass().getClassLoader();
		for(int i=0; Configurator.ACTION_CLASSES != null && i<Configurator.ACTION_CLASSES.length; i++) {
			
			try {
				// Each class needs a public no-argument constructor and must implement IAction;
				// any failure is logged and that class skipped, so the rest still load.
				Class<?> myClass = loader.loadClass(Configurator.ACTION_CLASSES[i]);
				IAction actionClass = (IAction)myClass.newInstance();
				actions.add(actionClass);
				logger.info("\t Action class loaded : " + Configurator.ACTION_CLASSES[i]);
			} catch (Exception e) {
				logger.error("\t Error loading action class : " + Configurator.ACTION_CLASSES[i], e);
			}
		}
		logger.info("Finished loading action classes.");
		loaded = true;
	}
	
	public ArrayList<ActionData> getActions() {

		setupActions();

		ArrayList<ActionData> arrRet = new ArrayList<ActionData>();
		for(int i=0; i<actions.size(); i++) {
			ArrayList<ActionData> classActions = actions.get(i).getActions();
			if(classActions != null) {
				Iterator<ActionData> it = classActions.iterator();
				while(it.hasNext()) {
					ActionData data = it.next();
					// The id is rewritten on the object the action class returned, e.g. "restart"
					// from pkg.MyAction becomes "pkg.MyAction-restart".
					data.setActionId(actions.get(i).getClass().getName() + "-" + data.getActionId());
					arrRet.add(data);
				}
			}
		}
		
		return arrRet;
	}

	public ActionResult executeAction(String actionCode) {
		
		// Loads the actions first, as getActions does. "pkg.MyAction-restart<##########>-5" gives id
		// "restart" and parameter "-5": only the first "-", after the class name, splits the code.
		setupActions();
		String[] arrCode = actionCode.split("-", 2);
		for(int i=0; i<actions.size(); i++) {
			IAction classAction = actions.get(i);
			if(classAction.getClass().getName().equals(arrCode[0])) {
				String paramValue = null;
				// A code with no "-" yields a one-element array, so reading arrCode[1] throws
				// ArrayIndexOutOfBoundsException once the whole code matches a class name.
				String actionId = arrCode[1];
				if(actionId.indexOf("<##########>") > -1) {
					String[] arr = actionId.split("<##########>");
					actionId = arr[0];
					// With nothing after the marker, split drops the trailing empty string and the
					// parameter stays null.
					if(arr.length > 1) paramValue = arr[1];
				}
				
				return classAction.executeAction(actionId, paramValue);
			}
		}
		
		// Reached when no loaded class has the given name.
		return null;
	}
}
