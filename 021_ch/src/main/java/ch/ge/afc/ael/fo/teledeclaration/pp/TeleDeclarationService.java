/*
 * Service contract handing out the declaration port stub, either at its default address, which it
 * also reports, or at a given URL; lookups can fail with ServiceException.
 */
package ch.ge.afc.ael.fo.teledeclaration.pp;

public interface TeleDeclarationService extends javax.xml.rpc.Service {

/**
 * Service de téléversement d'une déclaration d'impôt
 */
    public java.lang.String getTeleDeclarationWSPortAddress();

    public ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS getTeleDeclarationWSPort() throws javax.xml.rpc.ServiceException;

    public ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS getTeleDeclarationWSPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
