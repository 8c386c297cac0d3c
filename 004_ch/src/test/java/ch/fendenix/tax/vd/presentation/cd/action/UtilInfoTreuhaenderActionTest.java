package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.VdTestApplication;

import junit.framework.TestCase;

/**
 * The trustee (Util > Mandataire): the data the dialog keeps in the user's configuration reach the
 * application configuration, from which the model takes the trustee's address printed on the
 * declaration; without a trustee it stays empty.
 */
public class UtilInfoTreuhaenderActionTest extends TestCase {

	private static Object addressOfANewDeclaration(TaxmeController ctrl) {
		// A new declaration each time, because the model takes the trustee address from the
		// application configuration as it stands then.
		ctrl.openFile(null, true);
		return ctrl.getTmoCdSession().getDataModel().get("Stammdaten.Mandataire.AdressePrint").getValue();
	}

	public void testTrusteeAddressOnTheDeclaration() throws Exception {
		TaxmeController ctrl = VdTestApplication.start();
		TaxmeConfig.setValue("Stammdaten.Mandataire.Nom", "Fiduciaire Léman SA");
		TaxmeConfig.setValue("Stammdaten.Mandataire.Rue", "Avenue de la Gare 5");
		TaxmeConfig.setValue("Stammdaten.Mandataire.Npa", "1003");
		TaxmeConfig.setValue("Stammdaten.Mandataire.Lieu", "Lausanne");
		try {
			TaxmeConfig.setValue("use.trustee", "true");
			// Setting use.trustee alone does not reach the model; the save call carries it to the
			// application configuration.
			UtilInfoTreuhaenderAction.saveTrusteeInfosToAppConfig();
			String address = String.valueOf(addressOfANewDeclaration(ctrl));
			assertTrue(address, address.startsWith("Fiduciaire Léman SA\n"));
			assertTrue(address, address.contains("Avenue de la Gare 5\n"));
			assertTrue(address, address.endsWith("1003 Lausanne"));

			TaxmeConfig.setValue("use.trustee", "false");
			UtilInfoTreuhaenderAction.saveTrusteeInfosToAppConfig();
			assertEquals("", String.valueOf(addressOfANewDeclaration(ctrl)).trim());
		} finally {
			// Turns the trustee off again, so later declarations carry no trustee address.
			TaxmeConfig.setValue("use.trustee", "false");
			UtilInfoTreuhaenderAction.saveTrusteeInfosToAppConfig();
		}
	}
}
