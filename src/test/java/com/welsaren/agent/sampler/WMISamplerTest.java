/*
 * Starts the agent with WMISampler alone and checks its memory, CPU and 102005 figures against
 * /proc/meminfo and fixed ranges. It reuses SamplersTest's helpers by replacing SamplersTest.home,
 * so it must not run at the same time as SamplersTest.
 */
package com.welsaren.agent.sampler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welsaren.agent.AgentHome;
import com.welsaren.agent.Launcher;

/** Runs with stubs/ on PATH, where cscript is Windows Script Host's stand-in. */
class WMISamplerTest {

	@BeforeAll
	static void start() throws Exception {
		SamplersTest.home = new AgentHome("wmi", "sampler.sleep_time", "300",
				"sampler.classes", "com.welsaren.agent.sampler.WMISampler");
		Launcher.main(new String[0]);
	}

	@AfterAll
	static void stop() {
		Launcher.destroy();
	}

	@Test
	void wmiSamplerLogsTheScriptsFigures() throws Exception {
		double total = SamplersTest.first("1|102003|").getValue();
		// Unlike the Linux sampler's total, this one is MemTotal alone, with no swap.
		assertEquals(SamplersTest.meminfo("MemTotal") / 1024, total, 0);
		double available = SamplersTest.first("1|102004|").getValue();
		double used = SamplersTest.first("1|102002|").getValue();
		// Available plus used must add up to the total, within 1e-6.
		assertEquals(total, available + used, 1e-6);
		double cpu = SamplersTest.first("1|102001|").getValue();
		assertTrue(cpu >= 0 && cpu <= 100);
		assertTrue(SamplersTest.first("1|102005|").getValue() >= 0);
	}
}
