// Stand-in for the IAction classes that an application embedding the agent hands in through
// actions.classes: one action, "echo", whose result status is its parameter.

import com.welsaren.agent.actions.IAction;
import com.welsaren.agent.vo.ActionData;
import com.welsaren.agent.vo.ActionResult;

import java.util.ArrayList;

public class EchoAction implements IAction {

	public ArrayList<ActionData> getActions() {
		ArrayList<ActionData> actions = new ArrayList<ActionData>();
		ActionData echo = new ActionData();
		echo.setActionId("echo");
		actions.add(echo);
		return actions;
	}

	public ActionResult executeAction(String actionCode, String actionParameterValue) {
		if (!"echo".equals(actionCode)) {
			return null;
		}
		ActionResult result = new ActionResult();
		result.setResultStatus(actionParameterValue);
		return result;
	}
}
