/*
 * Uploads a tax declaration to a remote web service, saves the returned summary PDF locally and
 * lists summaries saved earlier. The public uploadDeclaration unzips a barcode from the session,
 * renders selected forms into an in-memory PDF and sends both with the tax year to the service.
 * When the service answers with an OK code, it writes the returned bytes to the upload directory
 * and opens them. The result code lives in an instance field set by the private upload step, so it
 * reflects the latest call. The upload directory is resolved once and cached in a static field
 * shared by all instances.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.presentation.bd.cd.TmoSessionImpl;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ge.pp.engine.expertdisplay.GePPBarcodeGenerator;
import ch.fendenix.tax.ge.pp.transfer.dto.TeleversementDTO;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWSProxy;
import ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.program.Program;

public class UploadUtil implements IRunnableWithProgress {

	private static final String FILE_SEPARATOR = File.separator;

	/**
	 * Filled lazily by getTeleversementDir and then reused for the life of the class, so later
	 * configuration changes are not picked up.
	 */
	private static File televersementDir;

	/**
	 * Static initializers run in textual order, so FILE_SEPARATOR must stay declared above this
	 * line; otherwise getFileSeparator would return null here.
	 */
	private static final String DEFAULT_TELEVERSEMENT_DIR = "fendenix-tax"
			+ getFileSeparator()
			+ "televersement";

	/**
	 * Set by the private uploadDeclaration, and null when the service gave no response.
	 */
	private EnumCodeErreurTeleversement resultCode;

	public static  String getFileSeparator(){
		return FILE_SEPARATOR;
	}

	/**
	 * Each call reads the URL from configuration and builds a new proxy. On a malformed URL or a
	 * remote error it shows an error dialog and returns null instead of throwing.
	 */
	private final ITeleDeclarationWS teleService = new ITeleDeclarationWS(){

		public ResultatTeleDeclaration teleVerser(int periode, byte[] declarationXml, byte[] declarationPdf) {
			final String televersementUrl = TaxmeConfig.getString("televersement.web.service.url");
			URL serviceUrl = null;
			ResultatTeleDeclaration response = null;
			try {
				// Parsing the configured string first makes a malformed value end in the URL error
				// dialog before any proxy is built.
				serviceUrl = new URL(televersementUrl);
				ITeleDeclarationWS client = new ITeleDeclarationWSProxy( televersementUrl );
				response = client.teleVerser(periode, declarationXml, declarationPdf);
			} catch (MalformedURLException e) {
				DialogUtil.showErrorDialog(Messages.getString("label.upload.error.url"));
			} catch (RemoteException e) {
				DialogUtil.showErrorDialog(Messages.getString("label.upload.error.connection"));
			}

			return response;
		}

	};

	public EnumCodeErreurTeleversement uploadDeclaration(IProgressMonitor mon )
  {
		// A non-numeric "steuerjahr" value throws NumberFormatException before anything is
		// generated or sent.
		int periode = Integer.parseInt(  TaxmeConfig.getString("steuerjahr") );

	  GePPBarcodeGenerator barcodeGen = new GePPBarcodeGenerator();
	  // The same generator instance is read again after the upload for the name and declaration
	  // code used in the saved file name.
	  byte[] barcode = getBarCodeDeclaPP(barcodeGen);

	  List<String> forms = new ArrayList<String>();
		try
		{
		  // getPdfDeclaPP removes several entries from this list in place before printing.
		  forms = TaxmeController.getInstance().getTmoSession().getExpertNavigationItemAccessKeys();
		}
		catch (InvalidModelItemKeyException ex)
		{
		  throw new ApplicationException("could not read access keys", ex);
		}

		byte[] declarationPdf = getPdfDeclaPP(
		      TaxmeController.getInstance().getLocale(), forms, TaxmeController.getInstance().getTmoSession());

	  // The unzipped barcode bytes are passed as the declaration XML argument of the service call.
	  byte[] synthese = uploadDeclaration( periode, barcode, declarationPdf );
	  // Calling equals on the constant tolerates a null resultCode. Only an OK result saves and
	  // opens the summary, and any other outcome leaves nothing on disk.
	  if(EnumCodeErreurTeleversement.OK.equals(resultCode)){
	    saveFile(synthese, barcodeGen.getLastname(),
	        barcodeGen.getFirstname(), barcodeGen.getCodeDeclaration());
		}
	  setResultCode(resultCode);
	  return resultCode;

  }

	private byte[] uploadDeclaration(int periode, byte[] declarationXml, byte[] declarationPdf ) {
		ResultatTeleDeclaration response = null;

		try {
			// The default teleService already catches RemoteException itself, so this handler only
			// matters when getTeleService is overridden with an implementation that throws.
			response = getTeleService().teleVerser(periode, declarationXml, declarationPdf);
		} catch (RemoteException e) {
			DialogUtil.showErrorDialog(Messages.getString("label.upload.error.connection"));
		}
		// If the service returned null (which teleService does after a connection or URL error),
		// there is no result code and no summary.
		if (response == null) {
			resultCode = null;
			return null;
		}
		resultCode = response.getCode();

	  return response.getResultat();
	}

	public ITeleDeclarationWS getTeleService() {
	  return this.teleService;
  }

	private byte[] getBarCodeDeclaPP(GePPBarcodeGenerator barcodeGen) {
	  TmoSessionImpl tmoSession = TaxmeController.getInstance().getTmoSession();
	  byte[] zippedBarcode = tmoSession.generateBarcode(barcodeGen);
	  // The session hands back the barcode zipped, and it is unzipped so the raw bytes are
	  // uploaded.
	  return ZipHelper.unzip(zippedBarcode);
	}

	private byte[] getPdfDeclaPP(Locale locale, List forms, TmoSession tmoSession) {
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  try {

	    // These four keys are left out of the uploaded PDF. Because the list is modified in place,
	    // the caller's list loses them too.
	    if(forms.contains("Barcode#")){
				forms.remove("Barcode#");
			}

	    if(forms.contains("envoi#")){
				forms.remove("envoi#");
			}

	    if(forms.contains("Justificatifs#")){
				forms.remove("Justificatifs#");
			}

	    if(forms.contains("recapitulationImpots#")){
				forms.remove("recapitulationImpots#");
			}

	    // Any exception from filtering or printing becomes an ApplicationException, which stops
	    // uploadDeclaration before the service is contacted.
	    PrintUtil.printFormsInBackground(tmoSession, forms, null, locale, false, true, baos);
	  } catch (Exception e) {
	    throw new ApplicationException("could not create pdfs", e);
	  }

	  return baos.toByteArray();
	}

	private void saveFile(byte[] synthese, String lastname, String firstname, String codeDeclaration){
	  String strFilePath = getTeleversementDir().getAbsolutePath();
	  String strFileName = constructFileName(lastname, firstname, codeDeclaration);

		File pdfFile = new File( strFilePath + File.separator + strFileName );

	  try {

	    // The summary is written before it is shown, so a viewer failure still leaves the saved
	    // file behind while being reported as an ApplicationException.
	    FileOutputStream fos = new FileOutputStream( pdfFile );
	    fos.write( synthese );
	    fos.close();

  		showPdf( pdfFile );
	  } catch( FileNotFoundException e ) {
      throw new ApplicationException("could not save pdf", e);
    } catch( IOException e ) {
      throw new ApplicationException("could not save pdf", e);
    } catch (PdfViewerException e) {
      throw new ApplicationException("could not show pdf", e);
    }

  }

	private String constructFileName(String lastname, String firstname, String codeDeclaration){
	  // Example: lastname "O'Neil-Smith" loses the apostrophe and hyphen to become "ONeilSmith",
	  // then "ONei", and firstname "Jo" stays "Jo", giving "ONei-Jo_<yyyyMMdd-HHmmss>_<code>.pdf".
	  // Java's \W is ASCII-only by default, so accented letters are removed too.
	  String now = (new SimpleDateFormat ("yyyyMMdd'-'HHmmss")).format (new Date());

	  // at most the first 4 word characters of each name
	  String cleanLastname = lastname.replaceAll("[\\W]", "");
	  String cleanFirstname = firstname.replaceAll("[\\W]", "");

	  StringBuffer buf = new StringBuffer();
	  buf.append(cleanLastname.substring(0, Math.min(4, cleanLastname.length())));
	  buf.append("-");
	  buf.append(cleanFirstname.substring(0, Math.min(4, cleanFirstname.length())));
	  buf.append("_");
	  buf.append(now);
	  buf.append("_");
	  // getTeleversements reads the code back as the text after the last underscore, so the code
	  // must come last, just before ".pdf".
	  buf.append(codeDeclaration);
	  buf.append(".pdf");

	  return buf.toString();
	}

	private File getTeleversementDir() {
	  // Resolution order: a configured USB path wins over an absolute path, and with neither set
	  // the directory is the user's home plus the "user.televersement" name or the default.
	  if( televersementDir == null ) {
  		String televersementDirNameAbsolutePath = TaxmeConfig.getString("user.televersement.absolute.path");
  		String televersementDirNameUsbPath = TaxmeConfig.getString("user.televersement.usb.path");

  		File tmpTeleversementDir = null;
  		if( televersementDirNameAbsolutePath != null ) {
  			tmpTeleversementDir = new File( televersementDirNameAbsolutePath );
  		}

  		// Checked after the absolute path, so when both keys are set the USB path overrides it.
  		if( televersementDirNameUsbPath != null ) {
  			tmpTeleversementDir = new File( televersementDirNameUsbPath );
  		}

  		if( tmpTeleversementDir != null ) {
  			televersementDir = tmpTeleversementDir;

  		} else {
  			String televersementDirName = TaxmeConfig.getString("user.televersement", DEFAULT_TELEVERSEMENT_DIR);
  			televersementDir = new File( System.getProperty("user.home"), televersementDirName );
  		}

  		if( !televersementDir.exists() ) {
  			televersementDir.mkdirs();
  		}
	  }

		return televersementDir;
  }

  /**
   * Ouvre le fichier pdf passé en paramètre avec le lecteur pdf
   * @param file le fichier pdf à présenter
   */
	public static void showPdf( File file ) throws PdfViewerException {
		showPdf( file.getAbsolutePath() );
	}

	/**
	 * Lance le lecteur pdf (acrobat si configuré, sinon le programme associé) et passe le chemin absolu du fichier pdf à presenter
	 * @param absolutFilePath the absolute path of the file to present
	 * @throws PdfViewerException
	 */
	public static void showPdf( String absolutFilePath ) throws PdfViewerException {
		// When the flag is off, the OS file association via SWT is tried first. If that fails and
		// the configured Acrobat path exists, the flag is switched on and the method recurses
		// once, and the recursion ends because the flag is now true.
		if( TaxmeConfig.getBoolean("acroread.path.use") ) {
			String path = TaxmeConfig.getString("acroread.path");
			if ( !new File(path).exists() ) {
				throw new PdfViewerException("PDF Viewer not found");
			}
		    // Ok, Acrobat is present on the filesystem so we can try to launch
		    // the application
		    try {
		      Runtime.getRuntime().exec( new String[] { path, absolutFilePath } );
		    } catch( IOException ex ) {
		    	throw new PdfViewerException( "can't launch PDF Viewer", ex );
		    }
		}
		else if (!Program.launch(absolutFilePath)) {
			if ( !new File(TaxmeConfig.getString("acroread.path")).exists() ) {
				throw new PdfViewerException("can't launch PDF Viewer");
			}
			
			TaxmeConfig.setValue("acroread.path.use", "true");
			
			showPdf(absolutFilePath);
		}
	}

	/**
	 * Checked exception used only inside this class; saveFile turns it into an
	 * ApplicationException.
	 */
	private static class PdfViewerException extends Exception
	{
    private static final long serialVersionUID = 2283963821878049195L;

		public PdfViewerException(String message, Throwable cause) {
			super(message, cause);
		}

		public PdfViewerException(String message) {
			super(message);
		}
		
	}
	
	public List<TeleversementDTO> getTeleversements(ModelItemDTO codeDeclarationItem){

		List<TeleversementDTO> result = new ArrayList<TeleversementDTO>();
		String strFilePath = getTeleversementDir().getAbsolutePath();

		File televersementDir = new File(strFilePath);
		if(televersementDir.exists() && televersementDir.isDirectory()){
			// listFiles returns every entry, including subdirectories, and each name is matched
			// against the declaration code.
			File[] televersements = televersementDir.listFiles();

			String name;
			for(int i=0; i<televersements.length;i++){

				File televersement = televersements[i];
				name = televersement.getName();
				// Takes the text after the last underscore and drops the last four characters,
				// ".pdf". For example "Doe-Jo_<stamp>_12-34.pdf" yields "12-34", then "1234" once
				// hyphens are stripped.
				String fileCodeDecla = name.substring(name.lastIndexOf("_")+1, name.length()-4);
				fileCodeDecla = fileCodeDecla.replace("-", "");
				// The item value must be a String. Hyphens are stripped on both sides, so "12-34"
				// and "1234" match each other.
				String codeDecla = ((String)codeDeclarationItem.getValue()).replace("-", "");

				if(codeDecla.equals(fileCodeDecla)){


					TeleversementDTO dto = new TeleversementDTO();
					// The date comes from the file's last modification time, not from the
					// timestamp in its name.
					dto.setDate(new Date(televersement.lastModified()));
					dto.setNom(name);
					dto.setAbsolutPath(televersement.getAbsolutePath());

					result.add(dto);
				}
			}
		}

		return result;
	}

  public EnumCodeErreurTeleversement getResultCode()
  {
    return resultCode;
  }

  public void setResultCode( EnumCodeErreurTeleversement resultCode )
  {
    this.resultCode = resultCode;
  }

  public void run( IProgressMonitor arg0 ) throws InvocationTargetException, InterruptedException
  {
  }

}
