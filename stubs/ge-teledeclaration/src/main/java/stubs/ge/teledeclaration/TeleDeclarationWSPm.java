/*
 * Stand-in for the Geneva tax office's tele-declaration service, PM contract (companies):
 * the SOAP endpoint (port TeleDeclarationWSPort of TeleDeclarationService, MTOM) that the GE PM
 * app's UploadWSClient calls. The checks are those of Guichet.
 */
package stubs.ge.teledeclaration;

import ch.ge.afc.ael.fo.teledeclaration.pm.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pm.ParametreTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.PiecesJointes;
import ch.ge.afc.ael.fo.teledeclaration.pm.ResultatTeleversement;

import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.soap.MTOM;

@WebService(serviceName = "TeleDeclarationService", portName = "TeleDeclarationWSPort",
	targetNamespace = "http://pm.teledeclaration.fo.ael.afc.ge.ch/",
	endpointInterface = "ch.ge.afc.ael.fo.teledeclaration.pm.ITeleDeclarationWS")
@MTOM
public class TeleDeclarationWSPm implements ITeleDeclarationWS {

	private final Guichet guichet;

	TeleDeclarationWSPm(Guichet guichet) {
		this.guichet = guichet;
	}

	@Override
	public ResultatTeleversement televerserDeclarationV3(ParametreTeleversement parametre) {
		List<Guichet.PieceJointe> pieces = new ArrayList<>();
		for (PiecesJointes piece : parametre.getPiecesJointes()) {
			pieces.add(new Guichet.PieceJointe(piece.getId(), piece.getType(), piece.getFilename(), piece.getDescription(),
				TeleDeclarationStandIn.lire(piece.getContenu())));
		}
		Guichet.Resultat resultat = guichet.televerser(parametre.getPeriode(), parametre.getCleSession(),
			TeleDeclarationStandIn.lire(parametre.getDeclarationXml()), TeleDeclarationStandIn.lire(parametre.getDeclarationPdf()),
			parametre.getOperation() != null ? parametre.getOperation().value() : null, parametre.getSignature(), pieces);
		ResultatTeleversement reponse = new ResultatTeleversement();
		reponse.setCode(EnumCodeErreurTeleversement.fromValue(resultat.code));
		reponse.setInfo(resultat.info);
		reponse.setResultat(resultat.contenu);
		return reponse;
	}
}
