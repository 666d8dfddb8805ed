/*
 * An action button fills tracking labels for the selected rows. Only rows whose CODPARCTRANSP
 * equals 283 are handled. For each one, its AD_CODTIPFRETE is mapped to a service id through
 * AD_TIPFRETE, a label is requested from SigepService, and the label is written to
 * AD_SIGEPCODRAST. The labels are then listed in the return message. An exception from a request
 * stops the loop, and earlier rows keep the field already set on them.
 */
package br.com.dratenex.sigep.botoes;

import br.com.dratenex.sigep.SigepService;
import br.com.sankhya.extensions.actionbutton.AcaoRotinaJava;
import br.com.sankhya.extensions.actionbutton.ContextoAcao;
import br.com.sankhya.extensions.actionbutton.Registro;
import br.com.sankhya.jape.EntityFacade;
import br.com.sankhya.jape.dao.JdbcWrapper;
import br.com.sankhya.jape.sql.NativeSql;
import br.com.sankhya.modelcore.util.EntityFacadeFactory;

import com.sankhya.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class BTAGerarCodigoRastreio implements AcaoRotinaJava {

	@Override
	public void doAction(ContextoAcao context) throws Exception {
		Registro[] registros = context.getLinhas();
		ArrayList<String> etiquetas = new ArrayList<String>();
		for (int i = 0; i < registros.length; i++) {
			Registro linha = registros[i];
			BigDecimal codParcTransp = (BigDecimal) linha.getCampo("CODPARCTRANSP");
			
			// compareTo ignores scale, so 283 and 283.0 both match, where equals would not.
			if (codParcTransp.compareTo(new BigDecimal(283)) == 0) {// correios
				
				BigDecimal servico = getIdServico((BigDecimal) linha.getCampo("AD_CODTIPFRETE"));
				String etiqueta = SigepService.solicitaEtiquetas(servico);
				linha.setCampo("AD_SIGEPCODRAST", etiqueta);
				etiquetas.add(etiqueta);
			}
		}
		
		StringBuilder mensagem = new StringBuilder();
		mensagem.append("<b>Etiquetas geradas</b><br>");
		for(String t : etiquetas) {
			mensagem.append(t+"<br>");
		}
		
		context.setMensagemRetorno(mensagem.toString());
	}

	/**
	 * Returns IDSIGEP from the first AD_TIPFRETE row matching the code, or ZERO when no row
	 * matches or the query fails. The code is written into the SQL text through its toString.
	 */
	private BigDecimal getIdServico(BigDecimal campo) {
		EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
		JdbcWrapper jdbc = dwfEntityFacade.getJdbcWrapper();
		
		BigDecimal id = BigDecimal.ZERO;
		NativeSql sql = null;
		ResultSet rs = null;
		try {
			sql = new NativeSql(jdbc);
			sql.appendSql("select IDSIGEP from AD_TIPFRETE where CODTIPFRETE=" + campo);
			rs = sql.executeQuery();
			if (rs.next()) {
				id = rs.getBigDecimal("IDSIGEP");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The result set is closed before the statement's resources are released, on success
			// and failure alike.
			JdbcUtils.closeResultSet(rs);
			NativeSql.releaseResources(sql);
		}
		return id;
	}
}
