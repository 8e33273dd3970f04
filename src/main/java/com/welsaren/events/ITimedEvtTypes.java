package com.welsaren.events;

/**
 * Event type codes reference. Next blocks for each type
 * Timed events     Apia  =        301000 - 301999
 *                 Custom =        390000 - 390999
 */

public interface ITimedEvtTypes {
	
	
	/**
	 * Codes in this block start at 301004; each value has to remain unique because it is written
	 * to evt_type_id.
	 */
	interface IApiaEvtTypes {
		int SQL = 301004;			//- SQL expression
		int EXECUTE_FORM = 301005;			//- Execute Form
		int EXECUTE_BUS_CLASS = 301006;			//- Execute Business class
		int EXECUTE_SCHEDULER = 301007;			//- Execute Scheduler
		int SYNCH_ENTITY = 301008;			//- Synch. Entity
		int SYNCH_PROCESS = 301009;			//- Synch. Process
		int SYNCH_PRO_ELE = 301010;			//- Synch. Process Element
		int EXECUTE_QUERY = 301011;			//- Execute Query
		int WF_ACQUIRE_TASK = 301012;
		int WF_CANCEL_PROCESS = 301013;
		int WF_CHANGE_TASK_POOL = 301014;
		int WF_CLOSE_INITIAL_TASK = 301015;
		int WF_CLOSE_TASK = 301016;
		int WF_CREATE_PROCESS_INSTANCE = 301017;
		int WF_FINALIZE_PROCESS_INSTANCE = 301018;
		int WF_GET_EVALUATION_PATH = 301019;
		int WF_GET_INITIAL_TASK = 301020;
		int WF_GET_TASK_TO_WORK = 301021;
		int WF_RELEASE_TASK = 301022;
		int WF_RESUME_PROCESS = 301023;
		int WF_SUSPEND_PROCESS = 301024;
		int WF_EXECUTE_CONDITION = 301025;
		int ACTION_SERVLET_EXECUTION = 301026;
		int READY_TASK_LIST = 301027;           	//- Ready task list
		int INPROCESS_TASK_LIST = 301028;           //- Inprocess task list
		int ALL_TASK_LIST = 301029;                 //- All task list
		int EXECUTE_DASHBOARD = 301030;				//- Execute Dashboard
		int EXECUTE_PANEL = 301031;					//- Execute Panel
		int EXECUTE_BI_CUBE_VW = 301032;					//- Execute BI view
		
		// Event code prefixes.
		String PREFIX_EXECUTE_QUERY = "execute_query";
		String PREFIX_EXECUTE_SCHEDULER = "execute_scheduler";
		String PREFIX_EXECUTE_FORM = "execute_form";
		String PREFIX_EXECUTE_BUS_CLASS = "execute_bus_class";
		String PREFIX_SYNCH_ENTITY = "synch_entity";
		String PREFIX_SYNCH_PRO_ELE = "synch_pro_ele";
		String PREFIX_SYNCH_PROCESS = "synch_process";
		
		String PREFIX_READY_TASK_LIST = "ready_task_list";
		String PREFIX_INPROCESS_TASK_LIST = "inprocess_task_list";
		String PREFIX_WF_ACQUIRE_TASK = "wf_acquire_task";
		String PREFIX_WF_CANCEL_PROCESS = "wf_cancel_process";
		String PREFIX_WF_CLOSE_TASK = "wf_close_task";
		String PREFIX_WF_CHANGE_TASK_POOL = "wf_change_task_pool";
		String PREFIX_WF_CLOSE_INITIAL_TASK = "wf_close_initial_task";
		String PREFIX_WF_CREATE_PROCESS_INSTANCE = "wf_create_process_instance";
		String PREFIX_WF_FINALIZE_PROCESS_INSTANCE = "wf_finalize_process_instance";
		String PREFIX_WF_GET_EVALUATION_PATH = "wf_get_evaluation_path";
		String PREFIX_WF_GET_INITIAL_TASK = "wf_get_initial_task";
		String PREFIX_WF_GET_TASK_TO_WORK = "wf_get_task_to_work";
		String PREFIX_WF_RELEASE_TASK = "wf_release_task";
		String PREFIX_WF_RESUME_PROCESS = "wf_resume_process";
		String PREFIX_WF_SUSPEND_PROCESS = "wf_suspend_process";
		String PREFIX_WF_EXECUTE_CONDITION = "wf_execute_condition";
		String PREFIX_SQL = "sql";
		
		String PREFIX_EXECUTE_DASHBOARD = "execute_dashboard";
		String PREFIX_EXECUTE_PANEL = "execute_panel";
	}
		
	/**
	 * Ten reserved codes, 390001 to 390010, inside the 390000 - 390999 custom block.
	 */
	interface ICustomTimedEvtType {
		int CUSTOM_TIMED_EVT_TYPE_1 = 390001;                     //- Custom timed event type 1
		int CUSTOM_TIMED_EVT_TYPE_2 = 390002;                     //- Custom timed event type 2
		int CUSTOM_TIMED_EVT_TYPE_3 = 390003;                     //- Custom timed event type 3
		int CUSTOM_TIMED_EVT_TYPE_4 = 390004;                     //- Custom timed event type 4
		int CUSTOM_TIMED_EVT_TYPE_5 = 390005;                     //- Custom timed event type 5
		int CUSTOM_TIMED_EVT_TYPE_6 = 390006;                     //- Custom timed event type 6
		int CUSTOM_TIMED_EVT_TYPE_7 = 390007;                     //- Custom timed event type 7
		int CUSTOM_TIMED_EVT_TYPE_8 = 390008;                     //- Custom timed event type 8
		int CUSTOM_TIMED_EVT_TYPE_9 = 390009;                     //- Custom timed event type 9
		int CUSTOM_TIMED_EVT_TYPE_10 = 390010;                    //- Custom timed event type 10
		
		/**
		 * PREFIX_CUSTOM_TIMED_N pairs with CUSTOM_TIMED_EVT_TYPE_N by its number N.
		 */
		String PREFIX_CUSTOM_TIMED_1 = "custom_timed_1";
		String PREFIX_CUSTOM_TIMED_2 = "custom_timed_2";
		String PREFIX_CUSTOM_TIMED_3 = "custom_timed_3";
		String PREFIX_CUSTOM_TIMED_4 = "custom_timed_4";
		String PREFIX_CUSTOM_TIMED_5 = "custom_timed_5";
		String PREFIX_CUSTOM_TIMED_6 = "custom_timed_6";
		String PREFIX_CUSTOM_TIMED_7 = "custom_timed_7";
		String PREFIX_CUSTOM_TIMED_8 = "custom_timed_8";
		String PREFIX_CUSTOM_TIMED_9 = "custom_timed_9";
		String PREFIX_CUSTOM_TIMED_10 = "custom_timed_10";
	}
}
