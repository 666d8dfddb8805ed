package com.sankhya.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the ERP's JDBC helpers.
 */
public class JdbcUtils {

	/**
	 * Closes the result set; takes null.
	 */
	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
