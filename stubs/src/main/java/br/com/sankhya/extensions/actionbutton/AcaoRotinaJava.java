package br.com.sankhya.extensions.actionbutton;

/**
 * Stand-in for the ERP's action button interface.
 */
public interface AcaoRotinaJava {

	void doAction(ContextoAcao context) throws Exception;
}
