/*
 * Sends a buscaCliente SOAP request with fixed contract, card and credentials and prints the raw
 * reply. It then prints the codigo, descricao and id of each servicos element, followed by the
 * cnpj text. On an exception, the message is parsed as a SOAP fault and its faultstring is
 * printed.
 */
package br.com.dratenex.sigep;

import com.sankhya.util.XMLUtils;

import java.util.Collection;

import org.jdom.Document;
import org.jdom.Element;

public class Test3 {

	public static void main(String[] args) throws Exception {
		CallService service = new CallService();
		service.setUri("https://apps.correios.com.br/SigepMasterJPA/AtendeClienteService/AtendeCliente?wsdl");
		service.setMethod("POST");

		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"
				+ "xmlns:cli=\"http://cliente.bean.master.sigep.bsb.correios.com.br/\">\r\n <soapenv:Header/>\r\n"
				+ " <soapenv:Body>\r\n" + " <cli:buscaCliente>\r\n" + " <idContrato>0000000000</idContrato>\r\n"
				+ " <idCartaoPostagem>0000000000</idCartaoPostagem>\r\n" + " <usuario>USUARIO_PLACEHOLDER</usuario>\r\n"
				+ " <senha>SENHA_PLACEHOLDER</senha>\r\n" + " </cli:buscaCliente>\r\n" + " </soapenv:Body>\r\n"
				+ "</soapenv:Envelope>";
		service.setBody(body);

		try {
			String result = service.fire();
			System.out.println(result);

			Element rootResponse = buildResponde(result);
			
			// //servicos selects every servicos element at any depth; print is used for the first
			// two fields, so each service comes out as one line with its fields run together.
			Collection<Element> servicos = XMLUtils.SimpleXPath.selectNodes(rootResponse, "//servicos");
			for (Element element : servicos) {
				System.out.print("Codigo: " + element.getChildText("codigo"));
				System.out.print("Descricao: " + element.getChildText("descricao"));
				System.out.println("ID: " + element.getChildText("id"));
			}
			
			String cnpj = getCampo(rootResponse, "cnpj");
			System.out.println(cnpj);
			
		} catch (Exception e) {
			// Here a message that is not XML makes buildResponde throw, and that exception leaves
			// main.
			Element rootResponse = buildResponde(e.getMessage());
			String faultstring = getCampo(rootResponse, "faultstring");
			System.out.println(faultstring);
		}
	}

	/**
	 * Builds a descendant-anywhere XPath from the bare element name, so the first match by name is
	 * read wherever it sits.
	 */
	public static String getCampo(Element element, String campo) {
		return XMLUtils.SimpleXPath.getNodeText(element, "//" + campo);
	}

	public static Element buildResponde(String result) throws Exception {
		Document response = XMLUtils.buildDocumentFromString(result);
		return response.getRootElement();
	}
}
