/*
 * Progress-monitored task that writes the session's stored attachments as a ZIP into the caller's
 * output stream. run wraps the stream in a ZipOutputStream, checks for cancellation and delegates
 * to convertAttachmentsToStream. That method walks the attachment store's directory tree, adding
 * each file as a flat entry named by its cleaned file name, and then appends a generated
 * recapitulation XML entry. Progress is reported as a single 100-unit step, and IOExceptions are
 * wrapped in InvocationTargetException for the progress dialog that runs the task.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.attachment.AttachmentsDocumentStore;
import ch.fendenix.tax.vd.attachment.xml.XMLAttachmentManager;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentsToStreamTask implements IRunnableWithProgress {

    private static final Logger LOG = LoggerFactory.getLogger(AttachmentsToStreamTask.class);
    /**
     * Entry name of the generated recapitulation. A file with this name found in the store is
     * deleted and skipped, so the entry written at the end is the freshly generated one.
     */
    private static final String XML_RECAPITULATION_FILE = "pj.xml";

    private final OutputStream output;

    /**
     * Rejects null at construction, so the failure shows at the call site rather than later in the
     * background run.
     */
    public AttachmentsToStreamTask(OutputStream output) {
        if (output == null) {
            throw new NullPointerException("Illegal null parameter.");
        }
        this.output = output;
    }

    @SuppressWarnings("resource")
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Declared outside the try so the finally block can close it; closing a ZipOutputStream
        // also closes the caller's stream.
        ZipOutputStream zipStream = null;
        try {
            SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.translate("label.dialog.envoi.task.generationarchive", new Object[0]), 100);
            zipStream = new ZipOutputStream(output);

            // Work bookkeeping: 100 units in total, all spent by the conversion step, so
            // registerProgress brings this value to exactly 0.
            int workRemaining = 100;

            VdUtil.checkCancel(monitor);

            convertAttachmentsToStream(monitor, zipStream);
            
            subMonitor.worked(100);
            workRemaining = registerProgress(subMonitor, 100, workRemaining);
            assert workRemaining == 0 : "Mismatch between work amounts.";

            VdUtil.checkCancel(monitor);

        } catch (IOException e) {
            // Re-wrap for later handling
            throw new InvocationTargetException(e);
        } finally {
            IOUtils.closeQuietly(zipStream);
        }
        
    }

    private void convertAttachmentsToStream(final IProgressMonitor monitor, 
                                            final ZipOutputStream zipStream) throws IOException {
        TaxmeController ctrl = TaxmeController.getInstance();
        VdDvbTaxCdSession session = (VdDvbTaxCdSession) ctrl.getTmoCdSession();
        
        try (AttachmentsDocumentStore attachmentsStore = session.openDocumentStore()) {
            // When the container reports a total size of 0, no file or recapitulation entry is
            // written.
            if (attachmentsStore.getAttachmentsContainer().getTotalSize() > 0) {
                Files.walkFileTree(attachmentsStore.getRootPath(), new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path currentPath,
                                                     BasicFileAttributes attrs) throws IOException {
                        String fileName = currentPath.getFileName().toString();
                        // Spaces, tabs and line breaks become underscores, so "my scan.pdf" is
                        // stored as "my_scan.pdf". Only the bare file name is used, so entry names
                        // must come out unique across all folders, because ZipOutputStream throws
                        // on a duplicate entry name.
                        fileName = fileName.replaceAll(" ", "_").replaceAll("[\\t\\n\\r]", "_");
                        monitor.subTask("Processing: " + fileName);
                        LOG.info("Processing: " + fileName);
                        // Any name containing index.json is skipped and not archived.
                        if (fileName.contains("index.json")) {
                            return FileVisitResult.CONTINUE;
                        }
                        
                        if (fileName.equals(XML_RECAPITULATION_FILE)) {
                        	Files.delete(currentPath);
                        	return FileVisitResult.CONTINUE;
                        }
                        // Each file gets its own entry and is copied in 1 KB chunks until read
                        // returns -1 at end of file.
                        InputStream is = Files.newInputStream(currentPath);
                        zipStream.putNextEntry(new ZipEntry(fileName));
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            zipStream.write(buffer, 0, length);
                        }
                        zipStream.closeEntry();
                        is.close();
                        return FileVisitResult.CONTINUE;
                    }
                });
                
                // Built from the container's document list after the walk, so the recapitulation
                // is always the last entry in the archive.
                byte[] pjXmlDocument = XMLAttachmentManager
                		.generateRecapitulationFile(attachmentsStore.getAttachmentsContainer().getDocs());

				InputStream is = new ByteArrayInputStream(pjXmlDocument);
				zipStream.putNextEntry(new ZipEntry(XML_RECAPITULATION_FILE));
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					zipStream.write(buffer, 0, length);
				}
				zipStream.closeEntry();
				is.close();
				
                // Closing here finishes the ZIP and closes the caller's stream; the closeQuietly
                // in run then finds the stream already closed.
                zipStream.close();
            }
        }
    }

    /**
     * Subtracts the completed amount, clamps at zero (asserting when assertions are enabled),
     * tells the monitor what is left and then checks for cancellation. For example, 100 remaining
     * minus 100 done gives 0.
     */
    private int registerProgress(SubMonitor monitor, int workAmount, int workRemaining) throws InterruptedException {
        workRemaining -= workAmount;
        if (workRemaining < 0) {
            assert false : "Mismatch between work amounts.";
            workRemaining = 0;
        }
        monitor.setWorkRemaining(workRemaining);
        VdUtil.checkCancel(monitor);
        return workRemaining;
    }
}
