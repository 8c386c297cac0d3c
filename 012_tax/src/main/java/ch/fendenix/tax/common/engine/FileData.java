package ch.fendenix.tax.common.engine;

import java.io.Serializable;

/**
 * A file kept as value in the data model (e.g. an imported tax statement), stored with the
 * declaration.
 */
public class FileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String fileName;
	/**
	 * Stored as given, without being checked against fileData.length.
	 */
	private final int size;
	private final String mimeType;
	private final byte[] fileData;

	public FileData(String name, String fileName, int size, String mimeType, byte[] fileData) {
		this.name = name;
		this.fileName = fileName;
		this.size = size;
		this.mimeType = mimeType;
		// The array is kept and returned as the same instance, without a copy.
		this.fileData = fileData;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSize() {
		return size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public byte[] getFileData() {
		return fileData;
	}
}
