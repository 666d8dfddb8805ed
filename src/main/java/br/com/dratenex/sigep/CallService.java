package br.com.dratenex.sigep;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallService {

	private String uri;
	private String method;
	private String body;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Sends the body to the URI, or to the system property sigep.uri when set, and returns the
	 * reply's body. An error status throws an Exception whose message is the reply's body, the
	 * SOAP fault's XML.
	 */
	public String fire() throws Exception {
		HttpURLConnection conexao = (HttpURLConnection) new URL(System.getProperty("sigep.uri", uri)).openConnection();
		conexao.setRequestMethod(method);
		conexao.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		if (body != null) {
			conexao.setDoOutput(true);
			OutputStream saida = conexao.getOutputStream();
			saida.write(body.getBytes("UTF-8"));
			saida.close();
		}
		// getResponseCode sends the request and waits for the reply. For statuses of 400 and up,
		// getInputStream would throw an IOException, so the body is read from the error stream
		// instead.
		boolean erro = conexao.getResponseCode() >= 400;
		InputStream entrada = erro ? conexao.getErrorStream() : conexao.getInputStream();
		ByteArrayOutputStream resposta = new ByteArrayOutputStream();
		// getErrorStream can give null when there is no body to read. The exception then carries
		// an empty message.
		if (entrada != null) {
			byte[] buffer = new byte[4096];
			for (int lidos; (lidos = entrada.read(buffer)) > 0;) {
				resposta.write(buffer, 0, lidos);
			}
			entrada.close();
		}
		// The reply is decoded as UTF-8 whatever charset it declares.
		String texto = new String(resposta.toByteArray(), "UTF-8");
		if (erro) {
			throw new Exception(texto);
		}
		return texto;
	}
}
