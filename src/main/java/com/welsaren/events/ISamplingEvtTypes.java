package com.welsaren.events;

/**
 * Event type codes reference. Next blocks for each type
 * Sampling events  System =      101000 - 101999
 *                  OS     =      102000 - 102999
 *                  JVM    =      103000 - 103999
 *                  Oracle =      104000 - 104999 
 *                  ...            ...
 *                  Custom =      190000 - 190999
 */
public interface ISamplingEvtTypes {
		
	/**
	 * Uses the 101xxx block, which the header labels System.
	 */
	interface IApiaEvtType {
		int MAX_CONN_POOL_SIZE = 101001;             //- Maximum connection pool size
		int MIN_CONN_POOL_SIZE = 101002;             //- Minimum connection pool size
		int OPEN_CONNECTIONS = 101003;               //- Open connections in pool
		int SEC_SERVER_SESSION_COUNT = 101004;       //- Security server session count
		int SEC_SERVER_EXECUTION_COUNT = 101005;     //- Security server execution count
		int SEC_SERVER_DESIGN_COUNT = 101006;        //- Security server design count
		int SEC_SERVER_BI_COUNT = 101007;            //- Security server BI count
		int APIA_AVAILABILITY = 101008;              //- Apia request availability
	}
		
	/**
	 * Ten reserved codes, 190001 to 190010, inside the 190000 - 190999 custom block.
	 */
	interface ICustomSampleEvtType {
		int CUSTOM_SAMPLE_EVT_TYPE_1 = 190001;      			            //- Custom sample event type 1
		int CUSTOM_SAMPLE_EVT_TYPE_2 = 190002;      			            //- Custom sample event type 2
		int CUSTOM_SAMPLE_EVT_TYPE_3 = 190003;      			            //- Custom sample event type 3
		int CUSTOM_SAMPLE_EVT_TYPE_4 = 190004;      			            //- Custom sample event type 4
		int CUSTOM_SAMPLE_EVT_TYPE_5 = 190005;      			            //- Custom sample event type 5
		int CUSTOM_SAMPLE_EVT_TYPE_6 = 190006;      			            //- Custom sample event type 6
		int CUSTOM_SAMPLE_EVT_TYPE_7 = 190007;      			            //- Custom sample event type 7
		int CUSTOM_SAMPLE_EVT_TYPE_8 = 190008;      			            //- Custom sample event type 8
		int CUSTOM_SAMPLE_EVT_TYPE_9 = 190009;      			            //- Custom sample event type 9
		int CUSTOM_SAMPLE_EVT_TYPE_10 = 190010;     			            //- Custom sample event type 10
	}

	/**
	 * Codes are not in declaration order (103005 comes before 103003); the numeric value
	 * identifies the event, not the position.
	 */
	interface IJVMEvtType {
		int MEM_HEAP_MAX = 103001;	//- Memory Heap Max 
		int MEM_HEAP_USED = 103002;	//- Memory Heap Used
		int MEM_HEAP_PERC = 103005;	//- Memory Heap Used Percent
		int MEM_NON_HEAP_MAX = 103003;	//- Memory Non Heap Max
		int MEM_NON_HEAP_USED = 103004;	//- Memory Non Heap Used
		int MEM_NON_HEAP_PERC = 103006;	//- Memory Non Heap Used Percent
		int THREAD_COUNT = 103007;		//- Thread count
		int THREAD_PEAK_COUNT = 103008;	//- Thread Peak count
		int CLASS_COUNT = 103009;	//- Class Count
	}
	
	/**
	 * Uses the 102xxx OS block; all codes across these interfaces go into the same evt_type_id
	 * column, so the blocks keep them apart.
	 */
	interface IOSEvtType {		
		int CPU_USED = 102001;                      	//- System CPU used
		int MEM_USED = 102002;                      	//- System memory used
		int MEM_TOTAL = 102003;                     	//- System memory total
		int MEM_PHY_AVAIL = 102004;                 	//- System phisical memory available
		int MEM_PAGES_SEC = 102005;                 	//- Pages per second
		int PING_HOST_1 = 102006;                   	//- Ping to host 1
		int PING_HOST_2 = 102007;                   	//- Ping to host 2
		int PING_HOST_3 = 102008;                   	//- Ping to host 3
		int PING_HOST_4 = 102009;                   	//- Ping to host 4
		int PING_HOST_5 = 102010;                   	//- Ping to host 5
	}
	
	/**
	 * Uses the 104xxx Oracle block.
	 */
	interface IOracleEvtType {
		int ORA_CONSIST_CHG = 104001;                 	//- Oracle consistant changes
		int ORA_CONSIST_GET = 104002;                 	//- Oracle consistant gets
		int ORA_DB_BLCK_CHG = 104003;                 	//- Oracle DB block changes
		int ORA_DB_BLCK_GET = 104004;                 	//- Oracle DB block gets
		int ORA_PHYS_READS = 104005;                  	//- Oracle physical reads
		int ORA_PHYS_WRITES = 104006;                 	//- Oracle physical writes
		int ORA_SORTS_DSK = 104007;                   	//- Oracle sorts on disk
		int ORA_USR_COMMITS = 104008;                 	//- Oracle user commits
		int ORA_USR_ROLLBCK = 104009;                 	//- Oracle user rollbacks
	}
	
}
