/*
 * Starts the agent through Launcher with five samplers pointed at local services, then checks the
 * events they log. start builds an AgentHome named "samplers" with a 300 ms sleep time. It also
 * starts an HttpServer for the CustomSampler URLs and uses the database at ORACLE_URL. Tests
 * select coded lines by prefix, the kind then the event type as in "1|102003|". first waits and
 * decodes the earliest line, while logged and the database tests poll so that later rounds are
 * seen. home, first and meminfo are static and are reused by WMISamplerTest.
 */
package com.welsaren.agent.sampler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.welsaren.agent.AgentHome;
import com.welsaren.agent.Launcher;
import com.welsaren.agent.vo.ICommandTypes;
import com.welsaren.events.MonitorEvent;
import com.welsaren.events.SamplingEvent;

class SamplersTest {

	static final String ORACLE_URL = AgentHome.ORACLE_URL;
	/**
	 * Shared with WMISamplerTest, which assigns its own home here so that first reads that agent's
	 * events.
	 */
	static AgentHome home;
	static HttpServer http;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URLs are built.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The padding around 42.5 shows that CustomSampler1 trims the answer before parsing it.
		http.createContext("/a", exchange -> answer(exchange, "  \n 42.5 \n"));
		http.createContext("/b", exchange -> answer(exchange, "7"));
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		home = new AgentHome("samplers", "sampler.sleep_time", "300",
				"sampler.classes", "com.welsaren.agent.sampler.LinuxSampler,com.welsaren.agent.sampler.PingSampler,"
						+ "com.welsaren.agent.sampler.CustomSampler1,com.welsaren.agent.sampler.CustomSampler2,"
						+ "com.welsaren.agent.sampler.OracleSampler",
				"PingSampler.host", "127.0.0.1,,localhost",
				"CustomSampler1.JspLocation", url + "/a", "CustomSampler2.JspLocation", "http://127.0.0.1:1/none",
				"OracleSampler.cnx_string", ORACLE_URL, "OracleSampler.db_user", "postgres", "OracleSampler.db_pass", "");
		// The drivers load here, before the sampler's thread: ojdbc's two driver classes deadlock when
		// the tests' DriverManager and the sampler's Class.forName first load them at the same time.
		DriverManager.getDrivers();
		Launcher.main(new String[0]);
	}

	/**
	 * The length sent is body.length(), which equals the byte count only because every character
	 * fits in one ISO-8859-1 byte.
	 */
	static void answer(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
		exchange.sendResponseHeaders(200, body.length());
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@AfterAll
	static void stop() {
		Launcher.destroy();
		http.stop(0);
	}

	static SamplingEvent first(String prefix) throws Exception {
		// Takes index 0, the earliest line for the prefix. A value changed later by
		// hostsAndUrlsSetByTheMasterAreUsedNextRound therefore does not affect the tests that use
		// first.
		return (SamplingEvent) MonitorEvent.deserialize(home.waitForEvents(prefix).get(0));
	}

	static double meminfo(String key) throws Exception {
		// Strips all but digits from the matching line, so "MemTotal:  16318060 kB" gives
		// 16318060, in kB. A key that is not found throws IllegalArgumentException.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith(key + ":")) {
				return Double.parseDouble(line.replaceAll("[^0-9]", ""));
			}
		}
		throw new IllegalArgumentException(key);
	}

	@Test
	void linuxSamplerLogsFreesFiguresInMegabytes() throws Exception {
		double total = first("1|102003|").getValue();
		// Type 102003 must equal RAM plus swap in MB, exactly (delta 0): (MemTotal + SwapTotal) kB
		// / 1024.
		assertEquals((meminfo("MemTotal") + meminfo("SwapTotal")) / 1024, total, 0);
		double used = first("1|102002|").getValue();
		double free = first("1|102004|").getValue();
		assertTrue(used > 0 && used < total && free > 0 && free < total);
		assertTrue(first("1|102001|").getValue() >= 0);
	}

	@Test
	void pingSamplerLogsEachHostsTimeAndFailsAnEmptySlot() throws Exception {
		SamplingEvent first = first("1|102006|");
		assertEquals("127.0.0.1", first.getCode());
		assertTrue(first.getValue() < 1000);
		// 102007 is the empty middle host slot, which logs 9999999999 instead of a time.
		assertEquals(9999999999d, first("1|102007|").getValue(), 0);
		assertTrue(first("1|102008|").getValue() < 1000);
	}

	@Test
	void hostsAndUrlsSetByTheMasterAreUsedNextRound() throws Exception {
		// Each value is three strings, two flags and then the new host or URL, as in
		// SET_AGENT_CONFIGURATION. It replaces the empty ping slot with localhost and
		// CustomSampler1's URL with /b, which answers 7.
		HashMap<Integer, String[]> set = new HashMap<Integer, String[]>();
		set.put(102007, new String[] {"true", "true", "localhost"});
		set.put(190001, new String[] {"true", "true", "http://127.0.0.1:" + http.getAddress().getPort() + "/b"});
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			assertEquals(0, master.send(ICommandTypes.SET_AGENT_CONFIGURATION, null, set).getCode());
		}
		// logged polls, so the test passes once a later round uses the new settings. The answer
		// "7" from /b is logged as 7.0.
		assertTrue(logged("1|102007|", "|localhost|"));
		assertTrue(logged("1|190001|", "|7.0|"));
	}

	static boolean logged(String prefix, String part) throws Exception {
		// Polls up to 10 s (100 × 100 ms) for any line with the prefix that contains part.
		for (int i = 0; i < 100; i++) {
			if (home.events(prefix).stream().anyMatch(line -> line.contains(part))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void customSamplerLogsTheNumberTheUrlAnswers() throws Exception {
		assertEquals(42.5, first("1|190001|").getValue(), 0);
		// CustomSampler2's URL cannot be reached, so it logs 9999999999.
		assertEquals(9999999999d, first("1|190002|").getValue(), 0);
	}

	@Test
	void oracleSamplerLogsTheViewsValues() throws Exception {
		// The view's values are read before and after the sampler's latest round, and each logged
		// value must lie between them. Entry i is event type 10400(i+1) and the i-th row by name.
		try (Connection cnx = DriverManager.getConnection(ORACLE_URL, "postgres", "")) {
			double[] before = sysstat(cnx);
			int seen = home.events("1|104009|").size();
			// Waits for two new 104009 lines rather than one. A round already under way when
			// before was read could log values older than before.
			for (int i = 0; i < 100 && home.events("1|104009|").size() < seen + 2; i++) {
				Thread.sleep(100);
			}
			double[] logged = new double[9];
			for (int i = 0; i < 9; i++) {
				List<String> lines = home.events("1|10400" + (i + 1) + "|");
				logged[i] = ((SamplingEvent) MonitorEvent.deserialize(lines.get(lines.size() - 1))).getValue();
			}
			double[] after = sysstat(cnx);
			for (int i = 0; i < 9; i++) {
				assertTrue(before[i] <= logged[i] && logged[i] <= after[i], "statistic " + i);
			}
			// 104008 must be above zero, so at least one counter has really moved.
			assertTrue(logged[7] > 0);
		}
	}

	@Test
	void oracleSamplerConnectsAgainAfterItsConnectionDrops() throws Exception {
		// Waits until the sampler has logged, and so has a connection, before the other client
		// backends are terminated.
		home.waitForEvents("1|104001|");
		try (Connection cnx = DriverManager.getConnection(ORACLE_URL, "postgres", "")) {
			cnx.createStatement().executeQuery("select pg_terminate_backend(pid) from pg_stat_activity "
					+ "where pid <> pg_backend_pid() and backend_type = 'client backend'").close();
		}
		int seen = home.events("1|104001|").size();
		// Two further 104001 lines within 10 s show that the sampler reconnected after its
		// connection was killed.
		for (int i = 0; i < 100 && home.events("1|104001|").size() < seen + 2; i++) {
			Thread.sleep(100);
		}
		assertTrue(home.events("1|104001|").size() >= seen + 2);
	}

	static double[] sysstat(Connection cnx) throws Exception {
		double[] values = new double[9];
		// Rows fill the array in name order. A tenth row would throw
		// ArrayIndexOutOfBoundsException.
		try (ResultSet rs = cnx.createStatement().executeQuery("select value from sys.\"v_$sysstat\" order by name")) {
			for (int i = 0; rs.next(); i++) {
				values[i] = rs.getDouble(1);
			}
		}
		return values;
	}
}
