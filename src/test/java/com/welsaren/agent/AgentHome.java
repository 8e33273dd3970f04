/*
 * Builds a per-test agent home under target/agent-home and talks to the agent's command server.
 * The constructor wipes the folder, picks a free port and copies the shipped logging files,
 * pointing the events path into this home. It writes agent.properties with the port and given keys
 * and publishes the home through a system property. events and waitForEvents read the events file
 * by line prefix, and Master sends serialized CommandEvent objects and reads CommandReturn
 * replies.
 */
package com.welsaren.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.welsaren.agent.vo.CommandEvent;
import com.welsaren.agent.vo.CommandReturn;

/**
 * A test's copy of the shipped configuration, in target/agent-home/&lt;name&gt;, that the agent reads
 * through config.properties; the events file is written in its logs folder.
 */
public class AgentHome {

	/** The Oracle server's stand-in that stubs/oracle-server.sh starts. */
	public static final String ORACLE_URL = "jdbc:postgresql://127.0.0.1:"
			+ System.getenv().getOrDefault("ORACLE_STAND_IN_PORT", "55432") + "/postgres";

	public final File dir;
	public final File properties;
	public final File events;
	public final int port;

	/** Copies the shipped files with the given agent.properties keys set (key, value, ...). */
	public AgentHome(String name, String... keys) throws IOException {
		dir = new File("target/agent-home/" + name).getAbsoluteFile();
		properties = new File(dir, "properties");
		events = new File(dir, "logs/events.log");
		deleteTree(dir);
		properties.mkdirs();
		// Binding port 0 lets the system choose a free port, released at once so the agent can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Path shipped = Paths.get("src/main/resources/properties");
		Files.copy(shipped.resolve("agent_event_logging_config.properties"),
				properties.toPath().resolve("agent_event_logging_config.properties"));
		String log4j = new String(Files.readAllBytes(shipped.resolve("agent_log4j.xml")), StandardCharsets.UTF_8);
		// Redirecting the log4j file target keeps each home's events apart.
		Files.write(properties.toPath().resolve("agent_log4j.xml"),
				log4j.replace("logs/events.log", events.getPath()).getBytes(StandardCharsets.UTF_8));
		Properties agent = new Properties();
		try (InputStream in = new FileInputStream(shipped.resolve("agent.properties").toFile())) {
			agent.load(in);
		}
		agent.setProperty("cmd_server_port", String.valueOf(port));
		// Keys come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keys.length; i += 2) {
			agent.setProperty(keys[i], keys[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(properties, "agent.properties"))) {
			agent.store(out, null);
		}
		// The setting is JVM-wide, so the most recently constructed home replaces any earlier one.
		System.setProperty("agent.test.home", dir.getPath());
	}

	/**
	 * Deletes children before their folder, since a non-empty folder cannot be deleted; failures
	 * are ignored and a missing path does nothing.
	 */
	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** The lines of the events file starting with the prefix, waiting up to ten seconds for one. */
	public List<String> waitForEvents(String prefix) throws Exception {
		List<String> found = events(prefix);
		// At most 100 waits of 100 ms, ten seconds, after which the possibly empty list is
		// returned.
		for (int i = 0; i < 100 && found.isEmpty(); i++) {
			Thread.sleep(100);
			found = events(prefix);
		}
		return found;
	}

	/** The lines of the events file starting with the prefix. */
	public List<String> events(String prefix) throws IOException {
		List<String> found = new ArrayList<String>();
		if (events.exists()) {
			// ISO-8859-1 maps every byte to a character, so any bytes in the file decode.
			for (String line : Files.readAllLines(events.toPath(), StandardCharsets.ISO_8859_1)) {
				if (line.startsWith(prefix)) {
					found.add(line);
				}
			}
		}
		return found;
	}

	/** A master's connection to the agent's command server. */
	public static class Master implements AutoCloseable {
		final Socket socket;
		final ObjectOutputStream out;
		ObjectInputStream in;

		public Master(int port) throws IOException {
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(20000);
			out = new ObjectOutputStream(socket.getOutputStream());
			// Flushing sends the stream header at once, so the server's ObjectInputStream
			// constructor does not wait for it.
			out.flush();
		}

		/** Connects once the server listens, waiting up to five seconds for it. */
		public static Master connect(int port) throws Exception {
			for (int i = 0; i < 50; i++) {
				try {
					return new Master(port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			// The final attempt lets a ConnectException reach the caller.
			return new Master(port);
		}

		public CommandReturn send(int code, String message, Serializable data) throws Exception {
			out.writeObject(new CommandEvent(code, message, data));
			out.flush();
			// The input stream is created on first send, since its constructor blocks reading the
			// server's header.
			if (in == null) {
				in = new ObjectInputStream(socket.getInputStream());
			}
			return (CommandReturn) in.readObject();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
