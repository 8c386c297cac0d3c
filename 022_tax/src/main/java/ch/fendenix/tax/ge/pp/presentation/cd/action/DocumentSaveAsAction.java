/*
 * Copies a document from the configured document directory to a place the user picks, then opens
 * the copy. The constructor builds the save dialog's filter list from the file name's extension.
 * execute() checks that the source is a readable file and shows an information message, then the
 * save dialog. It asks before overwriting an existing target, copies the file, and launches the
 * copy with the PDF reader or the general launcher. A failure ends execute() early: an unreadable
 * source is only logged, a cancelled dialog or a declined overwrite does nothing, and a failed
 * copy shows an error dialog.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentSaveAsAction extends DocumentAction {
	private static final Logger LOG = LoggerFactory.getLogger(DocumentSaveAsAction.class);

	public static final String INFO_TITLE_KEY = "label.dialog.documentSaveAs.title";

	public static final String INFO_MSG_KEY = "label.dialog.documentSaveAs.msg";

	public static final String ERROR_MSG_KEY = "label.dialog.documentSaveAs.error";

	public static final String CONFIRM_OVERWRITE_KEY = "label.dialog.documentSaveAs.confirmOverwrite";

	/**
	 * Matches a whole name ending in a dot and word characters, and captures the last extension.
	 * The greedy ".*" makes "a.tar.gz" capture "gz"; a name with no dot, or one ending in a dot,
	 * does not match.
	 */
	private static final Pattern FILE_EXT_PATTERN;

	static {
		FILE_EXT_PATTERN = Pattern.compile(".*\\.(\\w+)");
	}

	/**
	 * Name relative to the document directory; GePPOpenLinkAction compares button targets against
	 * it through getFilename().
	 */
	private final String filename;

	/**
	 * Passed to the superclass and used again in execute() to choose which document directory the
	 * source is read from.
	 */
	private final boolean translate;

	/**
	 * Either {"*.ext", "*.*"} or just {"*.*"}; the catch-all is always the last entry.
	 */
	private final String[] filterExts;

	public DocumentSaveAsAction(String filename, String menuname) {
		this(filename, menuname, false);
	}

	public DocumentSaveAsAction(String filename, String menuname, boolean translate) {
		super(filename, menuname, translate);
		// This check runs after super(...), so the superclass has already received the null.
		// Without it, matcher(null) below would fail with a less telling NullPointerException.
		if (filename == null) {
			throw new NullPointerException("Filename cannot be null.");
		}
		this.filename = filename;
		this.translate = translate;
		// we want to add the file type of filename as filters
		Matcher matcher = FILE_EXT_PATTERN.matcher(filename);
		if (matcher.matches()) {
			// For example, "guide.pdf" yields "*.pdf", so filterExts ends up as {"*.pdf", "*.*"}.
			String autoFilter = "*." + matcher.group(1);
			filterExts = new String[2];
			filterExts[0] = autoFilter;
		}
		else {
			filterExts = new String[1];
		}
		// Fills the last slot in both branches: index 1 of two, or index 0 of one.
		filterExts[filterExts.length - 1] = "*.*"; //$NON-NLS-1$
	}

	@Nonnull
	public String getFilename() {
		return filename;
	}

	public void execute() {
		// The source is resolved against the directory chosen by translate, never against a
		// user-given path.
		File src = new File(TaxmeConfig.getDocumentDir(translate), filename);
		if (!src.isFile() || !src.canRead()) {
			LOG.error("Failed to read source file: {}", src.getAbsolutePath());
			return;
		}
		Shell parent = TaxmeController.getInstance().getShell();
		String title = Messages.translate(INFO_TITLE_KEY);
		// tell the user that he has to choose the location in the save dialog
		MessageDialog infoDlg = new MessageDialog(parent, title, null,
				Messages.translate(INFO_MSG_KEY), SWT.ICON_INFORMATION, new String[] {
					Messages.translate("label.button.ok") }, 0);
		FileDialog fileDlg = new FileDialog(parent, SWT.SAVE);
		fileDlg.setFileName(filename);
		fileDlg.setFilterExtensions(filterExts);
		// The information dialog opens before the save dialog so its message comes first; its
		// return value is ignored.
		infoDlg.open();
		String savePath = fileDlg.open();
		// Null means the user cancelled the dialog; an empty path is handled the same way.
		if (savePath == null || savePath.length() == 0) {
			return;
		}
		File dest = new File(savePath);
		if (dest.exists()) {
			MessageDialog overwriteDlg = new MessageDialog(parent, title, null,
					Messages.translate(CONFIRM_OVERWRITE_KEY), SWT.ICON_INFORMATION, new String[] {
						Messages.translate("label.button.ja"),
						Messages.translate("label.button.nein") }, 1);
			// The default button is index 1; only index 0, the first button, lets the copy go
			// ahead, and any other result cancels.
			int result = overwriteDlg.open();
			if (result != 0) {
				return;
			}
		}
		try {
			// FileUtils.copyFile replaces the contents of an existing dest, which is why
			// overwriting is confirmed first.
			FileUtils.copyFile(src, dest);
		}
		catch (IOException e) {
			MessageDialog errorDlg = new MessageDialog(parent, title, null,
					Messages.translate(ERROR_MSG_KEY), SWT.ICON_ERROR, new String[] {
						Messages.translate("label.button.ok") }, 0);
			errorDlg.open();
			return;
		}
		String filePath = dest.getAbsolutePath();
		// The extension test is case-sensitive, so "X.PDF" goes to the general launcher.
		if (filePath.endsWith(".pdf")) { //$NON-NLS-1$
			LaunchUtil.launchPdfReader(filePath);
		}
		else {
			LaunchUtil.launch(filePath);
		}

	}

}
