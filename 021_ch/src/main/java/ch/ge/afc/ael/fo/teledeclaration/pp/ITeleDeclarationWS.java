/*
 * Remote contract that uploads one declaration for a tax period as XML and PDF bytes and returns
 * its result.
 */
package ch.ge.afc.ael.fo.teledeclaration.pp;

/**
 * Service de téléversement d'une déclaration d'impôt.
 */
public interface ITeleDeclarationWS extends java.rmi.Remote {
    public ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleDeclaration teleVerser(int periode, byte[] declarationXml, byte[] declarationPdf) throws java.rmi.RemoteException;
}
