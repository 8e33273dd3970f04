/*
 * Accepts command connections on a configured port and gives each client its own thread running a
 * ServerSocketNode. init stores the port, optionally configures log4j and starts the accept loop
 * on a new thread; shutdown closes the server socket. All fields are static and shared by every
 * instance.
 */
package com.welsaren.agent.net;

import com.welsaren.agent.Configurator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Description: This class works to receive commands when master calls agent
 * 
 */

public class SimpleCmdServer implements Runnable {

  static Logger logger = Logger.getLogger("com.welsaren.agent");

  private static int port;
  private static SimpleCmdServer cmdServer;
  private static ServerSocket serverSocket;
  private static boolean keepRunning = true;

  public void run() {
    try {
      Socket socket;
      Thread th;

      logger.info("Starting Simple Command Server");
      logger.info("Listening on port " + port);
      if (Configurator.SERVER_IP != null && Configurator.SERVER_IP.length() > 0) {
        // With SERVER_IP set, only that local address is bound; a backlog of 0 leaves the queue
        // length to the ServerSocket default.
        serverSocket = new ServerSocket(port, 0, InetAddress.getByName(Configurator.SERVER_IP));
      } else {
        serverSocket = new ServerSocket(port);
      }
      while (keepRunning) {
        logger.info("Waiting to accept a new client.");
        // shutdown closing the socket makes accept throw a SocketException, which is not logged
        // because keepRunning was set false first.
        socket = serverSocket.accept();

        logger.info("Connected to client at " + socket.getInetAddress());
        logger.info("Starting new socket node.");
        th = new Thread(new ServerSocketNode(socket));
        th.setContextClassLoader(null);
        th.setName("WelsaRen - ServerSocketNode");
        th.start();

      }
    } catch (SocketException se) {
      if (keepRunning) {
        logger.error(se);
      }
    } catch (Exception e) {
      logger.error(e);
    }
  }

  /**
   *  initiates the simple server socket
   * @param aPort : port for the ServerSocket to listen to connections
   */
  public static void init(int aPort) {
    init(aPort, null);
  }

  /**
   * initiates the simple server socket
   * @param aPort : port for the ServerSocket to listen to connections
   * @param configFile : path where log4j configuration file is located
   */
  public static void init(int aPort, String configFile) {
    port = aPort;
    if (configFile != null) {
      // Names ending in ".xml" go to DOMConfigurator, any other name to PropertyConfigurator; null
      // leaves the log4j setup unchanged.
      if (configFile.endsWith(".xml")) {
        DOMConfigurator.configure(configFile);
      } else {
        PropertyConfigurator.configure(configFile);
      }
    }
    cmdServer = new SimpleCmdServer();
    Thread th = new Thread(cmdServer);
    th.setContextClassLoader(null);
    th.setName("WelsaRen - SimpleCmdServer");
    th.start();
  }

  public static void shutdown() {
    // If run has not yet created the socket, only the closing message is logged.
    if (serverSocket != null) {
      try {
        keepRunning = false;
        serverSocket.close();
      } catch (java.io.IOException ioe) {
        logger.error("Caught java.io.IOException", ioe);
      }
    }
    logger.info("Closing Single Command Server.");

  }
}
