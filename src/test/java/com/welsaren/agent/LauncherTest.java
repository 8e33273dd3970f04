package com.welsaren.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
		assertEquals(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(), event.getValue(), 0);
	}

	@Test
	void actionsWithoutClassesAnswerAnError() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			assertEquals(1, master.send(ICommandTypes.REQUEST_AGENT_ACTIONS_LIST, null, null).getCode());
			assertEquals(1, master.send(ICommandTypes.EXECUTE_AGENT_ACTION, null, "EchoAction-echo").getCode());
			assertEquals(0, master.send(ICommandTypes.CONNECT, null, null).getCode());
		}
	}
}
