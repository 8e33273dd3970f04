/*
 * Writes log4j events to a file and, once a time interval passes, moves that file into a per-day
 * subfolder under a dated name and zips it on another thread. activateOptions derives the interval
 * length from the end of the date pattern and sets the first scheduled name. Each event passes
 * through the TreeRollingFileDelay to doSubAppend, which sets the shared now field at each check
 * and calls rollOver. rollOver renames only when the current interval's name differs from
 * scheduledFilename, then reopens the live file and hands the renamed one to ZipThread.
 */
package com.welsaren.agent.logging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Description : this appender apart from rolling the files, it archives
 * as zip the rolled files, placing them in a directory named after the date.
 */
public class TreeRollingFileAppender extends FileAppender {

	 static final int INT_SECONDS = 1;
	 static final int INT_MINUTE = 2;
	 static final int INT_HOUR  = 3;
	 static final int INT_DAY   = 4;
	

	/**
	 * The date pattern. By default, the pattern is set to "'.'yyyy-MM-dd-HH-mm"
	 * meaning rollover every minute interval.
	 */
	private String datePattern = "'.'yyyy-MM-dd-HH-mm";

	/**
	 * Multiplier applied by computeCheckPeriod, so a minute pattern with interval 5 rolls every
	 * 300000 ms.
	 */
	private int interval = 1;

	private TreeRollingFileDelay delay;
	/**
	 * Length of one interval in milliseconds; keeps its one-hour default until computeCheckPeriod
	 * overwrites it.
	 */
	private long intervalInMs = 60*60*1000l;

	/**
	 * The log file will be renamed to the value of the scheduledFilename
	 * variable when the next interval is entered. For example, if the
	 * rollover period is one hour, the log file will be renamed to the value
	 * of "scheduledFilename" at the beginning of the next hour.
	 * 
	 * <p>The precise time when a rollover occurs depends on logging
	 * activity.
	 */
	private String scheduledFilename;

	/**
	 * Helper variables for building the dated file name
	 */
	private String dirName; 
	private String fileNameNoDir;
	private SimpleDateFormat dsdf ;

	/** The next time we estimate a rollover should occur. */
	private long nextCheck = -1;

	/**
	 * Shared clock value: doSubAppend and activateOptions set it and getDateForFileName reads it,
	 * so names follow the time of the last check rather than of each event.
	 */
	Date now = new Date();

	SimpleDateFormat sdf;

	/**
	 * Helper RollingCalendar instance
	 */
	RollingCalendar rc = new RollingCalendar();

	/**
	 * This variable gets the value corresponding to the currently used
	 * date pattern.
	 *
	 */
	int checkPeriod = INT_HOUR;
 
	static final TimeZone defaultTimeZone = TimeZone.getDefault();

	/**
	 * The default constructor only prepares the delayed writer.
	 */
	public TreeRollingFileAppender() {
		super();
		dsdf = new SimpleDateFormat("yyyy-MM-dd");
		delay = new TreeRollingFileDelay(this);
	}

	/**
	 * Instantiate a <code>TreeRollingFileAppender</code> and open the
	 * file designated by <code>filename</code>. The opened filename will
	 * become the ouput destination for this appender.
	 */
	public TreeRollingFileAppender (Layout layout, String filename, String datePattern) throws IOException {
		super();
		dsdf = new SimpleDateFormat("yyyy-MM-dd");
		delay = new TreeRollingFileDelay(this);
		this.layout = layout;
		this.datePattern = datePattern;
		now.setTime(System.currentTimeMillis());
		sdf = new SimpleDateFormat(datePattern);
		this.fileName = filename;
		setFile(fileName, false, false, bufferSize);	  
		activateOptions();
	}

	/**
   The <b>DatePattern</b> takes a string in the same format as
   expected by {@link SimpleDateFormat}. This options determines the
   rollover schedule.
   */
	public void setDatePattern(String pattern)  {
		datePattern = pattern;
	}

	/** Returns the value of the <b>DatePattern</b> option. */
	public String getDatePattern() {
		return datePattern;
	}
	
	public void setInterval(int anInterval){
		interval = anInterval;
	}
	
	public int getInterval(){
		return interval;
	}

	public void activateOptions() {
		if(datePattern != null && fileName != null) {
			checkPeriod = computeCheckPeriod();
      rc.setType(checkPeriod);
      now.setTime(System.currentTimeMillis());
			sdf = new SimpleDateFormat(datePattern);
			scheduledFilename = getDirFileName(getDateForFileName(now));
		} else {
			LogLog.error("Either File or DatePattern options are not set for appender ["
					+name+"].");
		}
		super.activateOptions();
	}

	
	/**Returns an integer representing the type of time del by datePattern 
	   on success, otherwises returns -1.
	 * @return The type of delay
		*/
	 int computeCheckPeriod() {
		// Only the last two characters decide the period, so the pattern must be at least two
		// long; the default "'.'yyyy-MM-dd-HH-mm" ends in "mm" and gives INT_MINUTE. A pattern
		// ending in "MM" matches nothing and returns -1, leaving intervalInMs unchanged.
		String endTxt = datePattern.substring(datePattern.length()-2);
		if("ss".equals(endTxt)){
			intervalInMs = 1000 * interval;
			return INT_SECONDS;
		}
		if("mm".equals(endTxt)){
			intervalInMs = 60*1000*interval;
			return INT_MINUTE;
		}
		if("hh".equals(endTxt) || "HH".equals(endTxt)){
			intervalInMs = 60*60*1000*interval;
			return INT_HOUR;
		}
		if("dd".equals(endTxt)){
			intervalInMs = 24*60*60*1000*interval;
			return INT_DAY;
		}
		 return -1;
	}

	
	/**
	 * The directory name will be the date, and the file will keep name
	 * @return The file name
	 */
	private String getDirFileName(Date date) {
		// Splits fileName once at its last slash, after turning backslashes into slashes:
		// "logs/agent.log" gives "logs/" and "agent.log", and the result is "logs/" plus the dsdf
		// day, "/agent.log" and the sdf suffix. With no slash the day folder is relative.
		if (dirName == null) {
			dirName = fileName.replace('\\', '/');
			int position = dirName.lastIndexOf("/") + 1;
			dirName = dirName.substring(0, position);
			fileNameNoDir = fileName.substring(position);
		}
		return dirName + dsdf.format(date) + "/" + fileNameNoDir + sdf.format(date);
	}
	
	private Date getDateForFileName(Date dateNow) {
		// Rounds the now field, not the argument, down to a multiple of intervalInMs: with 60000
		// ms, 125000 ms becomes 120000, so every moment in one interval yields the same name.
		return new Date(now.getTime() - now.getTime() % intervalInMs); 
	}
   

	 /**
		 Rollover the curent file to a new file.
	  * @throws IOException IO problem
		*/
	 void rollOver() throws IOException {
    /* Compute filename, but only if datePattern is specified */

    if (datePattern == null) {
      errorHandler.error("Missing DatePattern option in rollOver().");
      return;
    }

    // Name for the interval that now falls in; scheduledFilename still holds the one the live file
    // was written in.
    String datedFilename = getDirFileName(getDateForFileName(now));

    // It is too early to roll over because we are still within the
    // bounds of thecurrent interval. Rollover will occur once the
    // next interval is reached.
    if (scheduledFilename.equals(datedFilename)) {
      return;
    }

    // close current file, and rename it to scheduledFilename
    this.closeFile();

    // An older file with the target name is removed, as File.renameTo can fail onto an existing
    // file.
    File target  = new File(scheduledFilename);
    if (target.exists()) {
      target.delete();
    }

    File file = new File(fileName); // this is the file to be rolled
    boolean result = false;
    // The day folder is made on the first rollover into it; if it can be neither found nor made,
    // result stays false and only an error is logged.
    String tempDir = new File(scheduledFilename).getParent();
    if ( tempDir != null ) {
	    File fpath = new File(tempDir);
	    if (fpath.exists() || fpath.mkdirs()) {
	      result = file.renameTo(target);
	    }
    } else {
    	result = file.renameTo(target);
    }
    if(result) {
      LogLog.debug(fileName +" -> "+ scheduledFilename);
    } else {
      LogLog.error("Failed to rename ["+fileName+"] to ["+scheduledFilename+"].");
    }

    // Reopens the live file name fresh, not appending, so logging continues whether or not the
    // rename worked.
    try {
      // This will also close the file. This is OK since multiple
      // close operations are safe.
      this.setFile(fileName, false, this.bufferedIO, this.bufferSize);
    }
    catch(IOException e) {
      errorHandler.error("setFile("+fileName+", false) call failed.");
    }
    //ZipThread works with file, synchro not needed
 	  ZipThread zt = new ZipThread(scheduledFilename);
    zt.setContextClassLoader(null);
    zt.setName("WelsaRen - TreeRollingFileAppender - ZipThread");
 	  zt.start();
    
    scheduledFilename = datedFilename;
  }
	
	 /**
	  * Hands the event over to the delayed writer, which either queues it
	  * or writes it right away through {@link #doSubAppend(LoggingEvent)}.
	  */
	  protected void subAppend(LoggingEvent event) {
		  delay.append(event);
	  }

	 /**
	   <p>Before actually logging, this method will check whether it is
	   time to do a rollover. If it is, it will schedule the next
	   rollover time and then rollover.
	  */
	  protected synchronized void doSubAppend(LoggingEvent event) {
		  long n = System.currentTimeMillis();
		  // nextCheck starts at -1, so the first event always checks. Synchronized because it runs
		  // both on the delay thread and on callers writing directly.
		  if (n >= nextCheck) {
		    now.setTime(n);
		    nextCheck = rc.getNextCheckMillis(now);
		    try {
		      rollOver();
		    } catch(IOException ioe) {
		      LogLog.error("rollOver() failed.", ioe);
		    }
		  }
		  super.subAppend(event);
	}

}
