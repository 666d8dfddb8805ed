/*
 * An action button looks up a postal code. It sends the CEP parameter, escaped, in a consultaCEP
 * SOAP request, then reads the end, cidade, bairro and uf elements from the reply. These values
 * are shown to the user as an HTML message. Nothing here catches errors, so an exception from the
 * request or from parsing leaves doAction unchanged.
 */
package br.com.dratenex.sigep.botoes;

import br.com.dratenex.sigep.CallService;
import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;

import com.sankhya.util.XMLUtils;

import org.jdom.Document;
import org.jdom.Element;

public class BTAConsultarCEP implements AcaoRotinaJava{

	@Override
	public void doAction(ContextoAcao context) throws Exception {
		CallService service = new CallService();
		service.setUri("https://apps.correios.com.br/SigepMasterJPA/AtendeClienteService/AtendeCliente?wsdl");
		service.setMethod("POST");

		// The CEP is escaped so that characters such as & or < in the parameter cannot break the
		// envelope's markup.
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"
				+ "xmlns:cli=\"http://cliente.bean.master.sigep.bsb.correios.com.br/\">\r\n"
				+ " <soapenv:Header/>\r\n"
				+ " <soapenv:Body>\r\n"
				+ " <cli:consultaCEP>\r\n"
				+ " <cep>"+ escapeXml(context.getParam("CEP")) +"</cep>\r\n"
				+ " </cli:consultaCEP>\r\n"
				+ " </soapenv:Body>\r\n"
				+ "</soapenv:Envelope>";
		service.setBody(body);

		String result = service.fire();
		
		Document response = XMLUtils.buildDocumentFromString(result);
		Element rootResponse = response.getRootElement();
		
		// Each field is found by element name anywhere in the reply, so the shape of the
		// surrounding fault or body elements does not matter.
		String endereco = XMLUtils.SimpleXPath.getNodeText(rootResponse, "//end");
		String cidade = XMLUtils.SimpleXPath.getNodeText(rootResponse, "//cidade");
		String bairro = XMLUtils.SimpleXPath.getNodeText(rootResponse, "//bairro");
		String uf = XMLUtils.SimpleXPath.getNodeText(rootResponse, "//uf");
		
		StringBuilder mensagem = new StringBuilder();
		// Values are escaped again because the message is rendered as HTML; a district named A&B
		// is shown from A&amp;B.
		mensagem.append("<strong>UF</strong>: "+escapeXml(uf)+"<br>");
		mensagem.append("<strong>Cidade</strong>: "+escapeXml(cidade)+"<br>");
		mensagem.append("<strong>Bairro</strong>: "+escapeXml(bairro)+"<br>");
		mensagem.append("<strong>Endereço</strong>: "+escapeXml(endereco)+"<br>");
		
		context.setMensagemRetorno(mensagem.toString());
	}

	/**
	 * String.valueOf turns null into the four letters null, so a missing value is sent or shown as
	 * that text. Example: a<b becomes a&lt;b.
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
