/*
 * An action button checks the credentials on each selected row. The row's CONTRATO,
 * CARTAOPOSTAGEM, USUARIO and SENHA are escaped and sent in a buscaCliente SOAP request. On
 * success, the returned cnpj is formatted and set as the return message. On an exception, the
 * message is parsed as a SOAP fault and its faultstring is passed to mostraErro. Each row gets its
 * own request and its own handling.
 */
package br.com.dratenex.sigep.botoes;

import br.com.dratenex.sigep.CallService;
import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.Registro;

import com.sankhya.util.StringUtils;
import com.sankhya.util.XMLUtils;

import org.jdom.Document;
import org.jdom.Element;

public class BTAValidaConfiguracao implements AcaoRotinaJava {

	@Override
	public void doAction(ContextoAcao context) throws Exception {
		Registro[] registros = context.getLinhas();
		for (int i = 0; i < registros.length; i++) {
			Registro linha = registros[i];

			CallService service = new CallService();
			service.setUri("https://apps.correios.com.br/SigepMasterJPA/AtendeClienteService/AtendeCliente?wsdl");
			service.setMethod("POST");

			// Every field is escaped before concatenation, so a password holding & or < still
			// yields a well-formed envelope.
			String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"
					+ "xmlns:cli=\"http://cliente.bean.master.sigep.bsb.correios.com.br/\">\r\n"
					+ " <soapenv:Header/>\r\n"
					+ " <soapenv:Body>\r\n"
					+ " <cli:buscaCliente>\r\n"
					+ " <idContrato>" + escapeXml(linha.getCampo("CONTRATO")) + "</idContrato>\r\n"
					+ " <idCartaoPostagem>" + escapeXml(linha.getCampo("CARTAOPOSTAGEM")) + "</idCartaoPostagem>\r\n"
					+ " <usuario>" + escapeXml(linha.getCampo("USUARIO")) + "</usuario>\r\n"
					+ " <senha>" + escapeXml(linha.getCampo("SENHA")) + "</senha>\r\n"
					+ " </cli:buscaCliente>\r\n"
					+ " </soapenv:Body>\r\n"
					+ "</soapenv:Envelope>";
			service.setBody(body);

			try {
				String result = service.fire();
				Element rootResponse = buildResponde(result);
				String cnpj = getCampo(rootResponse, "cnpj");
				
				
				StringBuilder mensagem = new StringBuilder();
				mensagem.append("<strong>Contrato Valido!</strong> <br><br>");
				// The raw cnpj text goes through StringUtils.toCNPJ for display; a reply without a
				// cnpj element passes whatever getCampo returns.
				mensagem.append("<strong>CNPJ:</strong>: " + StringUtils.toCNPJ(cnpj));
				context.setMensagemRetorno(mensagem.toString());
				
			} catch (Exception e) {
				// This assumes the exception message is a fault document; a message that is not
				// XML makes buildResponde throw, and that exception leaves doAction.
				Element rootResponse = buildResponde(e.getMessage());
				String faultstring = getCampo(rootResponse, "faultstring");
				context.mostraErro(faultstring);
			}
		}
	}

	/**
	 * Searches for the named element at any depth below the document, so the first element with
	 * that name is read.
	 */
	public static String getCampo(Element element, String campo) {
		return XMLUtils.SimpleXPath.getNodeText(element, "//" + campo);
	}

	public static Element buildResponde(String result) throws Exception {
		Document response = XMLUtils.buildDocumentFromString(result);
		return response.getRootElement();
	}

	/**
	 * Escapes the five XML special characters one by one, so a&b becomes a&amp;b. A null field
	 * becomes the text null through String.valueOf.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
