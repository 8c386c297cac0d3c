/*
 * Base item that stores format arguments and turns a message key into a description through
 * LocalizationHelper. Subclasses must override getKey.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.transfer.failure.OverridingNeededException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZuordnungsItemDTO {

	private static final Logger LOG = LoggerFactory.getLogger(ZuordnungsItemDTO.class);

	private Object[] args;

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		// A shallow copy, so replacing elements in the caller's array later has no effect here; a
		// null array throws NullPointerException.
		this.args = args.clone();
	}

	public String getKey() {
		throw new OverridingNeededException("getKey() must be defined in subclass");
	}

	public String getDescription(String msgKey, LocalizationHelper locHelper) {
		try {
			return locHelper.translate(msgKey, getArgs());
		} catch (LocalizationHelper.LocalizationHelperException e) {
			LOG.warn("could not read description", e);
			return "";
		}
	}

}
