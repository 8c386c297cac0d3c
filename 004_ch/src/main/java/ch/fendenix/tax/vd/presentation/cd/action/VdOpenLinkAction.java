package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Action, die ein PDF aus dem Dokumentverzeichnis anzeigt.
 *
 */
public class VdOpenLinkAction extends Action implements ButtonCommand {
	/**
	 * Das Verzeichnis in welchem die PDF's liegen.
	 */
	private String directory = null;

	/**
	 * 
	 * @param name der Actionname.
	 */
	public VdOpenLinkAction(final String name) {
		super(name);
	}

	/**
	 * The document folder is taken relative to the working directory; this constructor is the only
	 * one that sets it.
	 */
	public VdOpenLinkAction() {
		super("");
		this.directory = new File("").getAbsolutePath() + File.separator + TaxmeConfig.getString("doc.dir");
	}

	@Override
	public void run() {
		System.out.println("Open link");
	}

	@Override
	public void init(IButtonItem buttonDTO) {
		System.out.println("init");
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		String target = buttonDTO.getTarget();
		System.out.println("execute");
		// The target from the button is resolved inside the document folder.
		File file = new File(directory + File.separator + target);
		try {
			showPdf(file);
		} catch (Exception e) {
		}
	}

	/**
	 * Zeigt das gegebene PDF an oder wirft eine Exception.
	 *
	 * @param file das anzuzeigende PDF
	 * @throws Exception wenn das PDF nicht angezeigt werden kann.
	 */
	private void showPdf(File file) throws Exception {
		//bei einer äusserst seltsamen Verkettung von Umständen oder Linuxuser, muss der acrord Pfad explizit gesetzt
		//werden
		if (TaxmeConfig.getBoolean("acroread.path.use")) {
			//reader, welcher den absoluten File Pfad hat
			String path = TaxmeConfig.getString("acroread.path");
			if (!new File(path).exists()) {
				throw new Exception("PDF Viewer not found");
			}

			//otherwise run path
			try {
				Runtime.getRuntime().exec(new String[]{path, file.getAbsolutePath()});
			} catch (IOException e) {
				throw new Exception("can't launch PDF Viewer", e);
			}
		} else {
			// The recursion ends because the flag is set true first and the reader path has
			// already been checked to exist.
			if (!Program.launch(file.getAbsolutePath())) {
				if (!new File(TaxmeConfig.getString("acroread.path")).exists()) {
					throw new Exception("can't launch PDF Viewer");
				}
				TaxmeConfig.setValue("acroread.path.use", "true");
				showPdf(file);
			}
		}
	}
}
