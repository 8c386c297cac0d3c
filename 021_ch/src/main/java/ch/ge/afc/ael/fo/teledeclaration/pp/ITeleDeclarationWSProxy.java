/*
 * Client-side wrapper around the port stub from the service locator, forwarding teleVerser to it
 * and keeping the endpoint field and the stub's endpoint address property in step. The stub is
 * created at construction and created again lazily whenever it is still null.
 */
package ch.ge.afc.ael.fo.teledeclaration.pp;

public class ITeleDeclarationWSProxy implements ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS {
  private String _endpoint = null;
  private ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS iTeleDeclarationWS = null;
  
  public ITeleDeclarationWSProxy() {
    _initITeleDeclarationWSProxy();
  }
  
  public ITeleDeclarationWSProxy(String endpoint) {
    _endpoint = endpoint;
    _initITeleDeclarationWSProxy();
  }
  
  private void _initITeleDeclarationWSProxy() {
    // A ServiceException from the locator leaves the stub null, which getITeleDeclarationWS and
    // teleVerser then detect and retry.
    try {
      iTeleDeclarationWS = (new ch.ge.afc.ael.fo.teledeclaration.pp.TeleDeclarationServiceLocator()).getTeleDeclarationWSPort();
      if (iTeleDeclarationWS != null) {
        // A given endpoint overrides the stub's address; with none, the field takes the address
        // the locator set.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)iTeleDeclarationWS)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)iTeleDeclarationWS)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // Before a stub exists only the field changes; the next initialization then pushes it into the
    // new stub.
    if (iTeleDeclarationWS != null)
      ((javax.xml.rpc.Stub)iTeleDeclarationWS)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS getITeleDeclarationWS() {
    if (iTeleDeclarationWS == null)
      _initITeleDeclarationWSProxy();
    return iTeleDeclarationWS;
  }
  
  public ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleDeclaration teleVerser(int periode, byte[] declarationXml, byte[] declarationPdf) throws java.rmi.RemoteException{
    // Repeats the lookup if construction left the stub null, for instance after a
    // ServiceException.
    if (iTeleDeclarationWS == null)
      _initITeleDeclarationWSProxy();
    return iTeleDeclarationWS.teleVerser(periode, declarationXml, declarationPdf);
  }
  
  
}
