package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tax file is a zip holding the encrypted model entry and any attachments; files that are not
 * zips are read as the older format of a bare encrypted model.
 */
public class TaxFile {
	private static final Logger LOG = LoggerFactory.getLogger(ch.fendenix.tax.common.presentation.common.util.TaxFile.class);
	
	/**
	 * One cipher per instance; reads lock on it because a Cipher is stateful.
	 */
	private final Cipher cipher = TaxFileUtil.createCipher();
	private AlgorithmParameterSpec paramSpec;
	private SecretKey secretKey;

	private File file;
	private String password;

	public TaxFile(File file, String password) {
		this.setFile(file);
		this.setPassword(password);
	}

	public File getFile() {
		return file;
	}
	private void setFile(File file) {
		if (file == null) {
			throw new IllegalArgumentException("File must not be null");
		}
		this.file = file;
	}

	/**
	 * A null password is treated as empty. Key and parameters are derived again only when the
	 * password changes.
	 */
	public void setPassword(String pw) {
		if (pw == null) {
			pw = "";
		}

		if (pw.equals(this.password)) {
			return;
		}

		this.secretKey = TaxFileUtil.createSecretKey(pw);
		this.paramSpec = TaxFileUtil.createAlgorithmParamSpec(pw);

		this.password = pw;
	}

	public Map<String, ModelItemDTO> readModel()
		throws InvalidAuthenticationException, IOException 
	{
		ZipFile zf = null;
		InputStream is = null;
		try {
			try {
				zf = new ZipFile(this.file);
				// A zip without the model entry fails with ApplicationException, not the
				// old-format fallback, since that is not an IOException.
				ZipEntry ze = zf.getEntry("dvb-tax-model-12345678909876543210");
				if (ze==null) {
					throw new ApplicationException("TaxFile contains no model");
				}
				is = new BufferedInputStream(zf.getInputStream(ze));
			}
			catch(IOException ioe) {
				// this means it must be the "old" format
				LOG.info("can't open as zip file. trying to open as an old tax file");
				LOG.debug("Exception", ioe);
	
				is = new BufferedInputStream(new FileInputStream(this.file));
			}
	
			// the cipher instance is shared between calls
			synchronized(this.cipher) {
				return TaxFileUtil.read(is, cipher, paramSpec, secretKey);
			}

		}
		finally {
			IOUtils.closeQuietly(is);
			CloseUtils.closeQuietly(zf);
		}
	}

	public void saveModel(Map<String, ModelItemDTO> dataModel) throws IOException {
		if(dataModel == null) {
			throw new IllegalArgumentException("can't save. dataModel must not be null");
		}
		save(null, null, null, dataModel, null);
	}

	/**
	 * returns a list of the attachments which are attached to the TaxFile.
	 */
	public List<TaxFileAttachment> getAttachments() throws IOException {
		// A missing or empty file counts as having no attachments, so a fresh file can be saved
		// without error.
		if(!file.exists() || file.length() == 0) {
			return Collections.emptyList();
		}

		List<TaxFileAttachment> toReturn = new ArrayList<>();
		
		ZipFile zf = null;
		try {
			try {
				zf = new ZipFile(this.file);
			}
			catch(ZipException ze) {
				// an old tax file (pre zip) holds no attachments
				return Collections.emptyList();
			}
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while(entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				if("dvb-tax-model-12345678909876543210".equals(ze.getName())) {
					// this is the model, not an attachment
					continue;
				}

				TaxFileAttachment att = new TaxFileAttachment(ze.getName(), ze.getComment(), ze.getSize(), this);
				toReturn.add(att);
			}
			
			Collections.sort(toReturn);

		}
		finally {
			CloseUtils.closeQuietly(zf);
		}

		return toReturn;
	}

	/**
	 * Erzeugt eine temporäre Datei mit dem Inhalt des Attachments im TaxFile und liefert diese zurück.
	 * Die Datei wird beim Beenden der JVM gelöscht.
	 */
	public File getAttachmentFile(TaxFileAttachment attachment) throws IOException {
		if (attachment == null) {
			throw new NullPointerException("attachment may not be null");
		}
		return getAttachmentFile(attachment.getFileName());
	}

	/**
	 * Erzeugt eine temporäre Datei mit dem Inhalt des Attachments im TaxFile und liefert diese zurück.
	 * Die Datei wird beim Beenden der JVM gelöscht. Liefert null, wenn es kein solches Attachment gibt.
	 */
	public File getAttachmentFile(String fileName) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("fileName may not be null");
		}

		InputStream is = null;
		ZipFile zf = null;
		File tmp = null;
		try {
			zf = new ZipFile(this.file);
			ZipEntry ze = zf.getEntry(fileName);
			if (ze==null) {
				return null;
			}
	
			String name = ze.getName();
			// Keeps the extension as the temp file suffix; pos greater than 0 excludes names such
			// as ".hidden" whose only dot leads.
			int pos = name.lastIndexOf('.');
			
			if (pos>0) {
				// createTempFile needs a prefix of at least three characters, so very short names
				// are padded.
				tmp = File.createTempFile(tempPrefix(name.substring(0, pos)), name.substring(pos));
			}
			else {
				tmp = File.createTempFile(tempPrefix(name), null);				
			}
			tmp.deleteOnExit();
	
			is = new BufferedInputStream(zf.getInputStream(ze));
	
			FileUtils.copyInputStreamToFile(is, tmp);
			
			return tmp;
			
		}
		finally {
			IOUtils.closeQuietly(is);
			CloseUtils.closeQuietly(zf);
		}
	}

	private static String tempPrefix(String prefix) {
		return prefix.length() < 3 ? (prefix + "___").substring(0, 3) : prefix;
	}

	public void putAttachmentFile(File file, String comment) throws IOException {
		if (file == null) {
			throw new NullPointerException("file may not be null");
		}
		// The model entry name is reserved; an attachment with that name would shadow or replace
		// the model.
		if("dvb-tax-model-12345678909876543210".equals(file.getName())) {
			throw new IllegalArgumentException("invalid file name:" + file.getName());
		}
		save(null, file, comment, null, null);
	}

	/**
	 * Entfernt ein Attachment aus dem TaxFile.
	 */
	public void removeAttachment(TaxFileAttachment attachment) throws IOException {
		if (attachment == null) {
			throw new NullPointerException("attachment may not be null");
		}
		removeAttachment(attachment.getFileName());
	}

	public void removeAttachment(String fileName) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("fileName may not be null");
		}
		save(fileName, null, null, null, null);
	}

	public void setComment(String fileName, String comment) throws IOException {
		if (fileName == null) {
			throw new NullPointerException("fileName may not be null");
		}
		save(null, null, comment, null, fileName);
	}

	/**
	 * Rewrites the whole zip. Exactly one kind of change is given per call: a null newModel keeps
	 * the existing model entry, and a null toAdd keeps the existing attachments.
	 */
	private void save(String toRemove, File toAdd, String comment, Map<String, ModelItemDTO> newModel,
			String fileForCommentUpdate) throws IOException {
		ZipOutputStream os = null;
		ZipFile zf = null;
		File tmp = null;
		try {
			// With attachments present or an attachment change, output goes to a temp file first,
			// because the current file must still be read while copying.
			if(getAttachments().size() > 0 || toAdd != null || toRemove != null) {
				tmp = File.createTempFile(file.getName(), ".tmp");
			}
	
			// Without a temp file the target is truncated directly; this only happens when there
			// are no attachments to preserve.
			os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp==null?file:tmp)));
			if(newModel != null) {
				ZipEntry ze = new ZipEntry("dvb-tax-model-12345678909876543210");
				os.putNextEntry(ze);
				TaxFileUtil.write(os, newModel, cipher, paramSpec, secretKey);
				os.closeEntry();
			}

			if(toAdd != null) {
				ZipEntry ze = new ZipEntry(toAdd.getName());
				ze.setSize(toAdd.length());
				if(comment != null) {
					ze.setComment(comment);
				}
				os.putNextEntry(ze);
				FileUtils.copyFile(toAdd, os);
				os.closeEntry();
			}
	
			// we need to copy all other attachments to the new tax file
			if(tmp != null && file.exists() && file.length() > 0) {
				try {
					zf = new ZipFile(this.file);
				}
				catch(ZipException ze) {
					// if we can't open the current file as a zip file it probably is an old tax file (pre zip). Thus
					// it would be the best to simply override it
					LOG.info("can't open the current tax file as a zip file. probably an old tax file.");
					LOG.debug("exception", ze);
				}
			}
			
			if (zf != null) {
				Enumeration<? extends ZipEntry> entries = zf.entries();
				while(entries.hasMoreElements()) {
					ZipEntry ze = entries.nextElement();
	
					// if we should add/replace a file we must not copy things which are replaced by the new file 
					String toAddName = toAdd==null?null:toAdd.getName();
					if(ze.getName().equals(toRemove) ||
							ze.getName().equals(toAddName) ||
							(ze.getName().equals("dvb-tax-model-12345678909876543210") && newModel != null)) {
						continue;
					}

					if(ze.getName().equals(fileForCommentUpdate)) {
						ze.setComment(comment);
					}

					os.putNextEntry(ze);
					
					InputStream is = zf.getInputStream(ze);
					try {
						IOUtils.copy(is, os);
					}
					finally {
						is.close();
					}
					
					os.closeEntry();
				}
			}
			// Closed before copying over the file, so the source zip is not held open while it is
			// overwritten.
			CloseUtils.closeQuietly(zf);
			os.close();
			
			if (tmp != null) {
	        	// Copy from the temp file to the actual file.
				FileUtils.copyFile(tmp, file);
			}
        }
		finally {
			IOUtils.closeQuietly(os);
			CloseUtils.closeQuietly(zf);
			// The temp file is always removed, even after a failed copy.
			FileUtils.deleteQuietly(tmp);
		}

        
	}

}
