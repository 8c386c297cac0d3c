package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.dialog.InputDialog;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertContentPart;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertNavigationPart;
import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertTabPart;
import ch.fendenix.tax.common.presentation.cd.help.parser.HelpParser;
import ch.fendenix.tax.common.presentation.cd.help.util.ShortHelpMapping;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.FileHistory;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.MessageControlMapper;
import ch.fendenix.tax.common.presentation.cd.util.OpenException;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardContentPart;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardNavigationPart;
import ch.fendenix.tax.common.presentation.cd.wizard.WizardTabPart;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.ImportUtil;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.presentation.common.util.IOUtil;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * This class controlls the application and offers methods
 * to unify some aspects in the application.
 * This class is a singleton.
 */
public class TaxmeController {

	public static final int MODE_WIZARD = 1;
	public static final int MODE_EXPERT = 2;

	private String wizardLinkDmk;

	private static TaxmeController instance;
	private Taxme taxme;
	private DvbTaxCdSession tmoSession;

	private String dataModelKey;
	private String formAccessKey;

	private FileHistory fileHistory = new FileHistory(TaxmeConfig.getInt("file.history.size"));
	private LocalisationHelperImpl localisationHelper = new LocalisationHelperImpl();
	private ImageSource imageSource;
	private ImageSource formSource;
	private ImageSource iconSource;

	private WizardDisplayInfoDTO currentWizardDTO = null;
	private ExpertDisplayInfoDTO currentExpertDTO = null;

	private int mode;
	/**
	 * Set from the configuration at startup, or on first use before it (e.g. by the labels a
	 * launcher creates).
	 */
	private Locale currentLocale;
	
	private boolean declarationOpen = false;

	/**
	 * Protected because this class is a singleton: an application may set a subclass as the
	 * instance with setInstance().
	 */
	protected TaxmeController() {
	}

	/**
	 * Returns the default instance of this class.
	 * @return the default instance
	 */
	public synchronized static TaxmeController getInstance() {
		if (instance == null) {
			instance = new TaxmeController();
		}
		return instance;
	}

	/**
	 * Sets the controller of the application, e.g. a subclass that creates the application's own
	 * session; called by the launcher before TaxmeLauncher.launchTaxme().
	 */
	public synchronized static void setInstance(TaxmeController controller) {
		instance = controller;
	}

	/**
	 * Opens the specified file.
	 * @param file The file to open
	 */
	public void openFile(File file) {
		openFile(file, null);
	}

	/**
	 * Opens the specified file.
	 * @param file The file to open
	 * @param saveAsked true if the caller has already asked the user to save the open declaration
	 */
	public void openFile(File file, boolean saveAsked) {
		openFile(file, null, saveAsked);
	}

	/**
	 * Imports the specified file.
	 * @param itef The file to import
	 */
	public void importFile(File itef) {
		openFile(null, itef);
	}

	/**
	 * Imports the specified file.
	 * @param itef The file to import
	 * @param saveAsked true if the caller has already asked the user to save the open declaration
	 */
	public void importFile(File itef, boolean saveAsked) {
		openFile(null, itef, saveAsked);
	}

	/**
	 * Opens the specified file, and imports the specified file to the opened file.
	 * @param file The file to open
	 * @param itef The file to import
	 */
	public void openFile(File file, File itef) {
		openFile(file, itef, false);
	}

	/**
	 * Opens the specified file, and imports the specified file to the opened file.
	 * @param file The file to open
	 * @param itef The file to import
	 * @param saveAsked true if the caller has already asked the user to save the open declaration
	 */
	public void openFile(File file, File itef, boolean saveAsked) {
		if (!saveAsked && !askForSave()) {
			return;
		}
		// the focus leaves the open declaration's fields first, so a field left validates into it
		// (not into the declaration opened below, when the rebuild moves the focus)
		getShell().forceFocus();
		// the file of the open declaration is let go first: an application's session takes a file
		// set while another one is open for Save As (copies the open one there)
		tmoSession.setFile(null);
		tmoSession.setFile(file);
		String pw = "";
		boolean ok = false;
		while (!ok) {
			try {
				// Login starts with an empty password and only asks for one after
				// InvalidAuthenticationException; the loop repeats until login succeeds, the
				// dialog is cancelled or another error occurs.
				tmoSession.login(new CDAuthenticationData(pw));
				// A data model that fails the version check is treated like any other open error,
				// so declarationOpen stays false.
				if (TaxFileConfig.getInstance().checkVersion(tmoSession.getDataModel()) == false) {
					throw new RuntimeException("DataModel version check failed.");
				}
				ok = true;
				fileHistory.addEntry(file);
				declarationOpen = true;
			} catch (InvalidAuthenticationException e) {
				InputDialog dlg =
					new InputDialog(
						getShell(),
						Messages.getString("message.enterpassword"),
						Messages.getString("label.password"),
						null,
						null);
				int rc = dlg.open();
				// A return code of 0 means the dialog was confirmed; any other code ends the loop
				// without an open declaration.
				if (rc == Window.OK) {
					pw = dlg.getValue();
				} else {
					ok = true;
					declarationOpen = false;
				}
			} catch (OpenException e) {
				// The version check names the reason (e.g. a declaration of another year) with a
				// message key.
				e.printStackTrace();
				if (e.getMessageKey() != null) {
					DialogUtil.showErrorDialog(e.getMessageKey(), e.getMessageArgs());
				} else {
					DialogUtil.showErrorDialog(Messages.getString("error.open.unbekannt"));
				}
				ok = true;
				declarationOpen = false;
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showErrorDialog(Messages.getString("error.open.unbekannt"));
				ok = true;
				declarationOpen = false;
			}
		}

		// The import only runs when the open above succeeded. With openFile(null, itef) the
		// session file is null, so the import fills a new, unsaved declaration.
		if (declarationOpen && itef != null) {
			// The import password is asked separately; the open password is not reused.
			pw = "";
			boolean importok = false;
			while (!importok) {
				try {
					ImportUtil.doImport(new BufferedInputStream(new FileInputStream(itef)), tmoSession, pw);
					importok = true;
				} catch (InvalidAuthenticationException e) {
					InputDialog dlg =
						new InputDialog(
							getShell(),
							Messages.getString("message.enterpassword"),
							Messages.getString("label.password"),
							null,
							null);
					int rc = dlg.open();
					if (rc == Window.OK) {
						pw = dlg.getValue();
					} else {
						importok = true;
					}
				} catch (ImportException ie) {
					importok = true;
					ie.printStackTrace();
					// The message key of the ImportException, or else its message, has to name an
					// entry of the message bundle.
					if (ie.getMessageKey() != null) {
						DialogUtil.showErrorDialog(ie.getMessageKey(), ie.getMessageArgs());
					} else {
						DialogUtil.showErrorDialog(Messages.getString(ie.getMessage()));
					}
				} catch (Exception e) {
					importok = true;
					e.printStackTrace();
					DialogUtil.showErrorDialog(Messages.getString("error.import.unbekannt"));
				}
			}

		}

		if (declarationOpen) {
			if (ActionRegistry.getInstance().getAction("init") != null) {
				ActionRegistry.getInstance().getAction("init").run();
			}
		}
		
		setTitle();
		setStatusLine();

		// Keys from the previous declaration would point into the wrong model, so they are cleared
		// and update() picks the start page.
		dataModelKey = null;
		formAccessKey = null;
		wizardLinkDmk = null;
		// A declaration may turn off expert mode through Stammdaten.ExpertModeEnabled, so the view
		// falls back to the wizard.
		if (mode == TaxmeController.MODE_EXPERT && isExpertModeEnabled() == false) {
			mode = MODE_WIZARD;
		}

		// The parts are rebuilt before update() fills them, since update() casts them to the parts
		// of the current mode.
		taxme.rebuild();
		taxme.undoRedoStateChanged(false, false);

		update();
	}

	private void setTitle() {
		setTitle("taxme.cd.title");
	}

	/**
	 * Sets the window title: the text of the message key and the name of the open file.
	 */
	public void setTitle(String titleKey) {
		String title = Messages.getString(titleKey);
		if (declarationOpen) {
			File file = tmoSession.getFile();
			if (file != null) {
				title = new StringBuffer().append(title).append(" - ").append(file.getName()).toString();
			}
		}
		getShell().setText(title);
	}

	private void setStatusLine() {
		String status = "";
		Map model = tmoSession.getDataModel();
		if (model != null) {
			ModelItemDTO modelItem = (ModelItemDTO) model.get("Stammdaten.Dossiertraeger.NameDossiertraeger");
			if (modelItem != null) {
				Object value = modelItem.getValue();
				if (value != null) {
					status = new StringBuffer().append(Messages.getString("label.ready")).append(" ").append(value.toString()).toString();
				}
			}
		}
		getApp().setStatus(status);
	}

	/**
	 * Closes the current itef.
	 * @return The file of the closed declaration.
	 */
	public File closeFile() {
		// When the user cancels, the declaration stays open and its file is still returned;
		// callers check isDeclarationOpen() to tell the cases apart.
		if (!askForSave()) {
			return tmoSession.getFile();
		}
		File toReturn = tmoSession.getFile();
		// the focus leaves the declaration's fields while it is still open (the rebuild below
		// would move it after the logout, and the field left validates on focus lost)
		getShell().forceFocus();
		tmoSession.logout();
		declarationOpen = false;
		
		setTitle();
		setStatusLine();
		
		taxme.rebuild();

		return toReturn;
	}

	/**
	 * Saves the current file. If no file has been created yet, does the same as {@link #saveFileAs()}
	 *
	 * @return the result of {@link #saveFileAs()} if no file has been created yet, otherwise true if the save succeeded.
	 */
	public boolean saveFile() {
		// A declaration never saved has no file, so the user must choose one first.
		if (tmoSession.getFile() == null) {
			return saveFileAs();
		}
		try {
			tmoSession.save();
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showErrorDialog(Messages.getString("error.save.unbekannt"));
			return false;
		}
		// false is returned when the save threw, so askForSave() asks again instead of letting
		// the close go on.
		return true;
	}

	/**
	 * Show a dialog and saves the itef with the entered name.
	 *
	 * @return true if the save was successful.
	 */
	public boolean saveFileAs() {
		try {
			File newFile = null;
			// The loop only repeats when the user answers No to replacing an existing file, which
			// shows the save dialog again.
			while (newFile == null) {
				newFile = showSaveDialog();
				// User required no save
				if (newFile == null) {
					return false;
				} else if (newFile.exists()) {
					switch (DialogUtil.showYesNoCancelDialog(Messages.getString("warning.save.replace"))) {
						// Every other result of the dialog, including 0, counts as Yes.
						default : // Yes
							// The file is not deleted when it is the current file, because it is
							// the copy source below.
							if (!newFile.equals(tmoSession.getFile())) {
								newFile.delete();
							}
							break;
						case 1 : // No
							newFile = null;
							continue;
						case 2 : // Cancel
							return false;
					}
				}
				// The current file is copied to the new name before the session is moved there, so
				// save() writes onto a copy of the old contents.
				if (tmoSession.getFile() != null) {
					IOUtil.copy(tmoSession.getFile(), newFile);
				}
				tmoSession.setFile(newFile);
				tmoSession.save();
				fileHistory.addEntry(newFile);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showErrorDialog(Messages.getString("error.save.unbekannt"));
			return false;
		} finally {
			setTitle();
			setStatusLine();
		}
	}

	private File showSaveDialog() {
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		// set the old name if available
		if (tmoSession.getFile() != null) {
			File oldFile = tmoSession.getFile();
			File parent = oldFile.getParentFile();
			if (parent != null) {
				dlg.setFilterPath(parent.getAbsolutePath());
			}
			dlg.setFileName(oldFile.getName());
		} else {
			dlg.setFileName(getFilename());
			dlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
		}
		String ext = TaxFileConfig.getInstance().getFileNameExtension();
		dlg.setFilterExtensions(new String[] { new StringBuffer().append("*").append(ext).toString() });
		String fileName = dlg.open();
		if (fileName == null) {
			return null;
		}
		// A name no longer than the extension cannot end in it, so the extension is appended. For
		// an extension of 4 characters, a name "abc" becomes "abc" plus the extension.
		if(fileName.length() <= ext.length()){
			fileName = new StringBuffer().append(fileName).append(ext).toString();
		}
		else if (!fileName.endsWith(ext)) {
			int start = fileName.length() - ext.length();
			String s = fileName.substring(start);
			// An extension typed in a different case is replaced by the configured one, not
			// appended a second time.
			if (s.equalsIgnoreCase(ext)) {
				StringBuffer sb = new StringBuffer(fileName);
				sb.replace(start, start + ext.length(), ext);
				fileName = sb.toString();
			} else {
				fileName = new StringBuffer().append(fileName).append(ext).toString();
			}
		}
		return new File(fileName);
	}

	/**
	 * Looks up the filename for this itef.
	 * 
	 * @return a filename
	 */
	private String getFilename() {
		return TaxFileConfig.getInstance().getFileName(tmoSession.getDataModel());
	}

	/**
	 * Asks the user to save the itef if requested and performs a save.
     * 
	 * @return true if the execution may continue, false otherwise
	 */
	public boolean askForSave() {
		if (!tmoSession.changesSaved()) {
			boolean saved = false;
			// A failed saveFileAs() asks again; Cancel or closing the dialog returns false so the
			// caller stops.
			while (!saved) {
				int rc = DialogUtil.showYesNoCancelDialog(Messages.getString("message.asksave"));
				switch (rc) {
					case 0 :
						saved = saveFile();
						break;
					case 1 :
						return true;
					default :
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the application (i.e. the frame).
	 * @return The application
	 */
	public Taxme getApp() {
		return taxme;
	}

	/**
	 * Returns the current ModelSession, the same as getTmoCdSession().
	 * @return the ModelSession
	 */
	public DvbTaxCdSession getTmoSession() {
		return tmoSession;
	}

	/**
	 * Returns the session the application works with (created by createTmoCdSession() at
	 * startup).
	 */
	public DvbTaxCdSession getTmoCdSession() {
		return tmoSession;
	}

	/**
	 * Creates the session of the application, which reads the model (path.model.xml) with the
	 * data resource. An application with its own session class names it in the configuration
	 * (session.class, a class with a public constructor without arguments) or overrides this
	 * method in its controller (see setInstance).
	 */
	protected DvbTaxCdSession createTmoCdSession() {
		String sessionClass = TaxmeConfig.getString("session.class");
		if (sessionClass != null) {
			try {
				return (DvbTaxCdSession) Class.forName(sessionClass).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("can't create the session " + sessionClass, e);
			}
		}
		return new AbstractDvbTaxCdSessionImpl(TaxmeConfig.getString("path.model.xml"), TaxmeConfig.getDataResource()) {
		};
	}

	/**
	 * Returns the LocalizationHelper of the current language, e.g. for renderers and printers.
	 */
	public LocalizationHelper getLocalizationHelper() {
		return localisationHelper;
	}

	/**
	 * Same as getLocalizationHelper().
	 */
	public LocalizationHelper getLocalisationHelper() {
		return getLocalizationHelper();
	}

	/**
	 * Returns the short help keys that have a short help mapped.
	 */
	public Set getShortHelpMapping() {
		return ShortHelpMapping.keySet();
	}

	/**
	 * Returns the currently selected datamodelkey
	 * @return the currently selected datamodelkey
	 */
	public String getDataModelKey() {
		return dataModelKey;
	}

	/**
	 * Selects another dataModelKey and refreshes all GUI parts.
	 * @param newDmk The new dataModelKey
	 */
	public void setDataModelKey(String newDmk) {
		// Choosing the current key again does not start a GUI rebuild.
		if (dataModelKey != null && dataModelKey.equals(newDmk)) {
			return;
		}
		dataModelKey = newDmk;
		update();
	}

	public void openWizardLink(String newDmk) {
		dataModelKey = newDmk;
		// Setting wizardLinkDmk makes update() request the wizard page with autoEnable true.
		// setMode() only updates when the mode changes, so in wizard mode the new key is shown on
		// the next update().
		wizardLinkDmk = newDmk;
		
		setMode(TaxmeController.MODE_WIZARD);
	}

	/**
	 * Selects another formAccessKey and refreshes all GUI parts.
	 * @param newFormAccessKey The new formAccess
	 */
	public void setFormAccessKey(String newFormAccessKey) {
		if (formAccessKey != null && formAccessKey.equals(newFormAccessKey)) {
			return;
		}
		formAccessKey = newFormAccessKey;
		// The cached expert DTO belongs to the old key; dropping it makes
		// hasCurrentExpertFormNewMessages() treat every message as new.
		currentExpertDTO = null;
		update();
	}

	/**
	 * Sets the presented ExpertDisplayInfoDTO
	 */
	public void setExpertDisplayInfo(ExpertDisplayInfoDTO currentExpertDTO, String fak) {
		this.currentExpertDTO = currentExpertDTO;
		formAccessKey = fak;
		refresh();
	}

	/**
	 * Returns the currently selected formAccessKey.
	 * @return the currently selected formAccessKey
	 */
	public String getFormAccessKey() {
		return formAccessKey;
	}

	public WizardDisplayInfoDTO getWizardDisplayInfoDTO() {
		if (currentWizardDTO == null) {
			currentWizardDTO = tmoSession.getWizardDisplayInfo();
		}
		return currentWizardDTO;
	}

	/**
	 * Returns if the current expert form has new messages compared to the presented ExpertDisplayInfoDTO.
	 * If true, the GUI is updated.
	 */
	public boolean hasCurrentExpertFormNewMessages() {
		boolean result = false;
		Set existingMessages = new HashSet();
		if (currentExpertDTO != null && currentExpertDTO.getMessages() != null) {
			for (Iterator i = currentExpertDTO.getMessages().iterator(); i.hasNext();) {
				existingMessages.add(((MessageItemDTO) i.next()).getKey());
			}
		}
		// Only the first message not already shown matters; the loop stops at the first key
		// missing from the shown DTO.
		ExpertDisplayInfoDTO fiDTO = getExpertDisplayInfoDTO(formAccessKey, ExpertDisplayInfoDTO.MODE_INPUT);
		if (fiDTO.getMessages() != null ) {
			for (Iterator i = fiDTO.getMessages().iterator(); i.hasNext() && !result; ) {
				result = !existingMessages.contains(((MessageItemDTO) i.next()).getKey());
			}
		}
		if (result) {
			update();
		}
		return result;
	}

	/**
	 * Returns if the current ((WizardDisplayInfoDTO)getWizardDisplayInfoDTO()).getFormItemDTO() has new messages.
	 * If true, these new messages are not displayed in this form item yet and the GUI is updated.
	 */
	public boolean hasCurrentWizardFormNewMessages() {
		boolean result = false;
		Set existingMessages = new HashSet();
		if (currentWizardDTO != null && currentWizardDTO.getFormItemDTO().getMessages() != null) {
			for (Iterator i = currentWizardDTO.getFormItemDTO().getMessages().iterator(); i.hasNext();) {
				existingMessages.add(((MessageItemDTO) i.next()).getKey());
			}
		}
		WizardDisplayInfoDTO.FormItemDTO fiDTO = getWizardDisplayInfoDTO(dataModelKey, false).getFormItemDTO();
		// Messages of the form and its children are gathered on the form item before the keys are
		// compared.
		WizardDisplayInfoDTO.collectMessagesOnWizardDisplayForm(fiDTO);
		if (fiDTO.getMessages() != null ) {
			for (Iterator i = fiDTO.getMessages().iterator(); i.hasNext() && !result; ) {
				result = !existingMessages.contains(((MessageItemDTO) i.next()).getKey());
			}
		}
		if (result) {
			update();
		}
		return result;
	}

	/**
	 * Returns the WizardDisplayInfoDTO for the specified datamodelkey, or null if no session exists.
	 * For normal access use the above method getWizardDisplayInfoDTO with no parameters!
	 * @param key the datamodelkey of the dto to fetch
	 * @param autoEnable passed on to the session
	 */
	public WizardDisplayInfoDTO getWizardDisplayInfoDTO(String key, boolean autoEnable) {
		if (tmoSession == null) {
			return null;
		}
		return tmoSession.getWizardDisplayInfo(key, autoEnable);
	}

	/**
	 * Set the application locale.
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		// Only the language is compared, so a change of country alone is ignored.
		if (locale.getLanguage().equals(getLanguage())) {
			return;
		}
		if (DialogUtil.showConfirmDialog(Messages.getString("message.language.change"))) {
			TaxmeConfig.setValue("language", locale.getLanguage());
			restart();
		}
	}

	/**
	 * Set the application font size.
	 * @param useLargeFonts
	 */
	public void setUseLargeFonts(boolean useLargeFonts) {
		if (useLargeFonts == GuiUtil.isUseLargeFonts()) {
			return;
		}
		// The font size change reuses the text of the language change prompt, since both need a
		// restart.
		if (DialogUtil.showConfirmDialog(Messages.getString("message.language.change"))) {
			TaxmeConfig.setValue("fonts.large", useLargeFonts);
			restart();
		}
	}

	/*
	 * Restart the application
	 */
	private void restart() {
		close();

		// Only mark the restart here once the shell is gone.
		if (getShell() == null || getShell().isDisposed()) {
			taxme = null;
			TaxmeLauncher.setRestart(true);
		}
	}

	/**
	 * Returns if large fonts are used in the gui.
	 * @return
	 */
	public boolean isUseLargeFonts() {
		return GuiUtil.isUseLargeFonts();
	}

	/**
	 * Returns the current language string.
	 * @return The current language string.
	 */
	public String getLanguage() {
		return getLocale().getLanguage();
	}

	/**
	 * Returns the locale of the application.
	 * @return The locale of the application.
	 */
	public Locale getLocale() {
		if (currentLocale == null) {
			initLocale();
		}
		return currentLocale;
	}

	/**
	 * The language of the configuration (or of the system), always with country CH.
	 */
	private void initLocale() {
		String lang = TaxmeConfig.getString("language");
		if (lang == null) {
			lang = Locale.getDefault().getLanguage();
			// Only French and German are offered; any other system language falls back to German,
			// always with country CH.
			if ("fr".equalsIgnoreCase(lang)) {
				lang = "fr";
			} else {
				lang = "de";
			}
			TaxmeConfig.setValue("language", lang);
		}
		currentLocale = new Locale(lang, "CH");
	}

	/**
	 * Return the root directory for all image folders.
	 * @return the root directory for all image folders.
	 */
	public ImageSource getImageSource() {
		if (imageSource == null) {
			imageSource = new FileImageSource(new File(TaxmeConfig.getImageDir()));
		}
		return imageSource;
	}

	/**
	 * Return the root directory for form images.
	 * @return the root directory form images.
	 */
	public ImageSource getFormSource() {
		if (formSource == null) {
			formSource = new FileImageSource(new File(TaxmeConfig.getFormImagesDir()));
		}
		return formSource;
	}

	/**
	 * Return the root directory for all icons.
	 * @return the root directory for all icons.
	 */
	public ImageSource getIconSource() {
		if (iconSource == null) {
			iconSource = new FileImageSource(new File(TaxmeConfig.getIconDir()));
		}
		return iconSource;
	}

	public void createModelSnapshot() {
		getTmoSession().createModelSnapshot();
	}

	public void backtoModelSnapshot() {
		String newDMK = getTmoSession().backtoModelSnapshot();
		if (newDMK != null) {
			setDataModelKey(newDMK);
		}
	}

	public void update() {
		update(isInWizardLink());
	}

	/**
	 * Shows the current form again with the values of the session.
	 * @param autoEnable passed on to the session for the wizard page (see getWizardDisplayInfoDTO)
	 */
	public void update(boolean autoEnable) {
		if (mode == MODE_EXPERT) {
			// The DTO returned by the session decides which key is current, so the stored key is
			// replaced by the one it actually shows.
			currentExpertDTO = getExpertDisplayInfoDTO(formAccessKey, ExpertDisplayInfoDTO.MODE_INPUT);
			currentWizardDTO = null;
			if (currentExpertDTO != null) {
				expertUpdate();
				formAccessKey = currentExpertDTO.getAccessKey();
			}
		} else {
			currentWizardDTO = getWizardDisplayInfoDTO(dataModelKey, autoEnable);
			currentExpertDTO = null;
			if (currentWizardDTO != null) {
				dataModelKey = currentWizardDTO.getThisKey();
				WizardDisplayInfoDTO.collectMessagesOnWizardDisplayForm(currentWizardDTO.getFormItemDTO());
				wizardUpdate();
			}
		}
		// The mode actions are updated even when no DTO could be loaded.
		taxme.setModeActionsState();
	}

	public void refresh() {
		if (mode == MODE_EXPERT) {
			currentWizardDTO = null;
			if (currentExpertDTO != null) {
				expertUpdate();
			}
		} else {
			currentExpertDTO = null;
			if (currentWizardDTO != null) {
				wizardUpdate();
			}
		}
	}
	
	private void wizardUpdate() {
		WizardNavigationPart navPart = (WizardNavigationPart) taxme.getNavigationPart();
		WizardContentPart contentPart = (WizardContentPart)taxme.getContentPart();
		WizardTabPart tabPart = (WizardTabPart)taxme.getTabPart();
		// Message mappings are cleared before the parts set their content, so only controls of the
		// new page stay mapped.
		MessageControlMapper.getInstance().reset();
		if (navPart != null) {
			WizardDisplayInfoDTO.NavigationDTO navDTO = currentWizardDTO.getNavigationDTO();
			navPart.setContent(navDTO);
		}
		if (contentPart != null) {
			contentPart.setContent(currentWizardDTO);
		}
		if (tabPart != null) {
			tabPart.setContent(currentWizardDTO.getFormItemDTO());
		}
	}

	private void expertUpdate() {
		ExpertContentPart contentPart = (ExpertContentPart) taxme.getContentPart();
		ExpertNavigationPart navPart = (ExpertNavigationPart)taxme.getNavigationPart();
		ExpertTabPart tabPart = (ExpertTabPart)taxme.getTabPart();
		MessageControlMapper.getInstance().reset();
		// Messages are refreshed before any part gets the DTO, so all three parts show the same
		// messages.
		currentExpertDTO.refreshMessages();
		if (tabPart != null) {
			tabPart.setContent(currentExpertDTO);
		}
		if (navPart != null) {
			navPart.setContent(currentExpertDTO);
		}
		if (contentPart != null) {
			contentPart.setContent(currentExpertDTO);
		}
	}

	public ExpertDisplayInfoDTO getExpertDisplayInfoDTO() {
		return currentExpertDTO;
	}

	/**
	 * Returns the ExpertDisplayInfoDTO for the specified formaccesskey, or null if no session exists.
	 * @param key the formaccesskey of the dto to fetch
	 * @param mode passed on to the session
	 */
	public ExpertDisplayInfoDTO getExpertDisplayInfoDTO(String key, int mode) {
		if (tmoSession == null) {
			return null;
		}
		return tmoSession.getExpertDisplayInfo(key, getLocale(), mode);
	}

	public void startup(ProgressBar bar) {

		bar.setMaximum(100);
		bar.setSelection(25);

		// 1st: read config file and initialize model
		if (tmoSession == null) {
			tmoSession = createTmoCdSession();
		}

		bar.setSelection(50);

		// 2nd: read config file and initialize Taxme-bean
		initLocale();
		
		GuiUtil.initializeFontRegistry();

		// The image sources are cleared so they are rebuilt from the current configuration on next
		// use.
		imageSource = null;
		formSource = null;
		iconSource = null;

		mode = TaxmeConfig.getInt("view.mode");

		readFileHistory();

		initMainHelp();

		bar.setSelection(75);

		// The window is created without blocking, so the listeners below are added before open()
		// shows it.
		taxme = Taxme.createInstance();
		taxme.setFileHistory(fileHistory);
		tmoSession.addUndoRedoStateListener(taxme);
		taxme.setBlockOnOpen(false);
		taxme.create();
		CloseListener cli = new CloseListener();
		getShell().addListener(SWT.Close, cli);
		// The listener is added to both the shell and the display, so closing either one asks
		// about saving.
		getShell().getDisplay().addListener(SWT.Close, cli);

		if (OsSupport.isLinuxOs()) {
			getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
		}

		// After a restart the declaration is still open in the kept session, so it is only shown
		// again instead of being reopened.
		if (declarationOpen) {
			update();
		} else if (TaxmeConfig.getBoolean("lastfile.open")) {
			String lastFile = TaxmeConfig.getString("lastfile.path");
			if (lastFile != null) {
				openFile(new File(lastFile));
			}
		}
		
		setTitle();
		setStatusLine();

		bar.setSelection(100);

		taxme.open();
	}
	
	public FileHistory getFileHistory() {
		return fileHistory;
	}

	public void close() {
		getShell().close();
	}

	public Shell getShell() {
		if (taxme == null) {
			return null;
		}
		return taxme.getShell();
	}

	// ------------- PRIVATE HELPER ----------------------------------------------

	/*
	 * Read last file entries from taxme config.
	 */
	private void readFileHistory() {
		// The history is read from the highest index down to 0, so after the adds entry 0, which
		// saveFileHistory() writes first, is the newest.
		for (int i = fileHistory.maxSize(); i >= 0; i--) {
			String path = TaxmeConfig.getString(new StringBuffer().append("file.").append(i).append(".path").toString());
			if (path != null) {
				fileHistory.addEntry(new File(path));
			}
		}
	}

	/*
	 * Save last file entries to taxme config.
	 */
	private void saveFileHistory() {
		int i = 0;
		for (Iterator it = fileHistory.entries();it.hasNext();) {
			File file = (File)it.next();
			TaxmeConfig.setValue(
					new StringBuffer().append("file.").append(i).append(".path").toString(), 
					file.getAbsolutePath());
			i++;
		}
	}

	private class LocalisationHelperImpl implements LocalizationHelper {

		/**
		 * @return Locale
		 * @see ch.fendenix.tax.common.transfer.dto.LocalizationHelper#getCurrentLocale()
		 */
		public Locale getCurrentLocale() {
			return getLocale();
		}

		/**
		 * @param key
		 * @param replacementArguments
		 * @return String
		 * @see ch.fendenix.tax.common.transfer.dto.LocalizationHelper#translate(java.lang.String, java.lang.Object[])
		 */
		public String translate(String key, Object[] replacementArguments) {
			try {
				String str = Messages.getString(key);
				if (replacementArguments == null) {
					return str;
				}
				// Messages without arguments or without a placeholder are returned as they are, so
				// single quotes in them are not treated as MessageFormat quotes.
				if (replacementArguments.length <= 0) {
					return str;
				}
				if (str.indexOf('{') < 0) {
					return str;
				}
				if (str.indexOf('}') == -1) {
					return str;
				}
				return new MessageFormat(str, getCurrentLocale()).format(replacementArguments);
			} catch (Exception e) {
				e.printStackTrace();
				// Any error in lookup or formatting gives a visible text naming the key, not an
				// exception.
				return new StringBuffer().append("translation error: ").append(key).toString();
			}
		}
	}

	private void initMainHelp() {
		File model;
		if (TaxmeConfig.getMainhelpDir() != null) {
			// The help directory value is joined directly to "help.xml", so it has to end with a
			// separator.
			model = new File(new StringBuffer().append(TaxmeConfig.getMainhelpDir()).append("help.xml").toString());
			HelpParser.parse(model);
		}
	}

	private class CloseListener implements Listener {

		public void handleEvent(Event ev) {
			if (askForSave() == false) {
				// Setting doit to false stops the close when the user cancels saving.
				ev.doit = false;
				return;
			}
			// The window configuration is saved while the shell still exists; the other values do
			// not need it.
			taxme.saveConfiguration();
			getShell().dispose();
			saveFileHistory();
			TaxmeConfig.setValue("view.mode", mode);
			File currentFile = tmoSession.getFile();
			if (currentFile != null) {
				TaxmeConfig.setValue("lastfile.path", currentFile.getAbsolutePath());
			} else {
				TaxmeConfig.remove("lastfile.path");
			}
			TaxmeConfig.store();
			tmoSession.removeUndoRedoStateListener(taxme);
		}
	}

	public boolean isInWizardLink() {
		return wizardLinkDmk != null;
	}

	public String getWizardLinkDmk() {
		return wizardLinkDmk;
	}

	public Mode getMode() {
		return mode == MODE_EXPERT ? Mode.EXPERT : Mode.WIZARD;
	}

	public void setMode(Mode newMode) {
		setMode(newMode.getId());
	}

	public void setMode(int newMode) {
		if (newMode != mode) {
			mode = newMode;
			if (mode == MODE_EXPERT) {
				wizardLinkDmk = null;
			}
			taxme.rebuild();
			update();
		}
	}

	public boolean isExpertModeEnabled() {
		// When wizard mode is turned off, expert mode is always on, whatever the other settings
		// say.
		if (!TaxmeConfig.isWizardModeEnabled()) {
			return true;
		}
		if (!TaxmeConfig.isExpertModeEnabled()) {
			return false;
		}
		DvbTaxCdSession tmoSession = getTmoSession();
		if (tmoSession == null) {
			return false;
		}
		ModelItemDTO mi = tmoSession.getModelItem("Stammdaten.ExpertModeEnabled");
		if (mi != null && mi.getValue() != null && mi.getValue() instanceof Boolean) {
			return ((Boolean) mi.getValue()).booleanValue();
		}
		return false;
	}

	public boolean isDeclarationOpen() {
		return declarationOpen;
	}

	public void reloadModel() {
		try {
			// This system property is set for the session built below and stays set afterwards.
			System.setProperty("model.xml.gen", "true");
			File lastFile = null;
			String key = null;
			if (isDeclarationOpen()) {
				lastFile = closeFile();
				// Still open means the user cancelled at the save prompt, so the reload is
				// dropped.
				if (isDeclarationOpen()) {
					return;
				}
				if (mode == MODE_EXPERT) {
					key = formAccessKey;
				} else {
					key = dataModelKey;
				}
			}
			tmoSession = createTmoCdSession();
			Messages.reload();
			if (lastFile != null) {
				openFile(lastFile);
				if (key != null) {
					final String savedKey = key; //make savedKey final to access it from Runnable;
					// The key is restored later through asyncExec, after openFile() has rebuilt
					// the parts and shown its start page.
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (mode == MODE_EXPERT) {
								setFormAccessKey(savedKey);
							} else {
								setDataModelKey(savedKey);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			DialogUtil.showErrorDialog(Messages.getString("error.model.reload"));
			e.printStackTrace();
		}
	}
}
