/*
 * Stand-in for the Geneva tax office's back-office API (ch.ge.afc.ael.bo.depotdeclaration.pp):
 * the remote interface of its declaration service, which the server product looks up through
 * JNDI (021_ch IAFCDeclaPPServiceLocator). The desktop app calls none of its operations.
 */
package ch.ge.afc.ael.bo.depotdeclaration.pp.metier;

public interface IAFCDeclaPP {
}
