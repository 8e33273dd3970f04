package com.welsaren;

/** constants used through the system. */
public class Constants {

    /** agent logger name. */
    public static final String LOGGER_AGENT = "com.welsaren.agent";
    /** agent command server logger name. */
    public static final String LOGGER_AGENT_CMD_SERVER = LOGGER_AGENT + "";
    /** agent sampler dispatcher logger name. */
    public static final String LOGGER_AGENT_SAMPLER_DISPATCHER = LOGGER_AGENT + "";
    /** agent monitoring events logger name. */
    public static final String LOGGER_MONITOR_EVENTS 
            = "com.welsaren.agent.logging.MonitorLogger";

    /** server logger name. */
    public static final String LOGGER_SERVER = "com.welsaren.server";

    /** event tree appender name. */
    public static final String APPENDER_EVENT_TREE = "EVENT_TREE";

}
