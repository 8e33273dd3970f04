/*
 * Embeds the agent as an application would, with the sampler off, a 300 ms delay for
 * custom_timed_1 and event type 290010 switched off. It then checks what MonitorLogger writes for
 * delayed and plain timers, type flags, and errors with their stack trace. The last test runs App
 * in a child JVM to show the application exits after Launcher.destroy.
 */
package com.welsaren.agent.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welsaren.Utils;
import com.welsaren.agent.AgentHome;
import com.welsaren.agent.Launcher;
import com.welsaren.events.MonitorEvent;
import com.welsaren.events.SingleEvent;
import com.welsaren.events.TimedEvent;

/** An application embedding the agent: Launcher.init(log4j file), then the MonitorLogger. */
class MonitorLoggerTest {

	static AgentHome home;
	static MonitorLogger monitor;

	@BeforeAll
	static void start() throws Exception {
		home = new AgentHome("monitor-logger", "sampler.launch_sampler", "false", "delay_time.custom_timed_1", "300");
		Path flags = home.properties.toPath().resolve("agent_event_logging_config.properties");
		String text = new String(Files.readAllBytes(flags), StandardCharsets.ISO_8859_1);
		// The flag is edited in the copied file before init, so the agent reads it as off from the
		// start.
		Files.write(flags, text.replace("290010 = Y_Y", "290010 = N_N").getBytes(StandardCharsets.ISO_8859_1));
		Launcher.init(new File(home.properties, "agent_log4j.xml").getPath());
		monitor = (MonitorLogger) Logger.getLogger("com.welsaren.agent.logging.MonitorLogger");
	}

	@AfterAll
	static void stop() {
		Launcher.destroy();
	}

	/**
	 * Timed lines start with 3, the type and the timer id; the type is taken as the id's last six
	 * characters.
	 */
	List<String> timer(String id) throws Exception {
		return home.events("3|" + id.substring(id.length() - 6) + "|" + id + "|");
	}

	@Test
	void timerStoppedBeforeItsDelayIsWrittenAtStop() throws Exception {
		String id = monitor.startTimer(390001, "fast");
		Thread.sleep(100);
		// A 390001 timer is not written at start, so 100 ms in there is still no line.
		assertTrue(timer(id).isEmpty());
		monitor.stopTimer(390001, id);
		// The lines may come later, so the test polls up to fifty times 100 ms.
		for (int i = 0; i < 50 && timer(id).size() < 2; i++) {
			Thread.sleep(100);
		}
		List<String> lines = timer(id);
		assertEquals(2, lines.size());
		// Stopping before the delay still writes both the opening line and the closing one.
		assertFalse(MonitorEvent.deserialize(lines.get(0)).isClosingEvent());
		assertTrue(MonitorEvent.deserialize(lines.get(1)).isClosingEvent());
	}

	@Test
	void timerPastItsDelayIsWrittenAtTheDelayAndAtStop() throws Exception {
		String id = monitor.startTimer(390001, "slow", "a slow one");
		for (int i = 0; i < 50 && timer(id).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, timer(id).size());
		// The opening line is not repeated while the timer keeps running.
		Thread.sleep(300);
		assertEquals(1, timer(id).size());
		monitor.stopTimer(390001, id);
		for (int i = 0; i < 50 && timer(id).size() < 2; i++) {
			Thread.sleep(100);
		}
		TimedEvent end = (TimedEvent) MonitorEvent.deserialize(timer(id).get(1));
		assertEquals(2, timer(id).size());
		assertTrue(end.isClosingEvent());
	}

	@Test
	void timerWithoutDelayIsWrittenAtStartAndStop() throws Exception {
		String id = monitor.startTimer(390002, "plain");
		// Type 390002 is written within the start and stop calls, so no polling is needed.
		assertEquals(1, timer(id).size());
		monitor.stopTimer(390002, id);
		assertEquals(2, timer(id).size());
	}

	@Test
	void typeFlaggedNoNoIsNotWritten() throws Exception {
		monitor.single(290010, "off", 3, "not written");
		// Type 290010 was set to N_N before init, so only the 290009 line is written.
		monitor.single(290009, "on", 3, "written");
		assertEquals(1, home.events("2|290009|").size());
		assertTrue(home.events("2|290010|").isEmpty());
	}

	@Test
	void errorCarriesItsStackTraceOnOneLine() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom");
		monitor.error("failed", boom);
		monitor.monitor(new SingleEvent(290008, null, 1, "with a throwable"), boom);
		List<String> errors = home.events("2|200001|");
		// error writes type 200001 with the exception class as code, level 1 and the message
		// joined to the full stack trace; the monitor call with a throwable for 290008 adds no
		// second 200001 line.
		assertEquals(1, errors.size());
		SingleEvent error = (SingleEvent) MonitorEvent.deserialize(errors.get(0));
		assertEquals("java.lang.IllegalStateException", error.getCode());
		assertEquals(1, error.getLevel());
		assertEquals("failed - " + Utils.getCompleteStackTrace(boom), error.getDescription());
		for (String line : Files.readAllLines(home.events.toPath(), StandardCharsets.ISO_8859_1)) {
			// Every line starts with 1, 2 or 3 and a six-digit type, so stack traces never split a
			// line.
			assertTrue(line.matches("[123]\\|\\d{6}\\|.*"), line);
		}
	}

	/** The README's example: an application that starts, logs and destroys the agent, then exits. */
	public static class App {
		public static void main(String[] args) {
			Launcher.init();
			MonitorLogger monitor = (MonitorLogger) Logger.getLogger("com.welsaren.agent.logging.MonitorLogger");
			String timer = monitor.startTimer(390002, "request");
			monitor.sample(190001, 42);
			monitor.info("started");
			monitor.stopTimer(390002, timer);
			Launcher.destroy();
		}
	}

	@Test
	void applicationExitsAfterDestroy() throws Exception {
		AgentHome app = new AgentHome("embedding-app", "delay_time.custom_timed_1", "300", "sampler.sleep_time", "500",
				"sleep_time.com.welsaren.agent.sampler.JVMSampler", "500");
		// The child JVM gets the home through -Dagent.test.home, since the system property the
		// constructor sets does not cross processes.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dagent.test.home=" + app.dir, App.class.getName())
				.redirectErrorStream(true).redirectOutput(new File(app.dir, "out.txt")).start();
		// Exiting within 30 seconds shows that destroy leaves nothing that keeps the JVM alive.
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		assertEquals(1, app.events("1|190001|").size());
		assertEquals(1, app.events("2|200001|").size());
		// One sample, one info line of type 200001 and the timer's two lines.
		assertEquals(2, app.events("3|390002|").size());
	}
}
