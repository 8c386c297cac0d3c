package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ErrorCode;
import ch.fendenix.dvbtax.esteuerauszugextractor.exception.ExtractionException;
import ch.fendenix.lib.esteuerauszug.ERFException;
import ch.fendenix.lib.esteuerauszug.ERFUtils;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.ju.presentation.common.eref.TSFileImporter;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import of an e-tax statement (e-relevé fiscal, eCH-0196) into the open declaration: the statement
 * XML embedded in the bank's PDF is read into the statement table and transferred into the accounts,
 * securities, expenses and debts of the declaration (TSFileImporter).
 */
public class JuTaxStatementImportAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(JuTaxStatementImportAction.class);

	public JuTaxStatementImportAction() {
		super("label.button.ereleve.import", null, null);
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		FileDialog dlg = new FileDialog(ctrl.getShell(), SWT.OPEN);
		dlg.setFilterExtensions(new String[] { "*.pdf" });
		dlg.setFilterPath(TaxmeConfig.getImportDir().getAbsolutePath());
		String fileName = dlg.open();
		// A null file name means the user cancelled the dialog.
		if (fileName == null) {
			return;
		}
		String errorKey = null;
		try {
			// ExtractionException is not declared by importStatement, so it must be unchecked; it
			// is caught separately below.
			importStatement(ctrl.getTmoCdSession(), Paths.get(fileName));
		} catch (ERFException | JAXBException | IOException e) {
			LOG.warn("No e-tax statement read from " + fileName, e);
			// Every read or parse failure, whether of the PDF, its embedded XML or the file, is
			// shown with the INVALID_XML message.
			errorKey = "error.ereleve." + ErrorCode.INVALID_XML.name();
		} catch (ExtractionException e) {
			// the message of an ExtractionException is the name of its error code
			LOG.warn("E-tax statement " + fileName + " refused: " + e.getMessage(), e);
			// The message key is built from the error code name, so every ErrorCode needs an
			// "error.ereleve.<NAME>" resource.
			errorKey = "error.ereleve." + e.getMessage();
		}
		// The view is refreshed whether or not the import succeeded, before any error dialog
		// opens.
		ctrl.update();
		if (errorKey != null) {
			JuDialogUtil.showDialog(ctrl.getShell(), "title.dialog.ereleve", errorKey, MessageDialog.ERROR,
				new String[] { "label.button.retour" }, 0);
		}
	}

	/**
	 * Reads the statement out of its PDF and imports it into the session.
	 *
	 * @throws ExtractionException if the statement is already imported or is of another tax period
	 */
	public static void importStatement(DvbTaxSession session, Path pdf) throws ERFException, JAXBException, IOException {
		// The PDF is read twice: once here for the embedded XML, and once below in full for the
		// importer.
		byte[] xml = ERFUtils.extractEmbeddedXml(pdf);
		Steuerauszug steuerauszug = (Steuerauszug) JAXBContext.newInstance(Steuerauszug.class).createUnmarshaller()
			.unmarshal(new ByteArrayInputStream(xml));
		// The importer writes its values through session.update(values, true), the same path the
		// tests use for user input.
		new TSFileImporter(session.getLogicModel(), session.getDataModel(), values -> session.update(values, true),
			steuerauszug, pdf.getFileName().toString(), xml, Files.readAllBytes(pdf)).execute();
	}

	@Override
	public void init(IButtonItem buttonDTO) {
		// nothing to do
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}
}
