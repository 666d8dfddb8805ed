package br.com.sankhya.modelcore.util;

import br.com.sankhya.jape.EntityFacade;

/**
 * Stand-in for the ERP's factory of its entity facade.
 */
public class EntityFacadeFactory {

	public static EntityFacade getDWFFacade() {
		return new EntityFacade();
	}
}
