/*
 * Manual run that renders one wizard form to a PDF. It loads the application configuration from a
 * path relative to the working directory and opens a session on the configured model and data. It
 * then fetches the display info for a fixed form key and writes the rendered output to test.pdf in
 * the working directory.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.presentation.bd.cd.TmoSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.io.File;
import java.io.FileOutputStream;

public class WizardDisplayPrinterTest {

    public static void main(String[] args) throws Exception {
        TaxmeConfig.load(new File("config/be/cd/app-config.properties"));
        TmoSessionImpl session = new TmoSessionImpl(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource());
        WizardDisplayInfoDTO form = session.getWizardDisplayInfo("Abzuege.Vorsorge");
        LocalizationHelper locHelper = TaxmeController.getInstance().getLocalisationHelper();
        // Creates renderer type 0, with localization from the controller singleton and images read
        // from files.
        FormRenderer renderer = FormRendererFactory.createRenderEngine(0, locHelper, new FileImageSource());
     	FileOutputStream fos = new FileOutputStream("test.pdf");
     	renderer.render(form, fos);
     	fos.close();
    }
    
}
