package com.sankhya.util;

/**
 * Stand-in for the ERP's string helpers.
 */
public class StringUtils {

	/**
	 * Writes 14 digits as 12.345.678/0001-95.
	 */
	public static String toCNPJ(String cnpj) {
		return cnpj.replaceFirst("^(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})$", "$1.$2.$3/$4-$5");
	}
}
