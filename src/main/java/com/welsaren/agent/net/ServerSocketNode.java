/*
 * Serves one client connection: reads CommandEvent objects from the socket and, for each, either
 * streams a requested log file as raw bytes or writes back a CommandReturn from processCommand.
 * The loop runs until keepRunning turns false or the stream ends. setSocket must have opened both
 * object streams before run, and the finally block closes the input stream and the socket.
 */
package com.welsaren.agent.net;

import com.welsaren.agent.CommandProcessor;
import com.welsaren.agent.Configurator;
import com.welsaren.agent.vo.CommandEvent;
import com.welsaren.agent.vo.CommandReturn;
import com.welsaren.agent.vo.ICommandTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ServerSocketNode implements Runnable, ICommandTypes {

  Socket socket;
  ObjectInputStream ois;
  ObjectOutputStream oos;

  boolean keepRunning = true;

  static Logger logger = Logger.getLogger("com.welsaren.agent");

  /** The classes a command carries: its own, and the strings, numbers and maps of its data. */
  static final ObjectInputFilter COMMAND_CLASSES = ObjectInputFilter.Config.createFilter(
      "com.welsaren.agent.vo.*;java.lang.*;java.util.*;!*");

  ServerSocketNode() {
  }

  public ServerSocketNode(Socket socket) {
    setSocket(socket);
  }

  public void run() {
    listenForCommands();
  }

  protected void listenForCommands() {
    CommandEvent event;
    try {

      if (ois != null) {
        while (keepRunning) {
          // Blocks until the next object; stop() from elsewhere closes the socket and ends this
          // with a SocketException, logged only if keepRunning is still true.
          event = (CommandEvent) ois.readObject();
          logger.info("received command : " + event.toString());
          if (REQUEST_LOG_FILE == event.getCode().intValue()) { // send file

            // sendFile always calls stop, so a file request is the last command on a connection.
            sendFile(event);

          } else { // other commands
            oos.writeObject(processCommand(event));
            oos.flush();
          }

        }
      }
    } catch (java.io.EOFException e) {
      if (keepRunning) {
        logger.error("Socket disconnected abruptly", e);
      }
    } catch (java.net.SocketException se) {
      if (keepRunning) {
        logger.info("Socket disconnected abruptly", se);
      }
    } catch (java.io.IOException ioe) {
      logger.info("Caught java.io.IOException: " + ioe);
    } catch (Exception e) {
      logger.error("Unexpected exception. Closing connection.", e);
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (Exception e) {
          logger.info("Could not close connection.", e);
        }
      }
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException ioe) {
        }
      }
      logger.info("Closing connection.");
    }
  }

  private CommandReturn processCommand(CommandEvent event) {
    CommandReturn returnCommand;
    try {
      // getCode returns an Integer that is unboxed here, so a null code throws inside the try and
      // comes back as an error CommandReturn. Codes with no case, SHUTDOWN and TEST_ECHO fall
      // through to the OK return; SHUTDOWN also ends the loop after that reply is sent.
      switch (event.getCode()) {
      case SHUTDOWN: // close
        keepRunning = false;
        break;
      case CONNECT:
        return CommandProcessor.getInstance().connect(event);
      case GET_EVT_CONFIGURATION:
        return CommandProcessor.getInstance().getEventConfiguration(event);
      case SET_EVT_CONFIGURATION:
        return CommandProcessor.getInstance().setEventConfiguration(event);
      case CHECK_FOR_LOG_FILE:
        return CommandProcessor.getInstance().checkLogFiles(event);
      case GET_LAST_COMMAND:
        return CommandProcessor.getInstance().getLastCommand(event);
      case REQUEST_AGENT_ACTIONS_LIST:
        return CommandProcessor.getInstance().getAgentActions(event);
      case EXECUTE_AGENT_ACTION:
        return CommandProcessor.getInstance().executeAgentAction(event);
      case SET_AGENT_CONFIGURATION:
        return CommandProcessor.getInstance().setAgentConfiguration(event);
      case GET_AGENT_CONFIGURATION:
        return CommandProcessor.getInstance().getAgentConfiguration(event);
      case TEST_ERROR: // Test error
        throw new Exception("Test error exception");
      case TEST_ECHO: // log message to agent
        logger.info(event.getMessage());
      }
      returnCommand = CommandReturn.getOkRet();
    } catch (Exception e) {
      logger.error("Processing Command", e);
      returnCommand = new CommandReturn(e);
    }
    return returnCommand;
  }

  private void sendFile(CommandEvent event) {
    FileInputStream fis = null;
    try {
      DataOutputStream dostream = new DataOutputStream(socket.getOutputStream());
      // Only the files of the events folder, where CHECK_FOR_LOG_FILE finds them, are sent.
      File file = new File(event.getMessage()).getCanonicalFile();
      // Canonical paths resolve ".." and links before the prefix check, and the appended separator
      // keeps a sibling such as "events2" from matching "events". A request for
      // "events/../other.txt" thus resolves outside the folder and is refused.
      if (Configurator.LOG_FILE_DIRECTORY == null || !file.getPath().startsWith(
          new File(Configurator.LOG_FILE_DIRECTORY).getCanonicalPath() + File.separator)) {
        throw new IOException("Not a file of the events folder: " + event.getMessage());
      }
      fis = new FileInputStream(file);
      byte[] buf = new byte[1024];
      int bread;
      while ((bread = fis.read(buf)) != -1) {
        dostream.write(buf, 0, bread);
      }
      dostream.flush();
      // Closing the socket's stream also closes the socket. No length precedes the bytes, so end
      // of stream marks the end of the file.
      dostream.close();
      stop();
    } catch (Exception e) {
      logger.error("Error remotely sending file.", e);
      stop();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ioe) {
        }
      }
    }
  }

  protected void setSocket(Socket socket) {
    this.socket = socket;

    try {
      // The ObjectInputStream constructor blocks reading the peer's stream header; if it fails,
      // ois stays null and listenForCommands only closes the socket. The filter is set before any
      // readObject.
      ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
      ois.setObjectInputFilter(COMMAND_CLASSES);
      oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    } catch (Exception e) {
      logger.error("Could not open ObjectInputStream to " + socket, e);
    }
  }

  void stop() {
    keepRunning = false;

    if (socket != null) {
      try {
        socket.close();
        socket = null;
      } catch (java.io.IOException e) {
        logger.info("Caught java.io.IOException: " + e);
        logger.info("Closing connection.");
      }

    }
  }
}
