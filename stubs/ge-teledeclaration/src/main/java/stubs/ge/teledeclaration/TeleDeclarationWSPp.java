/*
 * Stand-in for the Geneva tax office's tele-declaration service, PP contract (natural persons):
 * the SOAP endpoint (port TeleDeclarationWSPort of TeleDeclarationService, MTOM) that the GE PP
 * app's UploadWSClient calls. The checks are those of Guichet.
 */
package stubs.ge.teledeclaration;

import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pp.ParametreTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.PiecesJointes;
import ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleversement;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.soap.MTOM;

@WebService(serviceName = "TeleDeclarationService", portName = "TeleDeclarationWSPort",
	targetNamespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/",
	endpointInterface = "ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS")
@MTOM
public class TeleDeclarationWSPp implements ITeleDeclarationWS {

	private final Guichet guichet;

	TeleDeclarationWSPp(Guichet guichet) {
		this.guichet = guichet;
	}

	@Override
	public ResultatTeleversement televerserDeclarationV3(ParametreTeleversement arg0) {
		List<Guichet.PieceJointe> pieces = new ArrayList<>();
		for (PiecesJointes piece : arg0.getPiecesJointes()) {
			pieces.add(new Guichet.PieceJointe(piece.getId(), piece.getType(), piece.getFilename(), piece.getDescription(),
				TeleDeclarationStandIn.lire(piece.getContenu())));
		}
		Guichet.Resultat resultat = guichet.televerser(arg0.getPeriode(), arg0.getCleSession(),
			TeleDeclarationStandIn.lire(arg0.getDeclarationXml()), TeleDeclarationStandIn.lire(arg0.getDeclarationPdf()),
			arg0.getOperation() != null ? arg0.getOperation().value() : null, arg0.getSignature(), pieces);
		ResultatTeleversement reponse = new ResultatTeleversement();
		reponse.setCode(EnumCodeErreurTeleversement.fromValue(resultat.code));
		reponse.setInfo(resultat.info);
		reponse.setResultat(resultat.contenu);
		return reponse;
	}
}
