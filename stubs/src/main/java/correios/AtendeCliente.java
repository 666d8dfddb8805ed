package correios;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for the Correios SIGEP web service AtendeCliente: a SOAP 1.1 server on 127.0.0.1 that
 * answers consultaCEP, buscaCliente, solicitaEtiquetas and geraDigitoVerificadorEtiquetas from a
 * data file (stubs/correios.xml). Every refusal is a SOAP Fault with HTTP 500.
 * Run: AtendeCliente <port> [data file]
 */
public class AtendeCliente implements HttpHandler {

	private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
	private static final Namespace CLI = Namespace.getNamespace("ns2", "http://cliente.bean.master.sigep.bsb.correios.com.br/");
	private static final int[] PESOS = { 8, 6, 4, 2, 3, 5, 9, 7 };

	private final Element dados;
	/**
	 * Next label numbers live only in this map. After each restart they begin again from the
	 * file's inicio, whereas the public service does not hand out a label twice.
	 */
	private final Map<String, Long> proximas = new HashMap<String, Long>();

	public AtendeCliente(String arquivo) throws Exception {
		dados = new SAXBuilder().build(new File(arquivo)).getRootElement();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("-Dsigep.uri=" + inicia(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/correios.xml"));
	}

	/**
	 * Starts the server on the port (0 takes a free one) and returns its address.
	 */
	public static String inicia(int porta, String arquivo) throws Exception {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", new AtendeCliente(arquivo));
		servidor.start();
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
	}

	public void handle(HttpExchange troca) throws IOException {
		Element corpo = new Element("Body", SOAP);
		int status = 200;
		try {
			Element envelope = new SAXBuilder().build(troca.getRequestBody()).getRootElement();
			Element operacao = (Element) envelope.getChild("Body", SOAP).getChildren().get(0);
			corpo.addContent(new Element(operacao.getName() + "Response", CLI).addContent(responde(operacao)));
		} catch (Exception e) {
			status = 500;
			corpo.addContent(new Element("Fault", SOAP)
					.addContent(new Element("faultcode").setText("soap:Server"))
					.addContent(new Element("faultstring").setText(String.valueOf(e.getMessage()))));
		}
		byte[] xml = new XMLOutputter().outputString(new Document(new Element("Envelope", SOAP).addContent(corpo))).getBytes("UTF-8");
		troca.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		troca.sendResponseHeaders(status, xml.length);
		troca.getResponseBody().write(xml);
		troca.close();
	}

	private Element responde(Element operacao) throws Exception {
		String nome = operacao.getName();
		Element retorno = new Element("return");
		if (nome.equals("consultaCEP")) {
			Element cep = busca(dados, "cep", "numero", parametro(operacao, "cep").replace("-", ""));
			if (cep == null) {
				throw new Exception("CEP não encontrado");
			}
			for (String campo : new String[] { "end", "bairro", "cidade", "uf" }) {
				retorno.addContent(new Element(campo).setText(cep.getAttributeValue(campo)));
			}
			return retorno.addContent(new Element("cep").setText(cep.getAttributeValue("numero")));
		}
		if (nome.equals("buscaCliente")) {
			Element cliente = cliente(operacao);
			if (!parametro(operacao, "idContrato").equals(cliente.getAttributeValue("contrato"))) {
				throw new Exception("Contrato não pertence ao cliente");
			}
			if (!parametro(operacao, "idCartaoPostagem").equals(cliente.getAttributeValue("cartao"))) {
				throw new Exception("Cartão de postagem não pertence ao contrato");
			}
			Element cartoes = new Element("cartoesPostagem");
			for (Object item : cliente.getChildren("servico")) {
				Element servico = (Element) item;
				cartoes.addContent(new Element("servicos")
						.addContent(new Element("codigo").setText(servico.getAttributeValue("codigo")))
						.addContent(new Element("descricao").setText(servico.getAttributeValue("descricao")))
						.addContent(new Element("id").setText(servico.getAttributeValue("id"))));
			}
			return retorno.addContent(new Element("cnpj").setText(cliente.getAttributeValue("cnpj")))
					.addContent(new Element("contratos").addContent(cartoes));
		}
		if (nome.equals("solicitaEtiquetas")) {
			String id = parametro(operacao, "idServico");
			Element servico = busca(cliente(operacao), "servico", "id", id);
			if (servico == null) {
				throw new Exception("Serviço " + id + " não pertence ao cliente");
			}
			int quantidade = Integer.parseInt(parametro(operacao, "qtdEtiquetas"));
			if (quantidade < 1) {
				throw new Exception("Quantidade de etiquetas inválida");
			}
			Long primeira = proximas.get(id);
			if (primeira == null) {
				primeira = Long.valueOf(servico.getAttributeValue("inicio"));
			}
			proximas.put(id, primeira + quantidade);
			String prefixo = servico.getAttributeValue("prefixo");
			return retorno.setText(String.format("%s%08d BR,%s%08d BR", prefixo, primeira, prefixo, primeira + quantidade - 1));
		}
		if (nome.equals("geraDigitoVerificadorEtiquetas")) {
			cliente(operacao);
			// Only the first etiquetas element is read and one digit returned, while the public
			// operation takes a list of labels and returns one digit for each.
			String etiqueta = parametro(operacao, "etiquetas");
			if (!etiqueta.matches("[A-Za-z]{2}\\d{8} [A-Za-z]{2}")) {
				throw new Exception("Etiqueta inválida: " + etiqueta);
			}
			int soma = 0;
			for (int i = 0; i < PESOS.length; i++) {
				soma += PESOS[i] * (etiqueta.charAt(i + 2) - '0');
			}
			int resto = soma % 11;
			return retorno.setText(String.valueOf(resto == 0 ? 5 : resto == 1 ? 0 : 11 - resto));
		}
		throw new Exception("Operação desconhecida: " + nome);
	}

	/**
	 * The client whose user and password the operation gives.
	 */
	private Element cliente(Element operacao) throws Exception {
		Element cliente = busca(dados, "cliente", "usuario", parametro(operacao, "usuario"));
		if (cliente == null) {
			throw new Exception("Usuário não encontrado");
		}
		if (!parametro(operacao, "senha").equals(cliente.getAttributeValue("senha"))) {
			throw new Exception("Senha inválida");
		}
		return cliente;
	}

	private static String parametro(Element operacao, String nome) throws Exception {
		String valor = operacao.getChildTextTrim(nome);
		if (valor == null) {
			throw new Exception("Parâmetro ausente: " + nome);
		}
		return valor;
	}

	private static Element busca(Element pai, String tipo, String atributo, String valor) {
		for (Object filho : pai.getChildren(tipo)) {
			if (valor.equals(((Element) filho).getAttributeValue(atributo))) {
				return (Element) filho;
			}
		}
		return null;
	}
}
