/*
 * Serializable, immutable wrapper for one int mode compared against the MODE_ constants; the
 * constructor accepts any int without checking.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import java.io.Serializable;

public class TmoSessionModeDTO implements Serializable {
	
	private static final long serialVersionUID = 8246211154496244414L;
	
	public static final int MODE_EDIT     = 0;
	public static final int MODE_CREATE   = 1;
	public static final int MODE_READONLY = 2;
	
	public TmoSessionModeDTO(int mode) {
		this.mode = mode;
	}
	
	private final int mode;
	
	public int getMode() {
		return mode;
	}
}
