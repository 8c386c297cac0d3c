/*
 * Lets the user either attach a new file (when no document is given) or change the category of an
 * existing document, and then writes the result to the document store. createDialogArea builds one
 * of two file rows: a path picker for a new file, or a read-only filename for an existing one. It
 * also builds a category combo, filled from the entry types found in the given category groups.
 * Modify listeners re-run isReady to enable or disable OK. okPressed opens a modal wait shell and
 * runs addFile or update on a background thread. Back on the UI thread it closes the splash and
 * either shows an error or closes the dialog.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.vd.attachment.category.AttachmentCategoryGroup;
import ch.fendenix.tax.vd.attachment.category.AttachmentEntry;
import ch.fendenix.tax.vd.attachment.category.AttachmentType;
import ch.fendenix.tax.vd.attachment.category.OptionalAttachmentType;
import ch.fendenix.tax.vd.attachment.category.RequiredAttachmentType;
import ch.fendenix.tax.vd.attachment.category.UploadedAttachmentCategory;
import ch.fendenix.tax.vd.attachment.exception.DocAlreadyStoredException;
import ch.fendenix.tax.vd.attachment.exception.DocSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.StoreSizeLimitExceededException;
import ch.fendenix.tax.vd.attachment.exception.UnsupportedDocFormatException;
import ch.fendenix.tax.vd.attachment.utils.VdResources;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to add or edit a document
 */
public class EditDocumentDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(EditDocumentDialog.class);

	/**
	 * Initial width and height in pixels, passed to setBounds in configureShell; the user may
	 * resize from there down to the 350 by 250 minimum.
	 */
	public static final int EDIT_DIALOG_WIDTH = 550;

	public static final int EDIT_DIALOG_HEIGHT = 320;

	/**
	 * Decides the mode for the dialog's whole life: null means add a new file, non-null means only
	 * this document's category can change.
	 */
	@Nullable
	private final AttachmentDocument doc;

	/**
	 * Read only in add mode, where it prefills the path label so the user can confirm without
	 * browsing.
	 */
	@Nullable
	private final Path defaultFile;

	/**
	 * Only the entry types inside these groups decide which upload categories the combo offers;
	 * see addCategoriesToDisplay.
	 */
	private final List<AttachmentCategoryGroup> categories;

	/**
	 * Called from the background task in okPressed, with addFile in add mode or update in edit
	 * mode.
	 */
	private final AttachmentsDocumentStore documentStore;

	/**
	 * Created only in add mode and null otherwise; its text is the chosen path, read by isReady
	 * and by the background task.
	 */
	private CLabel addfileLabel = null;

	/**
	 * Set only in edit mode, and holds the caption label rather than the one showing the name;
	 * isReady treats non-null as "a file is already attached".
	 */
	private Label filenameLabel = null;

	private ComboViewer catViewer = null;

	/**
	 * Modal wait shell opened in okPressed and closed from the UI thread once the store call
	 * finishes.
	 */
	private Shell waitSplash = null;

	/**
	 * Only stores the arguments; no widgets exist until the dialog is opened.
	 */
	EditDocumentDialog(@Nonnull Shell parentShell, @Nonnull List<AttachmentCategoryGroup> categories,
					   @Nonnull AttachmentsDocumentStore documentStore,
					   @Nullable AttachmentDocument doc, @Nullable Path defaultFile) {

		super(parentShell);
		this.doc = doc;
		this.defaultFile = defaultFile;
		this.categories = categories;
		this.documentStore = documentStore;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Places the shell at a fixed position with the default size; if the centerPopups setting is
	 * true, it is then recentered on the current monitor, overriding that position.
	 */
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("attachments.dialog.title"));
		getParentShell().getSize();
		newShell.setMinimumSize(350, 250);
		newShell.setBounds(85, 200, EDIT_DIALOG_WIDTH, EDIT_DIALOG_HEIGHT);

		if (TaxmeConfig.getBoolean("centerPopups")) {
			DialogUtil.centerInCurrentMonitor(newShell);
		}
	}

	/**
	 * Cancel is added before OK and neither is the default button; OK only gets focus, and its
	 * enabled state is managed by updateOKBtn.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		createButton(parent, IDialogConstants.CANCEL_ID, "Annuler",
			false);

		createButton(parent, IDialogConstants.OK_ID, "OK",
			false).setFocus();
	}

	/**
	 * The three-column grid holds three full-width rows: the file group, the category group and a
	 * notice. The file group's content depends on whether doc is null.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainArea = new Composite(parent, SWT.NONE);
		mainArea.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		mainArea.setLayout(new GridLayout(3, false));

		Group fileGrp = new Group(mainArea, SWT.NONE);
		fileGrp.setLayout(new GridLayout(2, false));
		VdResources.setBoldFont(fileGrp);
		if (doc == null) {
			fileGrp.setText(Messages.translate("attachments.dialog.attached.editor.add"));
			addfileLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
			addfileLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			addfileLabel.setEnabled(false);
			Button browseBtn = new Button(fileGrp, SWT.PUSH);
			browseBtn.setText(Messages.translate("label.button.browse"));
			browseBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					FileDialog fileDlg = new FileDialog(getShell(), SWT.OPEN);
					// A single combined pattern, so all four extensions are listed together under
					// one filter entry.
					fileDlg.setFilterExtensions(new String[]{"*.pdf;*.png;*.jpg;*.jpeg"});
					fileDlg.setFilterNames(new String[]{".pdf, .png, .jpg, .jpeg"});
					String filePath = fileDlg.open();
					// open returns null when the user cancels, leaving any earlier path in place.
					if (filePath == null) {
						return;
					}
					addfileLabel.setText(filePath);
					updateOKBtn();
				}
			});
			Label pdfLbl = new Label(fileGrp, SWT.NONE);
			pdfLbl.setText(Messages.translate("attachments.dialog.attached.editor.add.notice"));
			pdfLbl.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		} else {
			fileGrp.setText(Messages.translate("attachments.dialog.attached.editor.edit"));
			fileGrp.setLayout(new GridLayout(2, false));
			filenameLabel = new Label(fileGrp, SWT.NONE);
			filenameLabel.setText(Messages.translate("attachments.dialog.attached.editor.edit.filename"));
			CLabel filenameLabel = new CLabel(fileGrp, SWT.BORDER | SWT.SHADOW_IN);
			filenameLabel.setText(doc.getOrigFilename());
			filenameLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		}
		fileGrp.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

		Group catGrp = new Group(mainArea, SWT.NONE);
		catGrp.setLayout(new GridLayout(2, false));
		VdResources.setBoldFont(catGrp);
		catGrp.setText(Messages.translate("attachments.dialog.attached.editor.category"));
		catViewer = new ComboViewer(catGrp, SWT.READ_ONLY);
		catViewer.getControl().setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

		// The LinkedHashSet keeps first-insertion order and drops repeats, so for example
		// INDEPENDANT_PRINCIPALE_CTR_1 and INDEPENDANT_PRINCIPALE_CJT_1 together add
		// REVENU_INDEPENDENT_CTB1 only once.
		Set<Object> uploadCatogories = new LinkedHashSet<>();
		// Placeholder shown first in add mode only; it matches itself alone under Object.equals,
		// and isReady rejects it because it is not an UploadedAttachmentCategory.
		final Object emptyChoice = new Object();
		if (doc == null) {
			uploadCatogories.add(emptyChoice);
		}
		addCategoriesToDisplay(uploadCatogories);

		// Every element other than the placeholder is an UploadedAttachmentCategory, so the cast
		// holds, and its key is translated for display.
		catViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (emptyChoice.equals(element)) {
					return Messages.translate("attachments.dialog.attached.editor.category.choose");
				}
				return Messages.translate(((UploadedAttachmentCategory) element).getKey());
			}
		});

		catViewer.setContentProvider(ArrayContentProvider.getInstance());
		catViewer.setInput(uploadCatogories);
		// Edit mode preselects the document's current category; add mode starts on the
		// placeholder, so OK starts disabled.
		catViewer.setSelection(new StructuredSelection(doc != null ? doc.getCategory() : emptyChoice));
		catGrp.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

		CLabel noticeLbl = new CLabel(mainArea, SWT.NONE);
		noticeLbl.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
		// The same value 5 is passed as the argument of the file-size error message in okPressed.
		noticeLbl.setText(Messages.translate("attachments.dialog.attached.editor.notice", 5L));

		Listener changeListener = event -> updateOKBtn();

		// The OK button does not exist yet at this point; createContents evaluates the prefilled
		// path once the buttons have been created.
		if (addfileLabel != null) {
			addfileLabel.addListener(SWT.Modify, changeListener);
			if (defaultFile != null) {
				addfileLabel.setText(defaultFile.toString());
			}
		}
		// Changing the combo selection fires Modify, which re-evaluates whether OK may be enabled.
		catViewer.getCombo().addListener(SWT.Modify, changeListener);
		return mainArea;
	}

	/**
	 * Walks every entry of every group and maps its type to an upload category. Types matching no
	 * branch add nothing, so a group with only such entries contributes no choice. Combo order
	 * follows the first occurrence of each category.
	 */
	private void addCategoriesToDisplay(Set<Object> uploadCatogories) {
		for (AttachmentCategoryGroup savedAttachmentsCategories : categories) {
			for (AttachmentEntry savedAttachment : savedAttachmentsCategories.getDocs()) {
				AttachmentType attachmentType = savedAttachment.getDocType();
				//REVENU_INDEPENDENT
				if (attachmentType.equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CTR_1)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CJT_1)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CTR_1)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CJT_1)) {
					uploadCatogories.add(UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB1);
				} else if (attachmentType.equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CTR_2)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_PRINCIPALE_CJT_2)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CTR_2)
					|| attachmentType.equals(RequiredAttachmentType.INDEPENDANT_ACCESSOIRE_CJT_2)) {
					uploadCatogories.add(UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB2);
				} else if (attachmentType.equals(RequiredAttachmentType.TITRES_RELEVE_BANCAIRES)
					|| attachmentType.equals(RequiredAttachmentType.TITRES_RELEVE_RUS164)
					|| attachmentType.equals(RequiredAttachmentType.TITRES_RELEVE_DA1)) {
					uploadCatogories.add(UploadedAttachmentCategory.ETAT_TITRES);
				} else if (attachmentType.equals(RequiredAttachmentType.TITRES_LOTTERY)) {
					uploadCatogories.add(UploadedAttachmentCategory.LOTERIE);
				} else if (attachmentType.equals(OptionalAttachmentType.PENSIONS_ALIMENTAIRES_OBTENUES)) {
					uploadCatogories.add(UploadedAttachmentCategory.PENSION_ALIMENTAIRE_OBTENUE);
				} else if (attachmentType.equals(OptionalAttachmentType.PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE)
					|| attachmentType.equals(OptionalAttachmentType.PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT)) {
					uploadCatogories.add(UploadedAttachmentCategory.FORMES_RECONNUES_PREVOYANCE);
				} else if (attachmentType.equals(OptionalAttachmentType.RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE)
					|| attachmentType.equals(OptionalAttachmentType.RACHAT_ANNEES_ASSURANCE_CONJOINT)) {
					uploadCatogories.add(UploadedAttachmentCategory.RACHAT_ANNEES_ASSURANCE);
				} else if (attachmentType.equals(OptionalAttachmentType.FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES)) {
					uploadCatogories.add(UploadedAttachmentCategory.FRAIS_ENTRETIEN_IMMEUBLES);
				} else if (attachmentType.equals(OptionalAttachmentType.DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER)
					|| attachmentType.equals(OptionalAttachmentType.AUTRES_DETTES_PRIVEES)
					|| attachmentType.equals(OptionalAttachmentType.RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES)) {
					uploadCatogories.add(UploadedAttachmentCategory.INTERETS_DETTES_PRIVES);
				} else if (attachmentType.equals(OptionalAttachmentType.FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE)
					|| attachmentType.equals(OptionalAttachmentType.FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT)) {
					uploadCatogories.add(UploadedAttachmentCategory.FRAIS_PERFECTIONNEMENT);
				} else if (attachmentType.equals(OptionalAttachmentType.VERSEMENTS_PARTIS_POLITIQUES)) {
					uploadCatogories.add(UploadedAttachmentCategory.VERSEMENT_PARTIS);
				} else if (attachmentType.equals(OptionalAttachmentType.PENSIONS_ALIMENTAIRES_VERSEES)) {
					uploadCatogories.add(UploadedAttachmentCategory.PENSION_ALIMENTAIRE_VERSEE);
				} else if (attachmentType.equals(OptionalAttachmentType.DEDUCTION_SOCIALE_POUR_LOGEMENT)) {
					uploadCatogories.add(UploadedAttachmentCategory.DEDUCTION_SOCIALE_LOGEMENT);
				} else if (attachmentType.equals(OptionalAttachmentType.DEDUCTION_POUR_FRAIS_DE_GARDE)) {
					uploadCatogories.add(UploadedAttachmentCategory.DEDUCTION_FRAIS_GARDE);
				} else if (attachmentType.equals(OptionalAttachmentType.FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP)) {
					uploadCatogories.add(UploadedAttachmentCategory.FRAIS_MEDICAUX_HANDICAP);
				} else if (attachmentType.equals(OptionalAttachmentType.DONS_INSTITUTIONS_UTILITE_PUBLIQUE)) {
					uploadCatogories.add(UploadedAttachmentCategory.DONS_INSTITUTIONS);
				}
			}
		}
	}

	/**
	 * Runs the store call off the UI thread and returns at once; the dialog stays open until the
	 * background task reports back.
	 */
	@Override
	protected void okPressed() {
		if (!isReady()) {
			return;
		}
		IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
		assert !selected.isEmpty();
		// The cast holds because isReady has just confirmed the first element is an
		// UploadedAttachmentCategory.
		UploadedAttachmentCategory category = (UploadedAttachmentCategory) selected.getFirstElement();
		// produce an open popup messagebox "please wait"
		waitSplash = new Shell(getShell(), SWT.APPLICATION_MODAL);
		final Rectangle dialogBounds = getShell().getBounds();

		waitSplash.setLayout(new GridLayout(1, true));
		Label waitLbl = new Label(waitSplash, SWT.NONE);
		waitLbl.setText(Messages.translate("attachments.dialog.attached.editor.wait"));
		waitLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create());
		waitSplash.pack();
		Rectangle splashRect = waitSplash.getBounds();
		// Centers the splash over the dialog, for example dialog x 100, width 550, splash width
		// 150 gives x = 100 + (550 - 150) / 2 = 300.
		int x = dialogBounds.x + (dialogBounds.width - splashRect.width) / 2;
		int y = dialogBounds.y + (dialogBounds.height - splashRect.height) / 2;
		waitSplash.setLocation(x, y);
		waitSplash.open();

		// run create/update in separate thread
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Callable<Void>() {

			// Message key and arguments for the error dialog; error left null means the store call
			// succeeded.
			private String error = null;

			private Object[] errorArgs = null;

			@Nullable
			@Override
			public Void call() throws Exception {
				final boolean newFile = doc == null;
				try {
					if (newFile) {
						assert addfileLabel != null && addfileLabel.getText() != null && !addfileLabel.getText().isEmpty();
						Path newDocumentPath = Paths.get(addfileLabel.getText());
						LOG.debug("Creating new entry:\n\tPath: {}\n\tCategory: {}", newDocumentPath, category);
						try {
							documentStore.addFile(newDocumentPath, category, "");
						} catch (DocSizeLimitExceededException ignored) {
							error = "attachments.dialog.attached.editor.add.error.fileSize";
							errorArgs = new Object[]{newDocumentPath.getFileName().toString(), 5L};
						} catch (StoreSizeLimitExceededException ignored) {
							error = "attachments.dialog.attached.editor.add.error.storeSize";
							// Dividing by 1024 * 1024 turns the byte limit into megabytes, for
							// example 52428800 becomes 50.
							errorArgs = new Object[]{AttachmentsDocumentStore.MAX_STORE_SIZE / (1024 * 1024)};
						} catch (UnsupportedDocFormatException e) {
							LOG.error("Failed to interpret provided document (worng format).", e);
							error = "attachments.dialog.attached.editor.add.error.format";
						} catch (DocAlreadyStoredException ignored) {
							error = "attachments.dialog.attached.editor.add.error.duplicate";
						}
					} else {
						LOG.debug("Updating existing entry: {}\n\tNew category: {}", new Object[]{doc, category, doc});
						// Edit mode only changes the category and passes the same empty string as
						// addFile does.
						documentStore.update(doc, category, "");
					}
				} catch (Exception e) {
					LOG.error("Failed to store provided document.", e);
					error = "attachments.dialog.attached.editor.add.error.io";
				}
				// Widgets may only be touched on the UI thread, so closing the splash, showing the
				// error and closing the dialog are queued there.
				Display.getDefault().asyncExec(() -> {
					waitSplash.close();
					if (error != null) {
						DialogUtil.showErrorDialog(EditDocumentDialog.this.getShell(), error, errorArgs);
					} else {
						// Only success closes the dialog with OK; after an error it stays open so
						// the user can change the file or category and retry.
						EditDocumentDialog.super.okPressed();
					}
				});
				return null;
			}
		});

		executor.shutdown();
	}

	/**
	 * Overriden to ensure that the {@link #updateOKBtn} method is called upon dialog appearance after the Buttons
	 * have been created and all listener attached
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Buttons are created inside super.createContents, so this is the first point where
		// updateOKBtn can find the OK button.
		Control ctrl = super.createContents(parent);
		updateOKBtn();
		return ctrl;
	}

	/**
	 * @return true if a file has been selected and a category has been chosen
	 */
	boolean isReady() {
		IStructuredSelection selected = (IStructuredSelection) catViewer.getSelection();
		if (selected.isEmpty()) {
			return false;
		}
		Object value = selected.getFirstElement();
		if (!(value instanceof UploadedAttachmentCategory)) {
			return false;
		}

		// In edit mode, a valid category alone is enough, because the file is already stored.
		if (filenameLabel != null) {
			return true;
		}

		// In add mode, a non-empty path text is also required; a missing label or null text counts
		// as not ready.
		boolean ready = false;
		if (addfileLabel != null) {
			String path = addfileLabel.getText();
			ready = path != null && !path.isEmpty();
		}
		return ready;
	}

	/**
	 * Needs the OK button to exist, so it must run only after createContents; it is then re-run by
	 * the Modify listeners and by the browse button.
	 */
	void updateOKBtn() {
		getButton(IDialogConstants.OK_ID).setEnabled(isReady());
	}
}
