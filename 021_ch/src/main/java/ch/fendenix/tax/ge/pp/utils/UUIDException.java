package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception werden erzeugt mithilfe einer eindeutigen UUID die in der logdatei dokumentiert wird.
 */
public class UUIDException extends ImportException {

	private static final long serialVersionUID = 3258690987977879609L;
	
	private static final Logger LOG = LoggerFactory.getLogger(UUIDException.class);
	
	private Object[] args;
	
	public UUIDException() {
	}


	/**
	 * Konstruktor mit UUID als zusatzinformationen
	 * @param message Fehlermeldung
	 * @param extraInfo Zusatztext, der an den Logeintrag angehaengt wird
	 */
	public UUIDException(String message, String extraInfo) {
		super(message);
		// A fresh UUID is passed as the message argument and logged, so the message shown can be
		// matched to its log line.
		String uuid = UUID.randomUUID().toString();
		setArgs(uuid);
		// extraInfo goes to the log only and is not part of the exception message; a null
		// extraInfo is appended as "null".
		LOG.error(SharedUtils.translate(message, uuid) + extraInfo);
	}

	
	public UUIDException(String message) {
		super(message);
		String uuid = UUID.randomUUID().toString();
		setArgs(uuid);
		LOG.error(SharedUtils.translate(message, uuid));
	}

	
	private void setArgs(Object... args) {
		this.args = args;
	}
	
	@Nullable
	public Object[] getMessageArgs() {
		return this.args;
	}
	
}
