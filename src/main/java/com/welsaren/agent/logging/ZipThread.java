/*
 * Zips one rolled log file into its name plus ".zip" and deletes the original on its own thread; a
 * missing file is skipped and zip failures are only logged.
 */
package com.welsaren.agent.logging;

import com.welsaren.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.helpers.LogLog;

class ZipThread extends Thread implements Runnable {
	private String filename;
	public ZipThread(String filename) {
		this.filename = filename;
	}
	public void run() {
		try {
			File file = new File(filename);
			if (file.exists()) {
				ArrayList<String> colList = new ArrayList<String>();
			  colList.add(filename);
			  Utils.zipFiles(filename + ".zip", colList);
			  file.delete();
			}
		} catch (IOException ioe) {
			LogLog.error("rollOver - zip failed.", ioe);
		}
	}
}
