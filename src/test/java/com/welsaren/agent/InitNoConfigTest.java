/*
 * Checks that initNoConfig starts the agent on a log4j configuration the application already set
 * up. The home's log4j file is loaded with DOMConfigurator first; then a sample must reach the
 * events file and the command server must answer CONNECT.
 */
package com.welsaren.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.welsaren.agent.logging.MonitorLogger;
import com.welsaren.agent.vo.ICommandTypes;

/** An application that configures log4j itself, then starts the agent with initNoConfig. */
class InitNoConfigTest {

	@AfterAll
	static void stop() {
		Launcher.destroy();
	}

	@Test
	void agentStartsOnTheApplicationsLog4j() throws Exception {
		AgentHome home = new AgentHome("init-no-config", "sampler.launch_sampler", "false");
		DOMConfigurator.configure(new File(home.properties, "agent_log4j.xml").getPath());
		Launcher.initNoConfig();
		((MonitorLogger) Logger.getLogger("com.welsaren.agent.logging.MonitorLogger")).sample(190003, 3);
		// Sample lines start with 1, then the type code.
		assertFalse(home.waitForEvents("1|190003|").isEmpty());
		AgentHome.Master master = AgentHome.Master.connect(home.port);
		assertEquals(0, master.send(ICommandTypes.CONNECT, null, null).getCode());
		master.close();
	}
}
