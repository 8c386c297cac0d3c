/*
 * Starts the application for this form: loads its properties file, sets the data resource, turns
 * expert mode on and wizard mode off, registers the "mycolor" and "output" display colors, sets
 * the OK/Cancel position and then launches.
 */
package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayUtil;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.io.File;

public class TaxmeGeLauncher {

	public static void main(String[] args) {
		TaxmeConfig.load(new File("config/ge/pm/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		
		TaxmeConfig.setExpertModeEnabled(true);
		TaxmeConfig.setWizardModeEnabled(false);
		
		// register color
		ExpertDisplayUtil.registerColor("mycolor", new ExpertDisplayInfoDTO.ColorDTO(0, 0, 255));
		// register reading color
		ExpertDisplayUtil.registerColor("output", new ExpertDisplayInfoDTO.ColorDTO(221, 219, 221));

		FormNavigationPart.setOkCancelPostion(2);
		TaxmeLauncher.launchTaxme();
	}
}
