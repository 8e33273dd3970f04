/*
 * Runs the agent once for the whole class, with EchoAction as its action class and chosen sampler
 * settings, and drives it through AgentHome.Master connections. It covers shutting down one
 * connection, a thread's last timer, configuration that is read, changed and saved, finding and
 * downloading zipped logs, actions, the echo and error commands, and a SingleCmdServer on its own
 * port. Tests share the running agent and its files, so state one test leaves, such as
 * configuration or the KEEP_FILES_AFTER_TRANSFER flag, carries over.
 */
package com.welsaren.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.welsaren.agent.logging.MonitorLogger;
import com.welsaren.agent.net.SingleCmdServer;
import com.welsaren.agent.vo.ActionData;
import com.welsaren.agent.vo.ActionResult;
import com.welsaren.agent.vo.CommandEvent;
import com.welsaren.agent.vo.CommandReturn;
import com.welsaren.agent.vo.ICommandTypes;
import com.welsaren.events.TimedEvent;

class CommandServerTest implements ICommandTypes {

	static AgentHome home;

	@BeforeAll
	static void start() throws Exception {
		// The host list holds an empty middle entry, which comes back as its own empty slot.
		home = new AgentHome("commands", "actions.classes", "EchoAction", "keep_files_after_transfer", "true",
				"PingSampler.host", "127.0.0.1,,localhost", "CustomSampler2.JspLocation", "http://localhost:1/n");
		Launcher.init();
	}

	@AfterAll
	static void stop() {
		Launcher.destroy();
	}

	static MonitorLogger monitorLogger() {
		return (MonitorLogger) Logger.getLogger("com.welsaren.agent.logging.MonitorLogger");
	}

	@Test
	void shutdownEndsOnlyThatConnection() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			// SHUTDOWN answers 0 and the server then closes this socket, so the next read meets
			// end of stream; a fresh connection is still served.
			assertEquals(0, master.send(SHUTDOWN, null, null).getCode());
			assertEquals(-1, master.in.read());
		}
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			assertEquals(0, master.send(CONNECT, null, null).getCode());
		}
	}

	@Test
	void lastCommandIsTheThreadsLastTimer() throws Exception {
		// The timer runs on this test thread, whose id is what GET_LAST_COMMAND is asked about; an
		// unknown id answers null.
		String timerId = monitorLogger().startTimer(301004, "select 1");
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			String threadId = Long.toString(Thread.currentThread().getId());
			TimedEvent last = (TimedEvent) master.send(GET_LAST_COMMAND, threadId, null).getReturnObject();
			assertEquals(timerId, last.getInternalId());
			assertEquals("select 1", last.getCode());
			assertNull(master.send(GET_LAST_COMMAND, "-1", null).getReturnObject());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void configurationIsReadChangedAndSaved() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			Map<Integer, String[]> agent = (Map<Integer, String[]>) master.send(GET_AGENT_CONFIGURATION, null, null).getReturnObject();
			// Each agent entry is three strings keyed by a code; the three hosts take codes 102006
			// to 102008 in list order.
			assertArrayEquals(new String[] {"true", "true", "127.0.0.1"}, agent.get(102006));
			assertArrayEquals(new String[] {"true", "true", ""}, agent.get(102007));
			assertArrayEquals(new String[] {"true", "true", "localhost"}, agent.get(102008));
			assertArrayEquals(new String[] {"true", "true", "http://localhost:1/n"}, agent.get(190002));
			Map<Integer, String> evt = (Map<Integer, String>) master.send(GET_EVT_CONFIGURATION, null, null).getReturnObject();
			assertEquals("true-true", evt.get(290001));

			HashMap<Integer, String[]> set = new HashMap<Integer, String[]>();
			// Event type 290001 is switched off through the agent map, while 290003 is set through
			// the event map as "false-true".
			set.put(290001, new String[] {"false", "false", null});
			set.put(102007, new String[] {"true", "false", "localhost"});
			set.put(190002, new String[] {"true", "true", "http://localhost:2/n"});
			assertEquals(0, master.send(SET_AGENT_CONFIGURATION, null, set).getCode());
			HashMap<Integer, String> setEvt = new HashMap<Integer, String>();
			setEvt.put(290003, "false-true");
			assertEquals(0, master.send(SET_EVT_CONFIGURATION, null, setEvt).getCode());

			agent = (Map<Integer, String[]>) master.send(GET_AGENT_CONFIGURATION, null, null).getReturnObject();
			assertArrayEquals(new String[] {"false", "false", null}, agent.get(290001));
			assertArrayEquals(new String[] {"true", "false", "localhost"}, agent.get(102007));
			assertArrayEquals(new String[] {"true", "true", "http://localhost:2/n"}, agent.get(190002));
			evt = (Map<Integer, String>) master.send(GET_EVT_CONFIGURATION, null, null).getReturnObject();
			assertEquals("false-true", evt.get(290003));
		}
		monitorLogger().single(290001, "off", 3, null);
		monitorLogger().single(290003, "net", 3, null);
		// Only 290003 is written, so a "false-false" setting stops a type from logging.
		assertFalse(home.waitForEvents("2|290003|").isEmpty());
		assertTrue(home.events("2|290001|").isEmpty());

		String agentFile = new String(Files.readAllBytes(new File(home.properties, "agent.properties").toPath()), StandardCharsets.ISO_8859_1);
		// The saved hosts keep list order with 102007 now localhost, followed by two empty slots.
		assertTrue(agentFile.contains("PingSampler.host=127.0.0.1,localhost,localhost,,\n"));
		// Colons in the changed value are escaped as Properties.store writes them.
		assertTrue(agentFile.contains("CustomSampler2.JspLocation=http\\://localhost\\:2/n\n"));
		String evtFile = new String(Files.readAllBytes(new File(home.properties, "agent_event_logging_config.properties").toPath()), StandardCharsets.ISO_8859_1);
		// Event flags are saved as Y or N pairs: "false-false" becomes N_N, "false-true" N_Y, and
		// the untouched 103001 stays Y_Y.
		assertTrue(evtFile.contains("290001=N_N") && evtFile.contains("290003=N_Y") && evtFile.contains("103001=Y_Y"));
	}

	@Test
	void checkForLogFileFindsTheNextZipAndDeletesTransferredOnes() throws Exception {
		File logs = home.events.getParentFile();
		File old = zip(logs, "2020-01-01", "2020-01-01-23-59");
		File sent = zip(logs, "2020-01-02", "2020-01-02-10-00");
		File next = zip(logs, "2020-01-02", "2020-01-02-10-01");
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			// With no message the oldest zip is named; with a stamp, the first zip after it.
			assertEquals(old.getAbsolutePath(), master.send(CHECK_FOR_LOG_FILE, null, null).getMessage());
			assertEquals(next.getAbsolutePath(), master.send(CHECK_FOR_LOG_FILE, "2020-01-02-10-00", null).getMessage());
			assertTrue(old.exists() && sent.exists());
			// Once files are not kept, the same request also deletes the zips up to the sent stamp
			// and the emptied day folder, leaving the next one.
			Configurator.KEEP_FILES_AFTER_TRANSFER = false;
			assertEquals(next.getAbsolutePath(), master.send(CHECK_FOR_LOG_FILE, "2020-01-02-10-00", null).getMessage());
			assertFalse(old.getParentFile().exists() || sent.exists());
			assertTrue(next.exists());
		}
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			master.out.writeObject(new CommandEvent(REQUEST_LOG_FILE, next.getAbsolutePath(), null));
			master.out.flush();
			InputStream raw = master.socket.getInputStream();
			// REQUEST_LOG_FILE answers with the file's raw bytes rather than a serialized reply,
			// so the socket is read directly to its end.
			assertArrayEquals(Files.readAllBytes(next.toPath()), raw.readAllBytes());
		}
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			master.out.writeObject(new CommandEvent(REQUEST_LOG_FILE, logs + "/../properties/agent.properties", null));
			master.out.flush();
			// A path climbing out of the logs folder gets nothing back.
			assertEquals(0, master.socket.getInputStream().readAllBytes().length);
		}
	}

	static File zip(File logs, String day, String stamp) throws Exception {
		// The content is plain text, not an archive; the requests only locate and send the file.
		File file = new File(logs, day + "/events.log." + stamp + ".zip");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("zip of " + stamp).getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	@Test
	@SuppressWarnings("unchecked")
	void actionsAreListedAndExecuted() throws Exception {
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			// The payload is the action id, the separator <##########> and the argument, which
			// EchoAction returns as the result status.
			ActionResult result = (ActionResult) master.send(EXECUTE_AGENT_ACTION, null, "EchoAction-echo<##########>hello").getReturnObject();
			assertEquals("hello", result.getResultStatus());
			result = (ActionResult) master.send(EXECUTE_AGENT_ACTION, null, "EchoAction-echo<##########>-5").getReturnObject();
			assertEquals("-5", result.getResultStatus());
			List<ActionData> actions = (List<ActionData>) master.send(REQUEST_AGENT_ACTIONS_LIST, null, null).getReturnObject();
			assertEquals("EchoAction-echo", actions.get(0).getActionId());
		}
	}

	@Test
	void testCommandsEchoAndFail() throws Exception {
		List<String> logged = new ArrayList<String>();
		// The appender collects rendered messages logged under com.welsaren.agent, showing that
		// TEST_ECHO logs its message; it is never removed.
		Logger.getLogger("com.welsaren.agent").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) { logged.add(event.getRenderedMessage()); }
			public void close() {}
			public boolean requiresLayout() { return false; }
		});
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			assertEquals(0, master.send(TEST_ECHO, "echo from the master", null).getCode());
			assertTrue(logged.contains("echo from the master"));
			CommandReturn error = master.send(TEST_ERROR, null, null);
			assertEquals(1, error.getCode());
			assertEquals("Test error exception", error.getMessage());
		}
		try (AgentHome.Master master = new AgentHome.Master(home.port)) {
			assertThrows(IOException.class, () -> master.send(TEST_ECHO, "a file is no command's data", new File("x")));
		}
	}

	@Test
	void singleCmdServerServesOneClientAfterAnother() throws Exception {
		int port;
		// A free port for a server apart from the agent's own.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SingleCmdServer.init(port);
		try {
			for (int client = 0; client < 2; client++) {
				// connect retries while the server is not yet listening; each client ends with
				// SHUTDOWN, and the second pass shows a new client is accepted afterwards.
				AgentHome.Master master = AgentHome.Master.connect(port);
				assertEquals(0, master.send(CONNECT, null, null).getCode());
				assertEquals(0, master.send(SHUTDOWN, null, null).getCode());
				master.close();
			}
		} finally {
			// Called in finally so the server stops even when an assertion fails.
			SingleCmdServer.shutdown();
		}
	}
}
