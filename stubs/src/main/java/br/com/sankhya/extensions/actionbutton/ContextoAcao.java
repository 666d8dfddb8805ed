package br.com.sankhya.extensions.actionbutton;

import java.util.Map;

/**
 * Stand-in for the ERP's context of an action button: its parameters, the selected rows and the
 * message shown to the user.
 */
public class ContextoAcao {

	private final Map<String, Object> parametros;
	private final Registro[] linhas;
	private String mensagemRetorno;

	public ContextoAcao(Map<String, Object> parametros, Registro[] linhas) {
		this.parametros = parametros;
		this.linhas = linhas;
	}

	public Object getParam(String nome) {
		return parametros.get(nome);
	}

	public Registro[] getLinhas() {
		return linhas;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagem) {
		this.mensagemRetorno = mensagem;
	}

	/**
	 * Ends the action, as the ERP does, with the message shown as an error.
	 */
	public void mostraErro(String mensagem) throws Exception {
		throw new Exception(mensagem);
	}
}
