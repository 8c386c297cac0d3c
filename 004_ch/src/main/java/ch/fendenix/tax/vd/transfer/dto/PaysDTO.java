/*
 * Serializable holder for one record of four values (a Long codeOFS, a description, and the string
 * codes codeXYZ and codeXY). The constructor sets all four, and each can be replaced later through
 * its setter. No value is checked, so any of them may be null.
 */
package ch.fendenix.tax.vd.transfer.dto;

import java.io.Serializable;

public class PaysDTO implements Serializable {

	/**
	 * Fixed serialization version; Java serialization rejects a stream whose stored version
	 * differs from this value.
	 */
	private static final long serialVersionUID = 1L;

	private Long codeOFS;
	private String description;
	private String codeXYZ;
	private String codeXY;

	public PaysDTO(final Long codeOFS, final String description, final String codeXYZ, final String codeXY) {
		super();
		this.codeOFS = codeOFS;
		this.description = description;
		this.codeXYZ = codeXYZ;
		this.codeXY = codeXY;
	}

	public Long getCodeOFS() {
		return codeOFS;
	}

	public void setCodeOFS(final Long codeOFS) {
		this.codeOFS = codeOFS;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getCodeXYZ() {
		return codeXYZ;
	}

	public void setCodeXYZ(final String codeXYZ) {
		this.codeXYZ = codeXYZ;
	}

	public String getCodeXY() {
		return codeXY;
	}

	public void setCodeXY(final String codeXY) {
		this.codeXY = codeXY;
	}

}
