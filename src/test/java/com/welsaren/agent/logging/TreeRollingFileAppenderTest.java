/*
 * Checks that TreeRollingFileAppender moves a finished period's log into a folder named for its
 * day and zips it there, and that a coarser pattern still writes to the live file. Each test first
 * deletes its own folder under target/agent-home. It then appends MONITOR events whose message is
 * a SamplingEvent through a MonitorLayout, closes the appender, and reads the files back as
 * ISO-8859-1.
 */
package com.welsaren.agent.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

import com.welsaren.Utils;
import com.welsaren.agent.AgentHome;
import com.welsaren.events.SamplingEvent;

class TreeRollingFileAppenderTest {

	@Test
	void eventsRollIntoTheDaysFolderZipped() throws Exception {
		File logs = new File("target/agent-home/rolling/logs").getAbsoluteFile();
		AgentHome.deleteTree(logs.getParentFile());
		File file = new File(logs, "events.log");
		// Sleeps until 50 ms past the next whole second, so the appender's creation and the first
		// event share one second. For example, at .400 it sleeps 650 ms (1050 - 400) and wakes at
		// .050 of the next second.
		Thread.sleep(1050 - System.currentTimeMillis() % 1000);
		TreeRollingFileAppender appender = new TreeRollingFileAppender(new MonitorLayout(), file.getPath(), "'.'yyyy-MM-dd-HH-mm-ss");
		Logger logger = Logger.getLogger("rolling");

		SamplingEvent first = new SamplingEvent(103001, 1.0);
		Date firstSecond = new Date();
		appender.doAppend(new LoggingEvent(null, logger, MonitorLevel.MONITOR, first, null));
		// Sleeps to 100 ms past the next second boundary, so the second event falls in a later
		// second than the first and the first second's file is rolled. For example, at .300 it
		// sleeps 800 ms.
		Thread.sleep(1100 - System.currentTimeMillis() % 1000);
		appender.doAppend(new LoggingEvent(null, logger, MonitorLevel.MONITOR, new SamplingEvent(103001, 2.0), null));
		appender.close();

		// The rolled name carries the first event's second. Its first ten characters, the
		// yyyy-MM-dd part, name the day's folder that the zip is expected in.
		String stamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(firstSecond);
		File zip = new File(logs, stamp.substring(0, 10) + "/events.log." + stamp + ".zip");
		// Waits up to 5 s (50 × 100 ms) for the zip to appear, then a further 200 ms before the
		// checks. Those checks also expect the plain rolled file to be gone.
		for (int i = 0; i < 50 && !zip.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		assertTrue(zip.exists());
		assertFalse(new File(logs, stamp.substring(0, 10) + "/events.log." + stamp).exists());
		File unzipped = new File(logs, "unzipped");
		unzipped.mkdirs();
		// The archive must hold exactly one entry, named like the rolled file, and that entry must
		// contain only the first event as MonitorLayout coded it.
		assertEquals(List.of("events.log." + stamp), Utils.unzipFile(zip.getPath(), unzipped.getPath()));
		assertEquals(List.of(first.toCodedString()),
				Files.readAllLines(new File(unzipped, "events.log." + stamp).toPath(), StandardCharsets.ISO_8859_1));
		// The live file keeps just the second event, written after the roll.
		assertEquals(1, Files.readAllLines(file.toPath()).size());
	}

	@Test
	void anHourlyPatternWritesEvents() throws Exception {
		File file = new File("target/agent-home/rolling-hourly/logs/events.log").getAbsoluteFile();
		AgentHome.deleteTree(file.getParentFile().getParentFile());
		// An hourly pattern does not roll within the test, so the single event stays in events.log
		// itself.
		TreeRollingFileAppender appender = new TreeRollingFileAppender(new MonitorLayout(), file.getPath(), "'.'yyyy-MM-dd-HH");
		SamplingEvent event = new SamplingEvent(103001, 1.0);
		appender.doAppend(new LoggingEvent(null, Logger.getLogger("rolling"), MonitorLevel.MONITOR, event, null));
		appender.close();
		assertEquals(List.of(event.toCodedString()), Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1));
	}
}
