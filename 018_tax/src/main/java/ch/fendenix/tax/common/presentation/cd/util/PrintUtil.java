/*
 * Builds PDF files from lists of form display infos and hands them to a PDF viewer, or renders
 * them straight into a caller's stream. printForms turns FormKeys into wizard or expert display
 * infos and passes them to printAndShow. printAndShow runs a PrintJob under a progress dialog and
 * may copy the result to a file the user picks. PrintJob renders either in this JVM through
 * printDirect or, when OsSupport.isMacOs() is true, through printDetached, which starts this
 * class's main in a child JVM and feeds it a serialized job on stdin. showPdf then opens the file.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.ProgressMonitorDialog;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.presentation.common.print.FormRendererUtil;
import ch.fendenix.tax.common.presentation.common.print.ProgressListener;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.presentation.common.util.IOUtil;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.FileDialog;

public class PrintUtil
{
	private static final Logger log = Logger.getLogger(PrintUtil.class);

	/**
	 * Relative jar paths put ahead of the current class path for the detached child; they resolve
	 * against the working directory, which the child inherits because exec is given no directory.
	 */
	private static final String CLASSPATH = "lib/dvb-tax.jar";
	private static final String CLASSPATH_CANTON = "lib/canton-tax.jar";

	/**
	 * Same as the three-argument overload with askForSave false, so no save dialog is shown.
	 */
	public static boolean printForms(List keys, boolean isCopy)
	{
		return  printForms(keys,isCopy,false);
	}

	public static boolean printForms(List keys, boolean isCopy, boolean askForSave)
	{
		// Null or empty input prints nothing and reports success, so callers see no cancellation.
		if (keys == null || keys.isEmpty())
		{
			return true;
		}
		List dispInfos = new ArrayList();
		TaxmeController ctrl = TaxmeController.getInstance();
		Iterator it = keys.iterator();
		while (it.hasNext())
		{
			// Only WIZARD takes the wizard branch; EXPERT and any other type value fall through to
			// the expert lookup.
			FormKey key = (FormKey) it.next();
			if(key.getType() == FormKey.WIZARD){
				WizardDisplayInfoDTO form = ctrl.getTmoSession().getWizardDisplayInfoForPrinting(key.getKey());
				dispInfos.add(form);
			}
			else{
				ExpertDisplayInfoDTO form = ctrl.getExpertDisplayInfoDTO(key.getKey(), 2);
				dispInfos.add(form);
			}
		}
		// The wizard background is fetched on every call, even when every key is an expert form.
		ExpertDisplayInfoDTO background = ctrl.getExpertDisplayInfoDTO("wizardprintbackground", 2);
		return printAndShow(dispInfos, isCopy, "tax_", background, askForSave);
	}
	/**
	 * Renders without any dialog or viewer into the caller's stream, so the caller picks the
	 * output target.
	 */
	public static void printFormsInBackground(
		TmoSession session,
		List formAccessKeys,
		List dataModelKeys,
		Locale locale,
		boolean isCopy,
		boolean useBoldFonts,
		OutputStream outputStream
	) throws Exception{
		// Expert forms are added first and wizard forms after them, so all expert pages come
		// before all wizard pages.
		List displayForms = new ArrayList();
		if(formAccessKeys != null){
			Iterator it = formAccessKeys.iterator();
			while(it.hasNext()){
				final String key = (String)it.next();
				ExpertDisplayInfoDTO expertDisplayInfo = session.getExpertDisplayInfo(key, locale, 2);
				displayForms.add(expertDisplayInfo);
			}
		}
		ExpertDisplayInfoDTO wizardBackground = null;
		if(dataModelKeys != null){
			// The background is only loaded when at least one wizard form will be rendered.
			if(dataModelKeys.size() > 0){
				wizardBackground = session.getExpertDisplayInfo("wizardprintbackground", locale, 2);
			}

			Iterator it = dataModelKeys.iterator();
			while(it.hasNext()){
				final String key = (String)it.next();
				WizardDisplayInfoDTO wizardDisplayInfo = session.getWizardDisplayInfo(key);
				displayForms.add(wizardDisplayInfo);
			}
		}
		// With no forms at all the method returns before any renderer is built, and nothing is
		// written to the stream.
		if(displayForms.size() == 0){
			return;
		}

        FormRenderer r = FormRendererFactory.createRenderEngine(0, TaxmeController.getInstance().getLocalisationHelper(), TaxmeController.getInstance().getImageSource());
        r.setUseBoldFonts(useBoldFonts);
        if (wizardBackground != null)
        {
        	r.setWizardBackground(wizardBackground);
        }

        // The "label.print.kopie" translation becomes the watermark only when isCopy is true; null
        // means no watermark.
        String watermark = isCopy ? TaxmeController.getInstance().getLocalisationHelper().translate("label.print.kopie", null) : null;
        r.render(displayForms, outputStream, watermark);

	}

	/**
	 * Returns true only when the progress dialog finished without being cancelled. Every exception
	 * path shows or prints an error and returns false.
	 */
	private static boolean printAndShow(List forms, boolean isCopy, final String fileNamePrefix,
		ExpertDisplayInfoDTO wizardBackground, boolean askForSave)
	{
		try
		{
			File pdfOutputDir = TaxmeConfig.getPdfOutputDir();
			log.info("PDF output dir: "+pdfOutputDir.getAbsolutePath()+", exists: "+pdfOutputDir.exists());
			log.info("creating temp file: "+fileNamePrefix);

			// The temp file sits in the configured PDF output dir, and its absolute path is what
			// PrintJob renders into.
			File pdf = File.createTempFile(fileNamePrefix, ".pdf", pdfOutputDir);
			log.info("successful? "+pdf.exists());

			PrintJob job = new PrintJob(forms, isCopy, pdf.getAbsolutePath(), wizardBackground);

			ProgressMonitorDialog dlg = new ProgressMonitorDialog(TaxmeController.getInstance().getShell());
			// Forked and cancelable; failures inside PrintJob come back as
			// InvocationTargetException, caught below.
			dlg.run(true,true,job);

			boolean result = !dlg.getProgressMonitor().isCanceled();

			if (result && askForSave && DialogUtil.showYesNoDialog(Messages.getString("message.print.save.pdf")))
			{
				FileDialog fdlg = new FileDialog(TaxmeController.getInstance().getShell(), SWT.SAVE);
				fdlg.setFileName(TaxFileConfigHelper.getFileName(TaxmeController.getInstance().getTmoSession().getDataModel()));
				fdlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
				fdlg.setFilterExtensions(new String[] {"*.pdf"});
				boolean finished = false;
				// The dialog reopens until the user either cancels (null) or a copy is made.
				// Declining to replace an existing file goes round again.
				while (!finished)
				{
					String file = fdlg.open();
					if (file == null)
					{
						finished = true;
					}
					else
					{
						// The extension check ignores case. For example, "steuer" becomes
						// "steuer.pdf" while "A.PDF" is kept as is.
						if (!file.toLowerCase().endsWith(".pdf"))
						{
							file += ".pdf";
						}
						File target = new File(file);
						if (target.exists())
						{
							if (DialogUtil.showYesNoDialog(Messages.getString("message.print.save.pdf.replace")))
							{
								IOUtil.copy(pdf, target);
								finished = true;
							}
						}
						else
						{
							IOUtil.copy(pdf, target);
							finished = true;
						}
					}
				}
			}
			return result;
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getTargetException();
			log.error("fehler beim drucken",e);
			// Viewer launch failures get their own message; render failures and anything else
			// wrapped get the generic print failure message.
			if (cause instanceof PdfViewerException)
			{
				DialogUtil.showErrorDialog(Messages.getString("message.acroread.failed"));
			}
			else
			{
				DialogUtil.showErrorDialog(Messages.getString("message.printfailed"));
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rendert die Formulare als PDF in die angegebene Datei.
	 */
	private static void printDirect(List forms, boolean isCopy, File out,
		LocalizationHelper locHelper, ImageSource imgSrc, ProgressListener progress, ExpertDisplayInfoDTO wizardBackground)
		throws FormRendererException
	{
			// Each IOException and LocalizationHelperException is rewrapped as
			// FormRendererException, so callers handle a single exception type.
			OutputStream fos = null;
			try
			{
				fos = new BufferedOutputStream(new FileOutputStream(out));
				String watermark = isCopy ? locHelper.translate("label.print.kopie",null) : null;
		        FormRenderer r = FormRendererFactory.createRenderEngine(0, locHelper, imgSrc);
		        // A null listener is allowed; main passes null because the child process has no
		        // progress monitor.
		        if (progress != null)
		        {
		        	r.addProgressListener(progress);
		        }
		        if ( wizardBackground != null )
		        {
		        	r.setWizardBackground(wizardBackground);
		        }

		        r.render(forms, fos, watermark);
			}
			catch (IOException e)
			{
				throw new FormRendererException("print failed", e);
			} catch (LocalizationHelper.LocalizationHelperException e) {
				throw new FormRendererException("print failed", e);
			} finally
			{
				// The stream is closed even when rendering fails. An error while closing is only
				// printed, so it never hides the render exception.
				if (fos != null)
				{
					try
					{
						fos.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Marks viewer failures, as opposed to render failures, so printAndShow can pick the matching
	 * error message.
	 */
	private static class PdfViewerException extends Exception
	{

		private static final long serialVersionUID = 2283963821878049195L;

		public PdfViewerException()
		{
			super();
		}

		public PdfViewerException(String message, Throwable cause)
		{
			super(message, cause);
		}

		public PdfViewerException(String message)
		{
			super(message);
		}


	}

	/**
	 * When "acroread.path.use" is set, the configured executable is launched with the file path.
	 * Otherwise the platform's file association is tried first.
	 */
	private static void showPdf(File file) throws PdfViewerException
	{
		if (TaxmeConfig.getBoolean("acroread.path.use")) //$NON-NLS-1$
		{
			final String path = TaxmeConfig.getString("acroread.path"); //$NON-NLS-1$
			if (!new File(path).exists())
			{
				throw new PdfViewerException("PDF Viewer not found");
			}
				try
				{
					Runtime.getRuntime().exec(new String[] {path, file.getAbsolutePath()});
				} catch (IOException e)
				{
					throw new PdfViewerException("can't launch PDF Viewer", e);
				}
		}
		else
		{
			// If the association launch fails but a configured viewer exists, the flag is stored
			// as "true" and the method calls itself again with the same file.
			if (!Program.launch(file.getAbsolutePath()))
			{
				File f = new File(TaxmeConfig.getString("acroread.path")); //$NON-NLS-1$
				if (!f.exists())
				{
					throw new PdfViewerException("can't launch PDF Viewer");
				}
				TaxmeConfig.setValue("acroread.path.use", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				showPdf(file);
			}
		}
	}


	/**
	 * Methode die fuer den Druck unter Mac OS eingesetzt wird
	 */
	private static void printDetached(List forms, boolean isCopy,
			File out, ExpertDisplayInfoDTO wizardBackground)
			throws FormRendererException {
		try {
			// On a platform where the separator is ':', the result reads
			// "lib/dvb-tax.jar:lib/canton-tax.jar:" followed by the current class path.
			StringBuffer cmd = new StringBuffer();
			cmd.append(CLASSPATH);
			cmd.append(File.pathSeparatorChar);
			cmd.append(CLASSPATH_CANTON);
			cmd.append(File.pathSeparatorChar);
			cmd.append(System.getProperty("java.class.path"));
			String[] cmdArray = new String[] {"java", "-cp", cmd.toString(), PrintUtil.class.getName()};

			log.debug("Starting detached printing process. Command: java -cp " + cmd + " " + PrintUtil.class.getName());
			Process p = Runtime.getRuntime().exec(cmdArray);
			log.debug("Process Started. Writing print job data to STDIN.");
			ObjectOutputStream os = new ObjectOutputStream(p.getOutputStream());

			// The order written here (forms, isCopy, out, localization helper, image dir, wizard
			// background, version) must match the order main reads back exactly. Every object must
			// be serializable.
			os.writeObject(forms);
			os.writeBoolean(isCopy);
			os.writeObject(out);
			os.writeObject(new DetachedLocalizationHelper(TaxmeConfig
					.getResourceBundlePath(TaxmeController.getInstance()
							.getLanguage()), TaxmeController.getInstance()
					.getLocale()));
			os.writeObject(new File(TaxmeConfig.getImageDir()));
			os.writeObject(wizardBackground);
			os.writeObject(TaxmeConfig.getApplicationVersion());

			// Closing stdin lets the child see the end of its input.
			os.close();
			log.debug("Print job written.");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			String line;
			// Draining stderr until the child closes it, and only then waiting, keeps the child
			// from stalling on a full pipe. Its output is echoed to this process's stderr and the
			// log.
			while ((line = br.readLine()) != null) {
				System.err.println(line);
				log.debug("errorstream" + line);
			}
			br.close();
			log
					.debug("waiting for process termination. ");
			int rc = p.waitFor();
			log.debug("process terminated. ReturnCode:" + rc);
			// The child exits 0 on success and -1 on any exception, so any non-zero code is
			// treated as a failed print.
			if (rc != 0) {
				throw new FormRendererException("detached printing failed");
			}
		} catch (IOException e) {
			throw new FormRendererException("can't launch detached printer", e);
		} catch (InterruptedException e) {
			throw new FormRendererException("interrupted", e);
		}
	}

	/**
	 * Diese Methode wird von printDetached als separater Prozess gestartet
	 * und liest die Daten des Druckauftrags von STDIN.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			log.debug("Dettached print job started.");

			ObjectInputStream is = new ObjectInputStream(System.in);
			List li = (List) is.readObject();
			boolean isCopy = is.readBoolean();
			File out = (File) is.readObject();
			LocalizationHelper locHelper = (LocalizationHelper) is
					.readObject();
			ImageSource imgSrc = new FileImageSource((File) is.readObject());
			ExpertDisplayInfoDTO wizardBackground = (ExpertDisplayInfoDTO) is
					.readObject();
			String version = (String) is.readObject();

			log.debug("Print job data read.");

			// The version is set before rendering so the child uses the parent's application
			// version.
			FormRendererUtil.setApplicationVersion(version);
			PrintUtil.printDirect(li, isCopy, out, locHelper, imgSrc, null,
					wizardBackground);

			log.debug("Print job finished.");
			// The exit code is the only result printDetached checks, since nothing is written back
			// on stdout.
			System.exit(0);
		} catch (Exception e) {
			log.error("Dettached print job failed", e);
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * A localization helper that can be serialized for the detached process. It carries only the
	 * bundle path and locale and loads the bundle itself in the child.
	 */
	private static class DetachedLocalizationHelper implements LocalizationHelper, Serializable
	{
		private static final long serialVersionUID = -8989422730434148018L;
		private String bundlePath;
		private Locale locale;
		/**
		 * Transient, so it is not serialized; it is rebuilt lazily on the first translate after
		 * deserialization.
		 */
		private transient ResourceBundle bundle;

		public DetachedLocalizationHelper(String bundlePath, Locale locale)
		{
			this.bundlePath = bundlePath;
			this.locale = locale;
		}

		/***{@inheritDoc} */
		public Locale getCurrentLocale() throws LocalizationHelperException {
			return locale;
		}

		/***{@inheritDoc} */
		public String translate(final String key, final Object[] replacementArguments)
			throws LocalizationHelperException
		{
			try
			{
				if (bundle == null)
				{
					bundle = new PropertyResourceBundle(new BufferedInputStream(new FileInputStream(bundlePath)));
				}
				String str = bundle.getString(key);
				// MessageFormat runs only for a non-empty argument array, so plain strings keep
				// any braces or quotes unchanged.
				if(replacementArguments != null && replacementArguments.length != 0)
				{
					str = MessageFormat.format(str, replacementArguments);
				}
				return str;
			}
			catch (MissingResourceException e)
			{
				// A missing key yields the key between exclamation marks, for example "!label.x!",
				// instead of failing the print.
				return '!'+key+'!';
			}
			catch (Exception e)
			{
				// Any other failure, such as an unreadable bundle file, yields "translation error:
				// " plus the key. Since bundle stays null, the next call tries loading again.
				return "translation error: "+key;
			}
		}

	}

	/**
	 * Runs inside the ProgressMonitorDialog and turns render and viewer exceptions into
	 * InvocationTargetException for printAndShow.
	 */
	private static class PrintJob implements IRunnableWithProgress
	{
		private List forms;
		private boolean isCopy;
		private String fileNamePrefix;
		private ExpertDisplayInfoDTO wizardBackground;

		/**
		 * printAndShow passes the absolute path of its temp PDF as fileNamePrefix, and run renders
		 * into that exact path.
		 */
		public PrintJob(List forms, boolean isCopy, final String fileNamePrefix, ExpertDisplayInfoDTO wizardBackround)
		{
			this.fileNamePrefix = fileNamePrefix;
			this.forms = forms;
			this.isCopy = isCopy;
			this.wizardBackground = wizardBackround;
		}

		/***{@inheritDoc} */
		public void run(IProgressMonitor mon) throws InvocationTargetException, InterruptedException
		{
			try
			{
				final int acroreadWork = 5;
				// Total work is forms + 1 + 5. With 3 forms that is 9: 1 after file setup, 3 for
				// rendering, and 5 during the viewer wait.
				mon.beginTask(Messages.getString("message.print.running"), forms.size() + 1 + acroreadWork); //$NON-NLS-1$

							mon.subTask(Messages.getString("message.print.forms")); //$NON-NLS-1$
							File pdf = new File(fileNamePrefix);
							// The rendered PDF is deleted when this JVM exits, so it is only kept
							// if printAndShow copied it somewhere.
							pdf.deleteOnExit();
							mon.worked(1);

							if (OsSupport.isMacOs())
							{
								PrintUtil.printDetached(forms, isCopy, pdf, wizardBackground);
								// The detached path has no per-form callbacks, so all form units
								// are credited at once after the child exits.
								mon.worked(forms.size());
							}
							else
							{

								// The direct path credits one unit each time the renderer reports
								// a finished form.
								ProgressListener li = new ProgressListener()
								{
									public void formRendered(int form)
									{
										mon.worked(1);
									}
								};

								TaxmeController ctrl = TaxmeController.getInstance();
								PrintUtil.printDirect(forms, isCopy, pdf,
									ctrl.getLocalisationHelper(), ctrl.getImageSource(), li, wizardBackground);
							}
							// Cancelling during rendering skips the viewer and done().
							// printAndShow then reads the cancelled state and returns false.
							if (mon.isCanceled())
							{
								return;
							}

									mon.subTask(Messages.getString("message.print.acroread")); //$NON-NLS-1$
									PrintUtil.showPdf(pdf);
									// The bar advances one unit per second for five seconds after
									// the viewer launch, whether or not the viewer has opened.
									for (int i=0; i<acroreadWork; i++)
									{
										mon.worked(1);
										Thread.sleep(1000);
									}
						mon.done();

			} catch (FormRendererException e)
			{
				e.printStackTrace();
				throw new InvocationTargetException(e);
			} catch (PdfViewerException e)
			{
				e.printStackTrace();
				throw new InvocationTargetException(e);
			}

		}

	}
	/**
	 * Infoobjekt zur Identifikation eines Formulars. Das Formular kann entweder ein Wizardformular oder ein Expertformular
	 * sein
	 */
	public static class FormKey
    {
        private String key;
        private int type;
        /**
         * FormKey types. printForms tests only for WIZARD and treats every other value as an
         * expert form.
         */
        public static final int EXPERT = 1;
        public static final int WIZARD = 2;

        public FormKey(String key, int type)
        {
        	this.key = key;
        	this.type= type;
        }
        private int getType()
        {
        	return this.type;
        }
        public String getKey()
        {
        	return this.key;
        }
    }
}
