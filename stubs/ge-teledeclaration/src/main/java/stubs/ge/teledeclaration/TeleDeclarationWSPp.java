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
