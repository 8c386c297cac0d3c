/*
 * Looks up message text by key through Messages.getString.
 */
package ch.fendenix.tax.ge.pp.utils.messages;

import ch.fendenix.tax.common.presentation.cd.Messages;

public class GeMessagesCd extends GeMessages
{
	public String getMessage(String key)
	{
		return Messages.getString(key);
	}
}
