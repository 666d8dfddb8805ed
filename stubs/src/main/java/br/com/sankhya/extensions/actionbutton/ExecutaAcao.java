package br.com.sankhya.extensions.actionbutton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ERP running a button: ExecutaAcao <button class> [NAME=value ...]
 * [--linha FIELD=value ...]... Prints the return message and each row's fields.
 */
public class ExecutaAcao {

	public static void main(String[] args) {
		Map<String, Object> parametros = new HashMap<String, Object>();
		List<Registro> linhas = new ArrayList<Registro>();
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--linha")) {
				linhas.add(new Registro());
				continue;
			}
			String[] par = args[i].split("=", 2);
			if (linhas.isEmpty()) {
				parametros.put(par[0], valor(par[1]));
			} else {
				linhas.get(linhas.size() - 1).setCampo(par[0], valor(par[1]));
			}
		}
		ContextoAcao contexto = new ContextoAcao(parametros, linhas.toArray(new Registro[0]));
		try {
			AcaoRotinaJava botao = (AcaoRotinaJava) Class.forName(args[0]).newInstance();
			botao.doAction(contexto);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
		System.out.println(contexto.getMensagemRetorno());
		for (Registro linha : contexto.getLinhas()) {
			System.out.println(linha);
		}
	}

	/**
	 * Numbers that read back unchanged go as BigDecimal, as the ERP hands numeric fields.
	 */
	private static Object valor(String v) {
		try {
			BigDecimal numero = new BigDecimal(v);
			if (numero.toString().equals(v)) {
				return numero;
			}
		} catch (NumberFormatException e) {
		}
		return v;
	}
}
