package com.welsaren.agent.sampler;

import com.welsaren.events.ISamplingEvtTypes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This sampler allows to capture Oracle v$ views information.
 *
 */
public class OracleSampler extends SamplerSkeleton implements ISamplingEvtTypes.IOracleEvtType{
	
	private static String CNX_STRING;
	private static String DB_USER;
	private static String DB_PASS;
	
	// Event types in the order of the statistic names returned by the query
	private static int[] EVENTS = {ORA_CONSIST_CHG, ORA_CONSIST_GET, ORA_DB_BLCK_CHG, ORA_DB_BLCK_GET, ORA_PHYS_READS, ORA_PHYS_WRITES, ORA_SORTS_DSK, ORA_USR_COMMITS, ORA_USR_ROLLBCK};
	
	//Oracle JDBC Connection
	private static Connection cnx = null;
	
	@Override
	public void init(Properties props) {
		// A missing key leaves its value null.
		CNX_STRING = (String)props.get("OracleSampler.cnx_string");
		DB_USER = (String)props.get("OracleSampler.db_user");
		DB_PASS = (String)props.get("OracleSampler.db_pass");
	}

	@Override
	public void takeSamples() {
		Statement stmt = null;
		try{
			// The connection is static and shared by all instances. It is opened on the first
			// sample; if opening or sampling fails, it is null and opened again on the next sample.
			if(cnx == null){
				cnx = getDBConnection();
			}
			stmt = cnx.createStatement();
			
			//Execute query
			ResultSet rset = stmt.executeQuery("select name, value from sys.v_$sysstat where name in " +
					"('consistent changes', 'consistent gets', 'db block changes', 'db block gets', "+
					"'physical reads', 'physical writes', 'sorts (disk)', 'user commits', 'user rollbacks') order by 1");
			
			//Parse result
			int i = 0;
			while(rset.next()){
				logEvent(EVENTS[i++], Double.parseDouble(rset.getString("value")));
			}
			stmt.close();
			// Cleared so the finally block does not close it a second time. Closing the statement
			// also closes its result set.
			stmt = null;
		}
		catch(Exception e){
			logger.error("Error in Oracle Sampler", e);
			// The connection may be broken, so the next sample opens a new one.
			try{
				if(cnx != null) cnx.close();
			}
			catch(SQLException ce){
				//No op
			}
			cnx = null;
		}
		finally{
			if(stmt != null){
				try{
					stmt.close();
				}
				catch(SQLException e){
					//No op
				}
			}
		}
	}
	
	/**
	 * Create connection to DB
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private Connection getDBConnection()
		throws ClassNotFoundException, SQLException {

		// Loads the Oracle driver class so DriverManager can find it.
		Class.forName("oracle.jdbc.driver.OracleDriver");

		return DriverManager.getConnection(CNX_STRING, DB_USER, DB_PASS);
	}

}
