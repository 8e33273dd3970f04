/*
 * Runs GenerateEvtFiles and checks its outputs in target. The generated properties file must have
 * the same keys as the one shipped in src/main/resources. The generated SQL script must load one
 * event_type row per key, including two known rows.
 */
package com.welsaren.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.welsaren.Utils;
import com.welsaren.agent.AgentHome;

class GenerateEvtFilesTest {

	static Properties load(String file) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	@Test
	void generatedScriptAndFlagsMatchTheEventInterfaces() throws Exception {
		GenerateEvtFiles.main(new String[0]);
		Properties generated = load("target/agent_event_logging_config.properties");
		assertEquals(load("src/main/resources/properties/agent_event_logging_config.properties").keySet(), generated.keySet());

		try (Connection cnx = DriverManager.getConnection(AgentHome.ORACLE_URL, "postgres", "")) {
			// A temp table lasts only for this connection's session. The script is therefore run
			// on the same connection, and nothing remains in the database afterwards.
			cnx.createStatement().execute("create temp table event_type (evt_type_id integer primary key, "
					+ "evt_type_name varchar(64), evt_type_description varchar(255), evt_type_subtype integer)");
			Utils.execScript(cnx, "target/create_db_data_event_types.sql");
			// One row per generated key is required. The filtered counts check a sampling type
			// (103001, subtype 1) and a type with an empty description (301012, subtype 3).
			ResultSet rs = cnx.createStatement().executeQuery("select count(*), "
					+ "count(*) filter (where evt_type_id = 103001 and evt_type_description = 'Memory Heap Max' and evt_type_subtype = 1), "
					+ "count(*) filter (where evt_type_id = 301012 and evt_type_description = '' and evt_type_subtype = 3) from event_type");
			rs.next();
			assertEquals(generated.size(), rs.getInt(1));
			assertEquals(1, rs.getInt(2));
			assertEquals(1, rs.getInt(3));
		}
	}
}
