/*
 * Checks the Utils helpers through their results. It covers a zip round trip and a refused entry
 * that climbs out of the target folder, and an SQL script with comment lines run on a live
 * database connection. It also covers sorted directory listings, path splitting, finding a jar
 * under target/classes/lib, and formatting and arithmetic on dates, times, numbers and strings.
 */
package com.welsaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import com.welsaren.agent.AgentHome;

class UtilsTest {

	static final File DIR = new File("target/agent-home/utils").getAbsoluteFile();

	@Test
	void zipRoundTripsAndRefusesEntriesOutsideTheFolder() throws Exception {
		AgentHome.deleteTree(DIR);
		Utils.saveFile(DIR + "/in/a.txt", "alpha");
		Utils.zipFiles(DIR + "/a.zip", List.of(DIR + "/in/a.txt"));
		new File(DIR, "out").mkdirs();
		assertEquals(List.of("a.txt"), Utils.unzipFile(DIR + "/a.zip", DIR + "/out"));
		// The read-back text carries a trailing newline that the saved text had not.
		assertEquals("alpha\n", Utils.getFile(DIR + "/out/a.txt"));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(DIR, "evil.zip")))) {
			zip.putNextEntry(new ZipEntry("../evil.txt"));
			zip.write(1);
			zip.closeEntry();
		}
		// An entry named ../evil.txt must raise IOException and leave no file beside the output
		// folder.
		assertThrows(IOException.class, () -> Utils.unzipFile(DIR + "/evil.zip", DIR + "/out"));
		assertFalse(new File(DIR, "evil.txt").exists());
	}

	@Test
	void scriptStatementsAfterCommentLinesRun() throws Exception {
		try (Connection cnx = DriverManager.getConnection(AgentHome.ORACLE_URL, "postgres", "")) {
			cnx.createStatement().execute("create temp table script_try (id integer)");
			Utils.execScript(cnx, new ByteArrayInputStream(("-- two rows\ninsert into script_try values (1);\n"
					+ "// then\n/* the second */\ninsert into script_try\nvalues (2);\n-- end\n").getBytes(StandardCharsets.ISO_8859_1)));
			ResultSet rs = cnx.createStatement().executeQuery("select count(*) from script_try");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	@Test
	void filesAreListedFoldersFirstAndFound() throws Exception {
		AgentHome.deleteTree(DIR);
		for (String name : new String[] {"b.txt", "A.txt", "c/x", "B2/x"}) {
			Utils.saveFile(DIR + "/list/" + name, name);
		}
		File[] listed = Utils.listDirectory(DIR + "/list");
		// Folders come before files, each group in name order; a missing folder lists as null.
		assertEquals(List.of("B2", "c", "A.txt", "b.txt"), Arrays.stream(listed).map(File::getName).toList());
		assertNull(Utils.listDirectory(DIR + "/none"));
		// Both backslash and slash act as separators.
		assertEquals("events.log", Utils.getFileName("logs\\events.log"));
		assertEquals("logs/day", Utils.getDirectory("logs/day/events.log"));

		File lib = new File("target/classes/lib");
		lib.mkdirs();
		File jar = new File(lib, "probe.jar");
		Utils.zipFiles(jar.getPath(), List.of(DIR + "/list/b.txt"));
		try {
			JarFile found = (JarFile) Utils.getJarFileLocation("probe.jar");
			assertEquals(jar.getCanonicalPath(), new File(found.getName()).getCanonicalPath());
			found.close();
			assertNull(Utils.getJarFileLocation("none.jar"));
		} finally {
			// The jar and the lib folder are removed even when an assertion fails; the folder
			// delete succeeds only when it is empty.
			jar.delete();
			lib.delete();
		}
	}

	@Test
	void datesTimesAndNumbersAreFormatted() {
		assertEquals("5 sec", Utils.prettyDateFormat(5000L));
		assertEquals("2 min", Utils.prettyDateFormat(120000L));
		// A primitive long is read as a duration: 5400000 ms is 90 minutes yet prints "1 hs", so
		// whole hours are truncated, and 25 hours prints "yesterday".
		assertEquals("1 hs", Utils.prettyDateFormat(5400000L));
		assertEquals("yesterday", Utils.prettyDateFormat(25 * 3600000L));
		assertEquals("3 days", Utils.prettyDateFormat(3 * 24 * 3600000L));
		assertEquals("", Utils.prettyDateFormat((Long) null));
		// A Long is read as an instant and measured to now, so the current time prints "0 sec" and
		// null prints an empty string.
		assertEquals("0 sec", Utils.prettyDateFormat(Long.valueOf(System.currentTimeMillis())));

		// Month index 1 is February and the year is a leap year, so adding two days to the 28th
		// reaches the 1st of the next month and the month has 29 days.
		GregorianCalendar date = new GregorianCalendar(2024, 1, 28, 9, 5, 7);
		assertEquals("28/02/2024 09:05:07", Utils.formatDate(date.getTime()));
		assertEquals("", Utils.formatDate((Long) null));
		// Minutes are padded to two digits, hours are not.
		assertEquals("9:05", Utils.formatTime(9, 5));
		assertEquals("9:15", Utils.formatTime(9, 15));
		assertEquals("", Utils.formatTime(null, 5));
		assertEquals("1234.50", Utils.formatNumber(1234.5));
		assertEquals("", Utils.formatNumber(null));

		assertEquals("01/03/2024 09:05:07", Utils.formatDate(Utils.addDay(date.getTime(), 2)));
		assertEquals("28/02/2024 08:55:07", Utils.formatDate(Utils.addMin(date.getTime(), -10)));
		// Hour and minute come from the second date, while the day and the seconds stay from the
		// first.
		assertEquals("28/02/2024 23:30:07", Utils.formatDate(Utils.setDateTime(date.getTime(),
				new GregorianCalendar(2000, 0, 1, 23, 30).getTime())));
		assertEquals(29, Utils.getDaysInMonth(date.getTime()));
		assertEquals(0, Utils.compareDatesWithoutTime(date.getTime(), new GregorianCalendar(2024, 1, 28, 23, 0).getTime()));
		assertTrue(Utils.compareDatesWithoutTime(date.getTime(), new GregorianCalendar(2024, 2, 1).getTime()) < 0);
		assertTrue(Utils.compareDatesWithoutTime(date.getTime(), new GregorianCalendar(2023, 11, 31).getTime()) > 0);

		assertEquals("a b ", Utils.replace("a%20b%20", "%20", " "));
		assertNull(Utils.replace(null, "%20", " "));
		// Characters 1 to 2 of "abcd" are replaced, giving a, X, d.
		assertEquals("aXd", Utils.replace("abcd", 1, 3, "X"));
	}
}
