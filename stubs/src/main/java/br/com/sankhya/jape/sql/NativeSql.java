package br.com.sankhya.jape.sql;

import br.com.sankhya.jape.dao.JdbcWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the ERP's native SQL runner.
 */
public class NativeSql {

	private final JdbcWrapper jdbc;
	private final StringBuilder sql = new StringBuilder();
	private Statement statement;

	public NativeSql(JdbcWrapper jdbc) {
		this.jdbc = jdbc;
	}

	public void appendSql(String trecho) {
		sql.append(trecho);
	}

	public ResultSet executeQuery() throws SQLException {
		statement = jdbc.getConnection().createStatement();
		return statement.executeQuery(sql.toString());
	}

	/**
	 * Closes the statement and its connection; takes null.
	 */
	public static void releaseResources(NativeSql nativeSql) {
		if (nativeSql == null || nativeSql.statement == null) {
			return;
		}
		try {
			nativeSql.statement.close();
			nativeSql.jdbc.getConnection().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
