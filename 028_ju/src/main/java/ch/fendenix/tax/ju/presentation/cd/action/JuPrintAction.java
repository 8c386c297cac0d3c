/*
 * Prints the JU declaration in one of two modes chosen by the copy flag. Both modes first write a
 * translated text into the model item Impression.AdresseJustificatifs: the info text when the
 * upload type is PRINT, otherwise the address text. Both then ask the user to save. The copy mode
 * prints the inherited print action's form keys with a copy watermark. The final mode needs the
 * wizard navigation state to be OK or WARNING. It then reads the tax payer number, asks the upload
 * service whether validation was done, and prints the final request with that flag. With debug
 * enabled, both modes also dump the unzipped barcode data to an XML file.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;
import ch.fendenix.tax.ju.upload.cd.UploadException;
import ch.fendenix.tax.ju.upload.cd.UploadServiceClientGUIAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JuPrintAction extends FilePrintAction {


	private static final Logger LOG = LoggerFactory.getLogger(JuPrintAction.class);

	/**
	 * True selects the watermarked copy; false selects the final declaration.
	 */
	private final boolean copy;


	public JuPrintAction(boolean copy) {
		super();
		this.copy = copy;
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();

		ModelItemDTO uploadTypeItem = ctrl.getTmoCdSession().getModelItem("Televersement.Type");
		String uploadTypeStr = uploadTypeItem != null ? (String)uploadTypeItem.getValue() : null;
		// A missing item or a null value gives a null type, which selects the address text. A
		// stored string that is not an enum constant makes valueOf throw IllegalArgumentException.
		UploadConfiguration.UploadType uploadType = (uploadTypeStr != null ? UploadConfiguration.UploadType.valueOf(uploadTypeStr) : null);
		String addressKey = (uploadType == UploadConfiguration.UploadType.PRINT) ? "label.justificatifs.impression.info" : "label.justificatifs.impression.adresse";
		String address = Messages.translate(addressKey);

		Map<String, ModelItemDTO> modelValue = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(address);
		item.setTouched();
		modelValue.put("Impression.AdresseJustificatifs", item);
		// The model is updated before askForSave, so the text is written even if the user then
		// declines printing.
		ctrl.getTmoCdSession().update(modelValue, true);

		// When askForSave returns false, nothing is printed in either mode.
		boolean doPrint = ctrl.askForSave();
		if (doPrint) {
			if (copy) {
				PrintableAction printAction = getPrintAction();
				// The copy path does nothing if the inherited getPrintAction returns null or gives
				// null or empty form keys.
				if (printAction != null) {
					List<FormKey> keys = printAction.getFormKeys();
					if (keys != null && !keys.isEmpty()) {
						PrintRequest printRequest = PrintUtilCD.newPrintRequest()
																.withFormKeys(keys)
																.withConfiguration(JuUtil.newPrintConfiguration().withCopyWatermark(true));
						PrintUtilCD.printForms(printRequest);

						if (TaxmeConfig.isDebugEnabled()) {
							generateXMLBarcode(ctrl);
						}
					}
				}
			} else {
				printDeclaration();
			}
		}

	}

	/**
	 * Builds a final print request with validationPerformed set to true and uses only its barcode
	 * property. The unzipped bytes are written to a file named after the NoContribuable value,
	 * relative to the working directory; for example, 12345 gives 12345.xml. Only an IOException
	 * is caught, and it is logged.
	 */
	private void generateXMLBarcode(TaxmeController ctrl) {
		PrintRequest request = JuUtil.initializeFinalPrintRequest(PrintUtilCD.newPrintRequest(), ctrl.getTmoCdSession(), true, JuCdApplicationConfig.getSystemInfo());
		DvbTaxSession session = ctrl.getTmoCdSession();
		try {
			File barcodeFile = new File( session.getModelItem("Stammdaten.Declaration.NoContribuable").getValue()+".xml");
			byte[] barcode = ((Barcode2DDataDTO) request.getConfiguration().getProperties().get("barcode")).getData();
			FileUtils.writeByteArrayToFile(barcodeFile, ZipHelper.unzip(barcode));
			LOG.info("Barcode file written in " + barcodeFile.getAbsolutePath());
		} catch (IOException e) {
			LOG.error("Failed to dump barcode file.", e);
		}
	}

	private void printDeclaration() {
		TaxmeController ctrl = TaxmeController.getInstance();
		DvbTaxSession session = ctrl.getTmoCdSession();

		// Any state other than OK or WARNING shows the warning dialog and returns before login or
		// printing.
		int state = ctrl.getWizardDisplayInfoDTO().getNavigationDTO().getState();
		if (state != ModelItemDTO.STATE_OK && state != ModelItemDTO.STATE_WARNING) {
			MessageDialog.openWarning(
					ctrl.getShell(), Messages.translate("label.print.warnung.nicht.gruen.title"), Messages.translate("label.print.warnung.nicht.gruen"));
			return;
		}

		// fetch noContribuable from form
		NoContribuable numeroContribuable = null;
		ModelItemDTO numeroContribuableItem = session.getModelItem("Stammdaten.Declaration.NoContribuable");
		if (numeroContribuableItem != null) {
			Object numeroContribuableItemObj = numeroContribuableItem.getValue();
			if (numeroContribuableItemObj != null) {
				try {
					numeroContribuable = NoContribuable.parse(numeroContribuableItemObj.toString());
				} catch (IllegalArgumentException e) {
					// A malformed number is only logged here; numeroContribuable stays null and
					// the check below throws.
					LOG.error("Tax payer number misformated in model: " + numeroContribuableItemObj, e);
				}
			}
		}

		// A missing item, a null value or an unparsable number all end here as an
		// IllegalStateException thrown out of run.
		if (numeroContribuable == null) {
			throw new IllegalStateException("Failed to fetch tax payer number from data model");
		}

		LOG.info("Started printing declaration for tax payer number {}", numeroContribuable);
		// Logs in with the parsed number and the configured year, then wraps the client in a GUI
		// adapter bound to the shell.
		UploadServiceClient client = UploadServiceClientFactory.login(numeroContribuable, ApplicationConfig.getInstance().getJahr());
		LOG.debug("Upload service instance retrieved: {}", client.getDescription());

		UploadServiceClientGUIAdapter clientGUIAdapter = new UploadServiceClientGUIAdapter(ctrl.getShell(), client);

		boolean validationPerformed;
		// Both a failed query and an interruption count as not validated, so printing still goes
		// ahead with validationPerformed false.
		try {
			validationPerformed = clientGUIAdapter.isValidationPerformed();
			LOG.debug("Upload service query successful. Validation performed = {}", validationPerformed);
		} catch (UploadException e) {
			LOG.info("Failed to query validation status, assume not validated", e);
			validationPerformed = false;
		} catch (InterruptedException e) {
			LOG.info("Validation status query interrupted, assume not validated", e);
			validationPerformed = false;
		}

		PrintRequest request = JuUtil.initializeFinalPrintRequest(PrintUtilCD.newPrintRequest(), session, validationPerformed, JuCdApplicationConfig.getSystemInfo());
		PrintUtilCD.printForms(request);

		if (TaxmeConfig.isDebugEnabled()) {
			generateXMLBarcode(ctrl);
		}
	}

}
