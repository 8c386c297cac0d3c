/*
 * Immutable, serializable holder for an integer session state code, with named constants 0 to 7
 * and a toString that shows both the number and its name.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * State of the Session
 */
public class SessionStateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int STATE_NOT_AUTHENTICATED = 0;
	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_NOT_UPTODATE = 2;
	public static final int STATE_INITIALIZED = 3;
	public static final int STATE_RELEASED = 4;
	public static final int STATE_DELETED = 5;
	public static final int STATE_LOCKED = 6;
	public static final int STATE_UPLOADED = 7;

	/**
	 * Any int is accepted, because the constructor makes no range check.
	 */
	private final int state;

	public SessionStateDTO(int state) {
		super();
		this.state = state;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {

		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("state", state + "(" + decodeState(state) + ')')
		.build();
	}

	/**
	 * Maps a code to its label for toString, e.g. 3 gives "INITIALIZED", printed as
	 * SessionStateDTO[state=3(INITIALIZED)]. Codes outside 0 to 7 give "UNKNOWN".
	 */
	private static String decodeState(int state) {
		switch (state) {
		case STATE_NOT_AUTHENTICATED:
			return "NOT_AUTHENTICATED";
		case STATE_DOWNLOADED:
			return "DOWNLOADED";
		case STATE_NOT_UPTODATE:
			return "NOT_UPTODATE";
		case STATE_INITIALIZED:
			return "INITIALIZED";
		case STATE_RELEASED:
			return "RELEASED";
		case STATE_DELETED:
			return "DELETED";
		case STATE_LOCKED:
			return "LOCKED";
		case STATE_UPLOADED:
			return "UPLOADED";
		default:
			return "UNKNOWN";
		}
	}

}
