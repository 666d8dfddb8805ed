/*
 * Before any test runs, prepara sets sigep.uri and jdbc.url, so each button reaches the local
 * SIGEP server through CallService and the H2 database through the JdbcWrapper stub without any
 * change to the buttons. Each test then runs a button once on hand-made parameters or rows and
 * checks either the message the button sets or the message of the exception it throws.
 */
package br.com.dratenex.sigep.botoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.Registro;

import correios.AtendeCliente;

import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each button through its own doAction, against the SIGEP stand-in and an in-memory database.
 */
public class BotoesTest {

	@BeforeClass
	public static void prepara() throws Exception {
		System.setProperty("sigep.uri", AtendeCliente.inicia(0, "stubs/correios.xml"));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection below closes,
		// so the buttons' later connections still find the table and its row.
		System.setProperty("jdbc.url", "jdbc:h2:mem:erp;DB_CLOSE_DELAY=-1");
		Connection conexao = DriverManager.getConnection(System.getProperty("jdbc.url"));
		// The script path is relative, so the tests must run with the project root as working
		// directory.
		RunScript.execute(conexao, new FileReader("src/main/sql/AD_TIPFRETE.sql"));
		// Freight type 1 maps to service id 162022, and no row exists for type 7, the type the
		// failing label request uses.
		PreparedStatement insert = conexao.prepareStatement("insert into AD_TIPFRETE (CODTIPFRETE, IDSIGEP) values (?, ?)");
		insert.setInt(1, 1);
		insert.setInt(2, 162022);
		insert.execute();
		conexao.close();
	}

	/**
	 * Takes alternating name and value pairs; an odd count fails on the last name, and a name that
	 * is not a String throws ClassCastException.
	 */
	private static Registro linha(Object... campos) {
		Registro linha = new Registro();
		for (int i = 0; i < campos.length; i += 2) {
			linha.setCampo((String) campos[i], campos[i + 1]);
		}
		return linha;
	}

	/**
	 * Returns null when the button sets no message.
	 */
	private static String executa(AcaoRotinaJava botao, ContextoAcao contexto) throws Exception {
		botao.doAction(contexto);
		return contexto.getMensagemRetorno();
	}

	private static void falha(AcaoRotinaJava botao, ContextoAcao contexto, String mensagem) {
		try {
			botao.doAction(contexto);
			// fail throws AssertionError, which is not an Exception, so the catch below does not
			// swallow it.
			fail("doAction should throw");
		} catch (Exception e) {
			if (mensagem != null) {
				assertEquals(mensagem, e.getMessage());
			}
		}
	}

	@Test
	public void consultarCEP() throws Exception {
		assertEquals("<strong>UF</strong>: DF<br><strong>Cidade</strong>: Brasília<br><strong>Bairro</strong>: Asa Norte<br>"
				+ "<strong>Endereço</strong>: Rua Ordem &amp; Progresso<br>",
				executa(new BTAConsultarCEP(), new ContextoAcao(Collections.<String, Object>singletonMap("CEP", "70040-010"), null)));
		falha(new BTAConsultarCEP(), new ContextoAcao(Collections.<String, Object>singletonMap("CEP", "99999999"), null), null);
	}

	@Test
	public void gerarCodigoRastreio() throws Exception {
		Registro correios = linha("CODPARCTRANSP", new BigDecimal(283), "AD_CODTIPFRETE", BigDecimal.ONE);
		Registro outra = linha("CODPARCTRANSP", BigDecimal.TEN, "AD_CODTIPFRETE", BigDecimal.ONE);
		// The check digit of SS12345678 is worked as 8·1+6·2+4·3+2·4+3·5+5·6+9·7+7·8 = 204, and
		// 204 mod 11 = 6 gives 11−6 = 5. The result is SS123456785BR.
		assertEquals("<b>Etiquetas geradas</b><br>SS123456785BR<br>",
				executa(new BTAGerarCodigoRastreio(), new ContextoAcao(null, new Registro[] { correios, outra })));
		assertEquals("SS123456785BR", correios.getCampo("AD_SIGEPCODRAST"));
		// Only the row with transport partner 283 is expected to get a label.
		assertNull(outra.getCampo("AD_SIGEPCODRAST"));
		// With no row for type 7, the button is expected to ask for service 0.
		falha(new BTAGerarCodigoRastreio(), new ContextoAcao(null, new Registro[] { linha("CODPARCTRANSP", new BigDecimal(283), "AD_CODTIPFRETE", new BigDecimal(7)) }),
				"Serviço 0 não pertence ao cliente");
	}

	@Test
	public void validaConfiguracao() throws Exception {
		assertEquals("<strong>Contrato Valido!</strong> <br><br><strong>CNPJ:</strong>: 11.222.333/0001-81",
				executa(new BTAValidaConfiguracao(), new ContextoAcao(null, new Registro[] { linha("CONTRATO", "0000000000",
						"CARTAOPOSTAGEM", "0000000000", "USUARIO", "USUARIO_PLACEHOLDER", "SENHA", "SENHA_PLACEHOLDER") })));
		// Unlike the CEP case, the expected message is the bare fault string, not the fault XML.
		falha(new BTAValidaConfiguracao(), new ContextoAcao(null, new Registro[] { linha("CONTRATO", "0000000000",
				"CARTAOPOSTAGEM", "0000000000", "USUARIO", "USUARIO_PLACEHOLDER", "SENHA", "errada") }), "Senha inválida");
	}
}
