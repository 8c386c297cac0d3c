/*
 * Describes one attachment entry of a TaxFile: its name, comment and size as read from the zip
 * entry, plus the TaxFile it belongs to. Only the comment can change, and setComment writes it
 * through the owning TaxFile before updating the local copy.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.IOException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TaxFileAttachment implements Comparable<TaxFileAttachment> {
    private final String fileName;
    private String comment;
    private final long size;	
    private final TaxFile taxFile;

    protected TaxFileAttachment(String fileName, String comment, long size, TaxFile taxFile) {
    	if(fileName == null) {
    		throw new NullPointerException("fileName may not be null");
    	}
    	if(taxFile == null) {
    		throw new NullPointerException("taxFile may not be null");
    	}
    	if (comment == null) {
    		comment = "";
    	}
    	this.comment = comment;
        this.fileName = fileName;
        this.size = size;
        this.taxFile = taxFile;
    }

    public String getComment() {
		return comment;
	}
	/**
	 * If the TaxFile rewrite throws, the cached comment stays unchanged. A null comment is kept as
	 * null here, whereas the constructor turns null into an empty string.
	 */
	public void setComment(String comment) throws IOException {
		taxFile.setComment(fileName, comment);
		this.comment = comment;
	}
    
	public String getFileName() {
		return fileName;
	}
	
	public long getSize() {
		return size;
	}

	@Override
	public int compareTo(TaxFileAttachment other) {
		// Ignores case, so the sorted attachment list puts a.pdf before B.txt, while plain
		// ordering would put B.txt first.
		return fileName.compareToIgnoreCase(other.fileName);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) { 
			return false;
		}
		if (obj == this) { 
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}

		TaxFileAttachment rhs = (TaxFileAttachment) obj;
		// Equality and the hash code both include the mutable comment, so both change after
		// setComment.
		return new EqualsBuilder()
			.append(this.fileName, rhs.fileName)
			.append(this.comment, rhs.comment)
			.append(this.size, rhs.size)
			.append(this.taxFile, rhs.taxFile)
			.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
			.append(this.fileName)
			.append(this.comment)
			.append(this.size)
			.append(this.taxFile)
			.toHashCode();
	}
}
