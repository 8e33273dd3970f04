package com.welsaren.events;

/**
 * Event type codes reference. Next blocks for each type
 * Single events    Generic  =    200001 - 200999
 *                  System   =    201001 - 201999
 *                  JVM      =    202000 - 202999
 *                  Db.      =    203000 - 203999
 *                  ..       =      ...  - ...999
 *                  Custom   =    290000 - 290999
 */
public interface ISingleEvtTypes {

	
	/**
	 * Top-level codes in the 200xxx generic block.
	 */
	int GENERIC_EVENT = 200001;                 //-  Generic single event
	int AGENT_DISCONNECTED = 200002;            //-  Agent disconnected error

	/**
	 * Uses the 201xxx block, which the header labels System.
	 */
	interface IApiaEvtType {
		int APIA_GENERIC_EVENT = 201001;            //- APIA generic single event
		int BUS_CLASS_EXCEPTION = 201002;           //- Business class exception
		int CONN_POOL_EMPTY = 201003;               //- Connection pool empty error
	}
		
	/**
	 * Ten reserved codes, 290001 to 290010, inside the 290000 - 290999 custom block.
	 */
	interface ICustomSingleEvtType {
		int CUSTOM_SINGLE_EVT_TYPE_1 = 290001;      			            //- Custom single event type 1
		int CUSTOM_SINGLE_EVT_TYPE_2 = 290002;      			            //- Custom single event type 2
		int CUSTOM_SINGLE_EVT_TYPE_3 = 290003;      			            //- Custom single event type 3
		int CUSTOM_SINGLE_EVT_TYPE_4 = 290004;      			            //- Custom single event type 4
		int CUSTOM_SINGLE_EVT_TYPE_5 = 290005;      			            //- Custom single event type 5
		int CUSTOM_SINGLE_EVT_TYPE_6 = 290006;      			            //- Custom single event type 6
		int CUSTOM_SINGLE_EVT_TYPE_7 = 290007;      			            //- Custom single event type 7
		int CUSTOM_SINGLE_EVT_TYPE_8 = 290008;      			            //- Custom single event type 8
		int CUSTOM_SINGLE_EVT_TYPE_9 = 290009;      			            //- Custom single event type 9
		int CUSTOM_SINGLE_EVT_TYPE_10 = 290010;     			            //- Custom single event type 10
	}
}
