/*
 * Gets one tracking label from the remote SOAP service and completes it with a check digit.
 * solicitaEtiquetas asks for one label, then passes it to geraDigitoVerificador, which sends a
 * second request for the digit. The digit is then spliced into the label. Both requests handle
 * errors the same way: an exception message that parses as XML is read as a SOAP fault and
 * rethrown with only its faultstring. Any other exception is rethrown as it is.
 */
package br.com.dratenex.sigep;

import com.sankhya.util.XMLUtils;

import java.math.BigDecimal;

import org.jdom.Document;
import org.jdom.Element;

public class SigepService {

	/**
	 * Requests one tracking label for the given service id and returns it with its check digit
	 * inserted. A SOAP fault is rethrown as an Exception carrying only its faultstring.
	 */
	public static String solicitaEtiquetas(BigDecimal servico) throws Exception {
		try {
			CallService service = new CallService();
			service.setUri("https://apps.correios.com.br/SigepMasterJPA/AtendeClienteService/AtendeCliente?wsdl");
			service.setMethod("POST");

			String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" + 
					"xmlns:cli=\"http://cliente.bean.master.sigep.bsb.correios.com.br/\"> <soapenv:Header/>\r\n" + 
					"<soapenv:Body>\r\n" + 
					" <cli:solicitaEtiquetas>\r\n" + 
					" <tipoDestinatario>C</tipoDestinatario>\r\n" + 
					" <identificador>00000000000000</identificador>\r\n" + 
					" <idServico>" + servico + "</idServico>\r\n" + 
					" <qtdEtiquetas>1</qtdEtiquetas>\r\n" + 
					" <usuario>USUARIO_PLACEHOLDER</usuario>\r\n" + 
					" <senha>SENHA_PLACEHOLDER</senha>\r\n" + 
					" </cli:solicitaEtiquetas>\r\n" + 
					" </soapenv:Body>\r\n" + 
					"</soapenv:Envelope>";
			service.setBody(body);

			String result = service.fire();
			
			Element rootResponse = buildResponde(result);
			// Only one label is requested, so the first comma-separated value is the whole label;
			// //return matches a return element at any depth of the response.
			String etiquetaPrimaria = getCampo(rootResponse, "return").split(",")[0];
			
			String digito = geraDigitoVerificador(etiquetaPrimaria);
			String[] arrEtiqueta = etiquetaPrimaria.split(" ");
			
			// Example: a label XX1000 YY with digit 7 splits into XX1000 and YY and comes back as
			// XX10007YY. The label must hold a space, since index 1 is read.
			return arrEtiqueta[0] + digito + arrEtiqueta[1];
		} catch (Exception e) {
			// A message that is not the SOAP fault's XML, such as the faultstring that
			// geraDigitoVerificador rethrows, is passed on as it is.
			Element rootResponse;
			try {
				rootResponse = buildResponde(e.getMessage());
			} catch (Exception semXml) {
				throw e;
			}
			// The fault document's faultstring text becomes the new exception's only message, and
			// the rest of the fault is dropped.
			String faultstring = getCampo(rootResponse, "faultstring");
			throw new Exception(faultstring);
		}
	}

	/**
	 * Returns the return text of the geraDigitoVerificadorEtiquetas reply for the single label
	 * sent; its faults reach solicitaEtiquetas already reduced to their faultstring.
	 */
	private static String geraDigitoVerificador(String etiqueta) throws Exception {
		try {
			CallService service = new CallService();
			service.setUri("https://apps.correios.com.br/SigepMasterJPA/AtendeClienteService/AtendeCliente?wsdl");
			service.setMethod("POST");

			String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n" + 
					"xmlns:cli=\"http://cliente.bean.master.sigep.bsb.correios.com.br/\">\r\n" + 
					" <soapenv:Header/>\r\n" + 
					" <soapenv:Body>\r\n" + 
					" <cli:geraDigitoVerificadorEtiquetas>\r\n" + 
					" <etiquetas>" + etiqueta + "</etiquetas>\r\n" + 
					" <usuario>USUARIO_PLACEHOLDER</usuario>\r\n" + 
					" <senha>SENHA_PLACEHOLDER</senha>\r\n" + 
					"</cli:geraDigitoVerificadorEtiquetas>\r\n" + 
					" </soapenv:Body>\r\n" + 
					"</soapenv:Envelope>";
			service.setBody(body);

			String result = service.fire();
			
			Element rootResponse = buildResponde(result);
			return getCampo(rootResponse, "return");
		} catch (Exception e) {
			Element rootResponse;
			try {
				rootResponse = buildResponde(e.getMessage());
			} catch (Exception semXml) {
				throw e;
			}
			String faultstring = getCampo(rootResponse, "faultstring");
			throw new Exception(faultstring);
		}
	}

	private static String getCampo(Element element, String campo) {
		return XMLUtils.SimpleXPath.getNodeText(element, "//" + campo);
	}

	/**
	 * Parses the text into a JDOM document; the catch blocks rely on a failure here to tell a
	 * plain message from a fault document.
	 */
	private static Element buildResponde(String result) throws Exception {
		Document response = XMLUtils.buildDocumentFromString(result);
		return response.getRootElement();
	}
}
