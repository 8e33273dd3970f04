// Stand-in for the monitoring server (the master) that commands agents, which is not part of this
// project: a command-line client that sends commands to an agent and prints what it answers.
//
//   java -cp "target/classes:target/stubs" StandInMaster <host> <port> <code>[:<argument>] ...
//
// The argument is the command's message, except for
//   5   SET_EVT_CONFIGURATION    type=file-net;...          e.g. 5:103001=false-false
//   10  SET_AGENT_CONFIGURATION  type=file,net,value;...    e.g. 10:102006=true,true,localhost
//   9   EXECUTE_AGENT_ACTION     <class>-<id><##########>value
// REQUEST_LOG_FILE (7:<path>) writes the file's bytes to a file of the same name in the current
// folder; the agent closes the connection after it, and a later command opens a new one.

import com.welsaren.agent.vo.CommandEvent;
import com.welsaren.agent.vo.CommandReturn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StandInMaster {

	private static Socket socket;
	private static ObjectOutputStream out;
	private static ObjectInputStream in;

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: StandInMaster <host> <port> <code>[:<argument>] ...");
			return;
		}
		for (int i = 2; i < args.length; i++) {
			String[] command = args[i].split(":", 2);
			int code = Integer.parseInt(command[0]);
			String argument = command.length > 1 ? command[1] : null;
			if (socket == null) {
				socket = new Socket(args[0], Integer.parseInt(args[1]));
				// The agent reads our stream header first; its own comes with its first answer.
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
			}
			Serializable data = null;
			String message = argument;
			if (code == 5 || code == 10) {
				data = dataMap(code, argument);
				message = null;
			} else if (code == 9) {
				data = argument;
				message = null;
			}
			out.writeObject(new CommandEvent(code, message, data));
			out.flush();
			System.out.println("> " + args[i]);
			if (code == 7) {
				receiveFile(argument);
			} else {
				if (in == null) {
					in = new ObjectInputStream(socket.getInputStream());
				}
				CommandReturn ret = (CommandReturn) in.readObject();
				System.out.println("code = " + ret.getCode() + ", message = " + ret.getMessage());
				describe(ret.getReturnObject(), "  ");
			}
		}
		if (socket != null) {
			socket.close();
		}
	}

	private static HashMap<Integer, Object> dataMap(int code, String argument) {
		HashMap<Integer, Object> map = new HashMap<Integer, Object>();
		for (String entry : argument.split(";")) {
			String[] keyValue = entry.split("=", 2);
			Object value = (code == 5) ? keyValue[1] : Arrays.copyOf(keyValue[1].split(",", 3), 3);
			map.put(Integer.valueOf(keyValue[0].trim()), value);
		}
		return map;
	}

	/** The file comes as raw bytes until the agent closes the connection. */
	private static void receiveFile(String path) throws Exception {
		File target = new File(new File(path).getName());
		InputStream raw = socket.getInputStream();
		OutputStream file = new FileOutputStream(target);
		byte[] buf = new byte[1024];
		int read;
		long total = 0;
		while ((read = raw.read(buf)) != -1) {
			file.write(buf, 0, read);
			total += read;
		}
		file.close();
		socket.close();
		socket = null;
		in = null;
		System.out.println("received " + total + " bytes into " + target.getAbsolutePath());
	}

	/** Prints a map's entries, a collection's elements, and any other object's getters. */
	private static void describe(Object value, String indent) throws Exception {
		if (value == null) {
			return;
		}
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object v = entry.getValue();
				System.out.println(indent + entry.getKey() + " = "
						+ (v instanceof Object[] ? Arrays.toString((Object[]) v) : v));
			}
		} else if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				describe(element, indent);
			}
		} else if (value instanceof String || value instanceof Number || value instanceof Throwable) {
			System.out.println(indent + value);
		} else {
			System.out.println(indent + value.getClass().getSimpleName());
			for (Method method : value.getClass().getMethods()) {
				if (method.getName().startsWith("get") && method.getParameterCount() == 0
						&& !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
					Object v = method.invoke(value);
					System.out.println(indent + "  " + method.getName().substring(3) + " = " + v);
					if (v instanceof Collection) {
						describe(v, indent + "    ");
					}
				}
			}
		}
	}
}
