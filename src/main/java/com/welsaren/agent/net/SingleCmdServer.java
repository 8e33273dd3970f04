/*
 * Serves clients one at a time on a single thread: run accepts a connection, points the inherited
 * streams at it with setSocket and runs ServerSocketNode's command loop on the same thread, then
 * accepts the next. Static fields hold the one node and server socket that shutdown closes.
 */
package com.welsaren.agent.net;

import java.net.ServerSocket;
import java.net.SocketException;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class SingleCmdServer extends ServerSocketNode {

  private static int port;
  private static ServerSocketNode socketNode;
  private static ServerSocket serverSocket;

  public static void init(int aPort) {
    init(aPort, null);
  }
  

  /**
   @param configFileName the log4j xml or properties configuration file name.
  */
  public static void init(int aPort, String configFileName) {
    port = aPort;
    if (configFileName != null) {
      if (configFileName.endsWith(".xml")) {
        DOMConfigurator.configure(configFileName);
      } else {
        PropertyConfigurator.configure(configFileName);
      }
    }
    socketNode = new SingleCmdServer();
    Thread th = new Thread(socketNode);
    th.setContextClassLoader(null);
    th.setName("WelsaRen - SingleCmdThread");
    th.start();
  }


  public static void shutdown() {
    if (socketNode != null) {
      // Closes the client being served, ending the inherited command loop; closing the server
      // socket next makes a pending accept throw.
      socketNode.stop();
    }
    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (java.io.IOException ioe) {
        logger.error("Caught java.io.IOException", ioe);
      }
    }
    logger.info("Closing Single Command Server.");

  }

  @Override
  public void run() {
    try {
      logger.info("Starting Single Command Server.");
      logger.info("Listening on port " + port);
      serverSocket = new ServerSocket(port);

      // Each command loop leaves keepRunning false after SHUTDOWN or a file request, so it is
      // recomputed below from the server socket's state before the next accept.
      while (keepRunning) {

        logger.info("Waiting to accept a new client.");
        socket = serverSocket.accept();
        // setSocket replaces the previous client's streams, and the class filter is applied again
        // for each connection.
        setSocket(socket);
        logger.info("Connected to client at " + socket.getInetAddress());

        logger.info("Starting new socket node.");

        // handle the client on this same thread
        super.run();
        // A client's SHUTDOWN ends its connection; only shutdown() closes the server.
        keepRunning = !serverSocket.isClosed();

      }
    } catch (SocketException se) {
      if (keepRunning) {
        logger.error("SocketException error", se);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The port is released when accepting a client fails.
      shutdown();
    }
    logger.info("Shutting Down Single Command Server.");
  }
}
