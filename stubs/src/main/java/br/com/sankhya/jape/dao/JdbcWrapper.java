package br.com.sankhya.jape.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the ERP's JDBC wrapper: holds a connection to the database in the system
 * property jdbc.url, opened when first asked for.
 */
public class JdbcWrapper {

	private Connection conexao;

	public Connection getConnection() throws SQLException {
		if (conexao == null) {
			conexao = DriverManager.getConnection(System.getProperty("jdbc.url"));
		}
		return conexao;
	}
}
