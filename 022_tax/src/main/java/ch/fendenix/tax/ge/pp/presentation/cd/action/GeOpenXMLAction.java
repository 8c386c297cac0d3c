/*
 * Opens or imports an XML barcode file into the declaration held by the CD session. run() logs in
 * to the session, asks for a file, closes any open declaration, and opens an empty one. It then
 * reads the barcode into maps through GeTaxFileImporter and replaces the session's model with the
 * result before recalculating and refreshing the view. The importer flag picks the menu label, the
 * dialog texts and the year shown in them, and is passed negated to GeTaxFileImporter. Most
 * failures are logged and shown in an error dialog, after which run() stops.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.presentation.common.imports.GeTaxFileImporter;
import ch.fendenix.tax.ge.pp.transfer.utils.Barcode;
import ch.fendenix.tax.ge.pp.transfer.utils.InvalidBarcodeException;
import ch.fendenix.tax.ge.pp.transfer.utils.PersistenceKeysRegistry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeOpenXMLAction extends ActionBase {
	private static final Logger LOG = LoggerFactory.getLogger(GeOpenXMLAction.class);

	/**
	 * True for the import menu entry, false for the open entry.
	 */
	private final boolean importer;

	public GeOpenXMLAction(boolean importer) {
		super(importer ? "menu.xml.import" : "menu.xml.open");
		this.importer = importer;
	}

	@Override
	public void run() {
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		DvbTaxIdentification id;
		try {
			// The returned identification supplies the year for the file dialog and is handed to
			// the ImportContext.
			id = session.login(new CDAuthenticationData(""));
		}
		catch (InvalidAuthenticationException e) {
			LOG.error("CD login failed", e); //$NON-NLS-1$
			DialogUtil.showErrorDialog("label.dialog.xml.error");
			return;
		}

		// Null means the file dialog was cancelled.
		String filePath = this.getFilePath(ctrl.getShell(), id.getSteuerjahr());
		if (filePath == null) {
			return;
		}

		File xmlFile = new File(filePath);
		if (!xmlFile.canRead()) {
			DialogUtil.showErrorDialog(Messages.translate("label.dialog.xml.cannotRead"));
			return;
		}

		if (ctrl.isDeclarationOpen()) {
			ctrl.closeFile();
			// If the declaration is still open after closeFile(), the action stops instead of
			// replacing it.
			if (ctrl.isDeclarationOpen()) {
				return;
			}
		}

		// Opens an empty declaration that the barcode data will fill.
		ctrl.openFile(null, null, true);

		// The barcode's values go into updateMap (the import's old data model); what the importer takes
		// over of them (year check, importable items, filters) into resultMap, which the session gets.
		Map<String, ModelItemDTO> updateMap = new HashMap<>(200);
		Map<String, ModelItemDTO> resultMap = new HashMap<>(200);
		ImportContext ctx =
			new ImportContext(resultMap, updateMap, TaxmeConfig.getImportConfig(), session.getLogicModelItemsInfo(), id,
				true);
		// The second argument is !importer: true when opening, false when importing.
		GeTaxFileImporter fileImporter = new GeTaxFileImporter(ctx, !importer);

		InputStream source = null;
		PersistenceKeysRegistry persistenceKeysRegistry = session.getPersistenceKeysRegistry();
		try {
			// The stream is closed in the finally block on every path, including the early returns
			// in the catch blocks.
			source = new BufferedInputStream(new FileInputStream(xmlFile));
			Barcode barcode = Barcode.readBarcode(persistenceKeysRegistry, source);
			barcode.importWith(fileImporter);
		}
		catch (FileNotFoundException e) {
			LOG.error("I/O error while accessing barcode file", e); //$NON-NLS-1$
			DialogUtil.showErrorDialog(Messages.translate("label.dialog.xml.ioexception", e.getMessage()));
			return;
		}
		catch (InvalidBarcodeException e) {
			LOG.error("Invalid barcode file", e); //$NON-NLS-1$
			DialogUtil.showErrorDialog(Messages.translate("label.dialog.xml.cannotParse"));
			return;
		}
		catch (ImportException e) {
			LOG.error("Could not imort barcode file", e); //$NON-NLS-1$
			DialogUtil.showErrorDialog(Messages.translate("label.dialog.xml.cannotImport"));
			return;
		}
		finally {
			// closeQuietly also accepts a null source, which is the case when the FileInputStream
			// constructor throws.
			IOUtils.closeQuietly(source);
		}
		try {
			// Order matters: the whole model is reset, then resultMap is applied, then values are
			// recalculated.
			session.completeReset();
			session.update(resultMap, false);
			session.recalculate();
			session.touchCompleteModel();
			session.touchCompleteModel();
		}
		catch (RuntimeException e) {
			LOG.error("Uncatched exception while processing the new data model", e); //$NON-NLS-1$
			DialogUtil.showErrorDialog("label.dialog.xml.error");
		}
		ctrl.update();
		LOG.info("{} of {} successful.", importer ? "Import" : "Open", filePath); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shows an open dialog for *.xml files whose title and filter name are translated with the
	 * year, and returns the chosen path or null on cancel. When importing, the year is lowered by
	 * one, so N becomes N-1 before it reaches the texts.
	 */
	private String getFilePath(Shell parentShell, int jahr) {
		// Checked only when assertions are enabled.
		assert parentShell != null;
		String titleKey;
		String filterKey;
		if (importer) {
			titleKey = "label.dialog.xml.import";
			filterKey = "filter.xml.import";
			jahr--; // Prior year
		}
		else {
			titleKey = "label.dialog.xml.open";
			filterKey = "filter.xml.open";
		}

		FileDialog dlg = new FileDialog(parentShell, SWT.OPEN);
		dlg.setText(Messages.translate(titleKey,jahr));
		dlg.setFilterNames(new String[] { Messages.translate(filterKey,jahr) });
		dlg.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
		return dlg.open();
	}
}
