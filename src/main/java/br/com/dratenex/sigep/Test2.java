/*
 * Requests one label for service id 162022 and prints the result.
 */
package br.com.dratenex.sigep;

import java.math.BigDecimal;

public class Test2 {

	public static void main(String[] args) throws Exception {
		System.out.println(SigepService.solicitaEtiquetas(new BigDecimal(162022)));
	}
}
