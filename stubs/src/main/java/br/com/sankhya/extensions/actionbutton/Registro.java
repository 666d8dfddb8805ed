package br.com.sankhya.extensions.actionbutton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ERP's selected row: its fields by name.
 */
public class Registro {

	private final Map<String, Object> campos = new LinkedHashMap<String, Object>();

	public Object getCampo(String nome) {
		return campos.get(nome);
	}

	public void setCampo(String nome, Object valor) {
		campos.put(nome, valor);
	}

	@Override
	public String toString() {
		return campos.toString();
	}
}
