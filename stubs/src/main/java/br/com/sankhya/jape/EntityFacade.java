package br.com.sankhya.jape;

import br.com.sankhya.jape.dao.JdbcWrapper;

/**
 * Stand-in for the ERP's entity facade: hands out the database access.
 */
public class EntityFacade {

	public JdbcWrapper getJdbcWrapper() {
		return new JdbcWrapper();
	}
}
