/*
 * The constructor reads the company name and taxpayer number from the session's data model, takes
 * the current time and derives the output file from them. run then creates that file and builds
 * the zip in a memory buffer through addEntries. It hands the finished bytes to
 * GeCryptFileFormatV1, which writes the encrypted file. Progress is reported in 30 units, 10 each
 * for preparation, the declaration and the barcode. Any failure deletes the output file before the
 * exception is rethrown.
 */
package ch.fendenix.tax.ge.pm.envoi;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.engine.expertdisplay.GeBarcodeGenerator;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeEnvoiElectroniquePrintJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task to generate the archive.
 * The task collects some data from the session and generates a zip file containing the declaration and the XML
 * barcode, which is then written encrypted to the output file.
 */
public class ArchiveGenerationTask implements IRunnableWithProgress {

  /** Logger instance. */
  private static final Logger LOG = LoggerFactory.getLogger(ArchiveGenerationTask.class);
  private final DvbTaxCdSession sessionImpl;
  private final File outputFile;

  /**
   * Computed once in the constructor, so the output file name and both archived entry names are
   * built from identical values.
   */
  private final String namePart;
  private final Date datePart;
  private final String noContribuablePart;

  /**
   * Helper method to find out the partName for the archive. Tries the first
   * two alternatives.
   *
   * @return
   */
  private String getPartName() {

    // The "_af" key is tried first; the plain key is used when that item is missing or has a null
    // value.
    ModelItemDTO nameItem = sessionImpl.getDataModel().get("Declaration_af.Form1_af.RaisonSociale");
    if (nameItem == null || nameItem.getValue() == null) {
      nameItem = sessionImpl.getDataModel().get("Declaration.Form1.RaisonSociale");
    }
    if (nameItem == null) {
      LOG.warn("Developer Error: RaisonSociale not found");
    }
    // If the fallback item exists but its value is null, the result is the string "null".
    return String.valueOf(nameItem.getValue());
  }

  /**
   * Helper method to find out the partNoContribuable for the archive. Tries the first
   * two alternatives.
   *
   * @return
   */
  private String getPartNoContribuable() {
    ModelItemDTO noContribuableItem = sessionImpl.getDataModel().get(
        "Declaration_af.Form1_af.NumeroContribuable");
    if (noContribuableItem == null || noContribuableItem.getValue() == null) {
      noContribuableItem = sessionImpl.getDataModel().get("Declaration.Form1.NumeroContribuable");
    }
    if (noContribuableItem == null) {
      LOG.warn("Developer Error: NumeroContribuable not found");
    }

    // As in getPartName, a null value becomes the string "null".
    return String.valueOf(noContribuableItem.getValue());
  }

  /**
   * Gets the output file.
   *
   * @return the outputFile
   */
  public File getOutputFile() {
    return outputFile;
  }

  /**
   * Constructor.
   *
   * @param aSession
   */
  public ArchiveGenerationTask(DvbTaxCdSession aSession) {
    // Must be assigned first, because getPartName and getPartNoContribuable read the data model
    // through it.
    this.sessionImpl = aSession;
    this.namePart = getPartName();
    // One timestamp is shared by the output file name and the names of the entries inside the zip.
    this.datePart = new Date();
    this.noContribuablePart = getPartNoContribuable();
    this.outputFile = new File(GeEnvoiConfiguration.getExportDir(), GeEnvoiConfiguration
        .getArchiveFilename(namePart, datePart, noContribuablePart));
  }

  /**
   * Check cancel.
   *
   * @param progressMonitor the progress monitor
   * @throws InterruptedException the interrupted exception
   */
  private static void checkCancel(IProgressMonitor progressMonitor) throws InterruptedException {
    // A null monitor is accepted and never cancels.
    if ((progressMonitor != null) && progressMonitor.isCanceled()) {
      // The InterruptedException propagates through addEntries to run, which deletes the output
      // file.
      throw new InterruptedException("Task aborted: " + progressMonitor.toString());
    }
  }

  private static final int WORK_PREPARE = 10;
  private static final int WORK_DECLARATION = 10;
  private static final int WORK_BARCODE = 10;

  /**
   * Every write goes through cos, so each byte lands in the zip entry opened last and also updates
   * the CRC. The zip is only complete once cos is closed in the finally block, which closes
   * zipStream and writes the zip's central directory into out. run relies on that, because it
   * reads out only after this method returns.
   */
  private void addEntries(OutputStream out, String namePart, Date datePart, String noContribuablePart, final SubMonitor progressMonitor) throws InterruptedException, IOException, InvocationTargetException {
    LOG.trace("ArchiveGenerationTask.run(IProgressMonitor) start");

    CheckedOutputStream cos = null;
    try {
      ZipOutputStream zipStream = new ZipOutputStream(out);
      final Checksum checksum = new CRC32();
      // Wrap the zip stream to compute a CRC32 per entry
      cos = new CheckedOutputStream(zipStream, checksum);
      final OutputStream os = cos;
      assert os != null;

      // Receives one CRC32 value per entry, in entry order.
      final List<Long> checksums = new ArrayList<Long>(3);

      // ---------------------- step 1: write the declaration

      checkCancel(progressMonitor);
      // The same timestamp goes to the print job and to the barcode generator, so both artefacts
      // carry one creation time.
      long declarationJobCreationTimestamp = System.currentTimeMillis();

      // The entry must be opened before the print job writes, or its bytes would not belong to any
      // entry.
      processZipEntry(progressMonitor, "label.dialog.envoi.task.generationarchive.declaration", zipStream,
          GeEnvoiConfiguration.getArchivedDeclarationFilename(namePart, datePart, noContribuablePart));

      // The close shield stops the print job from closing cos, and with it the zip stream, when it
      // closes its output.
      final IRunnableWithProgress runnable = new GeEnvoiElectroniquePrintJob(declarationJobCreationTimestamp,
          new CloseShieldOutputStream(cos));
      runnable.run(progressMonitor.newChild(ArchiveGenerationTask.WORK_DECLARATION));

      // Stores the declaration's CRC and resets the checksum so the barcode entry starts from
      // zero.
      processCheckedEntry(cos, checksums);

      // ----------------------- step 2: write the XML barcode
      checkCancel(progressMonitor);

      // putNextEntry also closes the declaration entry that is still open.
      processZipEntry(progressMonitor, "label.dialog.envoi.task.generationarchive.barcode", zipStream,
          GeEnvoiConfiguration.getArchivedXmlBarcodeFilename(namePart, datePart, noContribuablePart));

      GeBarcodeGenerator barcodeGen = new GeBarcodeGenerator(false, declarationJobCreationTimestamp, ReleaseMode.PRINT, false);
      byte[] xmlBarcode = sessionImpl.generateBarcode(barcodeGen).getData();
      cos.write(xmlBarcode);

      // The barcode step has no child monitor, so its 10 units are reported directly.
      progressMonitor.worked(ArchiveGenerationTask.WORK_BARCODE);
      processCheckedEntry(cos, checksums);

      // ----------------------- step 3: flush the data

      checkCancel(progressMonitor);

      os.flush();

      checkCancel(progressMonitor);
    } finally {
      // Closing cos finishes the zip even on failure; closeQuietly suppresses any error from that
      // close.
      IOUtils.closeQuietly(cos);
      LOG.trace("ArchiveGenerationTask.run(IProgressMonitor) end");
    }
  }

  /**
   * Run this task.
   */
  @Override
  public void run(final IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
    // The total is 0 here; beginTask below sets the real total of 30.
    final SubMonitor progressMonitor = SubMonitor.convert(monitor, 0);

    if ((null == this.outputFile) || (null == this.sessionImpl)) {
      throw new NullPointerException("Illegal null parameter: " + this.outputFile + "/" + this.sessionImpl);
    }

    try {
      // createNewFile returns false without an error when the file already exists, so an existing
      // file is reused and then checked for write access.
      this.outputFile.createNewFile();
    } catch (IOException e) {
      throw new InvocationTargetException(e);
    }
    if (!this.outputFile.canWrite()) {
      throw new InvocationTargetException(new IOException(Messages.translate("error.upload.cannotwritefile")));
    }

    final int MONITOR_TOTAL = WORK_PREPARE + WORK_DECLARATION + WORK_BARCODE;
    progressMonitor.beginTask(
        Messages.translate("label.dialog.envoi.task.generationarchive",
            this.outputFile.getName()),
        MONITOR_TOTAL);
    ByteArrayOutputStream out = null;

    try {
      progressMonitor.worked(WORK_PREPARE);
      // The initial capacity is 1 MiB; the buffer grows if the archive is larger.
      out = new ByteArrayOutputStream(1024 * 1024);
      addEntries(out, namePart, datePart, noContribuablePart, progressMonitor);
      out.flush();
      // The context clones the byte array, so out can be closed right afterwards.
      GeCryptFileFormatV1.GeCryptFileContext ctx = new GeCryptFileFormatV1.GeCryptFileContext(this.outputFile, out.toByteArray());
      GeCryptFileFormatV1.getInstance().writeFile(ctx);

    } catch (Exception e) {
      // best-effort cleanup of the partially written file
      if (this.outputFile.exists()) {
        this.outputFile.delete();
      }
      // InvocationTargetException and InterruptedException are rethrown as they are; every other
      // exception is wrapped in an InvocationTargetException.
      if (e instanceof InvocationTargetException) {
        throw (InvocationTargetException) e;
      } else if (e instanceof InterruptedException) {
        throw (InterruptedException) e;
      } else {
        throw new InvocationTargetException(e);
      }
    } finally {
      IOUtils.closeQuietly(out);
      monitor.done();
    }
  }

  /**
   * Method processCheckedEntry.
   *
   * @param checkedClientCrcStream
   *          CheckedOutputStream to access the crc values
   * @param entries
   *          List to add the crcs to
   * @throws IOException
   */
  private void processCheckedEntry(final CheckedOutputStream checkedClientCrcStream,
      final List<? super Long> entries) throws IOException {
    // The flush pushes buffered bytes through before the checksum is read. Without the reset, each
    // stored CRC would also cover earlier entries.
    checkedClientCrcStream.flush();
    final Checksum cks = checkedClientCrcStream.getChecksum();
    entries.add(cks.getValue());
    cks.reset();
  }

  /**
   * Method processZipEntry.
   *
   * @param progressMonitor
   *          IProgressMonitor to track progress
   * @param messageKey
   *          String with the key used to display current tasknam
   * @param zipStream
   *          ZipOutputStream the entry should be added to
   * @param entryName
   *          String valid zip entry name
   * @throws IOException
   */
  private void processZipEntry(final IProgressMonitor progressMonitor, final String messageKey,
      final ZipOutputStream zipStream, final String entryName) throws IOException {
    // Shows the translated step label before the entry starts.
    progressMonitor.subTask(Messages.translate(messageKey));
    zipStream.putNextEntry(new ZipEntry(entryName));
  }

}
