/*
 * Integer codes naming agent commands: 1 to 11 in sequence, plus two test codes, 9998 and 9999.
 * All values are distinct.
 */
package com.welsaren.agent.vo;

public interface ICommandTypes {
	int CONNECT = 1;
	int SHUTDOWN = 2;
	int GET_LAST_COMMAND = 3;
	int GET_EVT_CONFIGURATION = 4;
	int SET_EVT_CONFIGURATION = 5;
	int CHECK_FOR_LOG_FILE = 6;
	int REQUEST_LOG_FILE = 7;
	int REQUEST_AGENT_ACTIONS_LIST = 8;
	int EXECUTE_AGENT_ACTION = 9;
	int SET_AGENT_CONFIGURATION = 10;
	int GET_AGENT_CONFIGURATION = 11;
	
	// Test commands
	int TEST_ECHO = 9998;
	int TEST_ERROR = 9999;
}
