/*
 * Starts the agent through Launcher.main with short sampler sleep times. It checks the CONNECT
 * reply's agent info against this JVM's system properties, the JVM sampler's coded lines against
 * JMX, and the action commands when no action is loaded.
 */
package com.welsaren.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welsaren.agent.vo.AgentInfo;
import com.welsaren.agent.vo.CommandReturn;
import com.welsaren.agent.vo.ICommandTypes;
import com.welsaren.events.MonitorEvent;
import com.welsaren.events.SamplingEvent;

class LauncherTest {

	static AgentHome home;

	@BeforeAll
	static void start() throws Exception {
		// Sleep times of 200 ms make samples appear well within the ten seconds waitForEvents
		// allows.
		home = new AgentHome("launcher", "sampler.sleep_time", "200",
				"sleep_time.com.welsaren.agent.sampler.JVMSampler", "200");
		Launcher.main(new String[0]);
	}

	@AfterAll
	static void stop() {
		Launcher.destroy();
	}

	@Test
	void connectAnswersTheAgentInfo() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			CommandReturn ret = master.send(ICommandTypes.CONNECT, null, null);
			assertEquals(0, ret.getCode());
			AgentInfo info = (AgentInfo) ret.getReturnObject();
			assertEquals("agent", info.getAgtName());
			assertEquals(System.getProperty("os.name"), info.getAgtInfoOsName());
			assertEquals(System.getProperty("java.vm.name"), info.getAgtInfoJvmVmName());
		}
	}

	@Test
	void jvmSamplerWritesCodedLines() throws Exception {
		assertFalse(home.waitForEvents("1|103009|").isEmpty());
		List<String> heapMax = home.waitForEvents("1|103001|");
		SamplingEvent event = (SamplingEvent) MonitorEvent.deserialize(heapMax.get(0));
		// Type 103001 carries the maximum heap, compared with the MemoryMXBean's value with no
		// tolerance.
		assertEquals(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(), event.getValue(), 0);
		// The percentages of a max the JVM leaves undefined (-1) are not logged.
		for (String line : home.events("1|10300")) {
			// Only 103005 and 103006 are checked, as percentages between 0 and 100.
			if (line.startsWith("1|103005|") || line.startsWith("1|103006|")) {
				double percent = ((SamplingEvent) MonitorEvent.deserialize(line)).getValue();
				assertTrue(percent >= 0 && percent <= 100, line);
			}
		}
	}

	@Test
	void actionsWithoutClassesAnswerNone() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			CommandReturn list = master.send(ICommandTypes.REQUEST_AGENT_ACTIONS_LIST, null, null);
			assertEquals(0, list.getCode());
			// The list request answers an empty list, not null.
			assertEquals(List.of(), list.getReturnObject());
			CommandReturn result = master.send(ICommandTypes.EXECUTE_AGENT_ACTION, null, "EchoAction-echo");
			// Executing with no loaded action still answers code 0, with a null result rather than
			// an error.
			assertEquals(0, result.getCode());
			assertNull(result.getReturnObject());
		}
	}
}
