package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Control;

/**
 * Diese Klasse speichert die Zuordnung zwischen den Statuses (MessageItemDTO) und deren zugeordneten Controls (swt).
 *
 */
public class MessageControlMapper
{
	/**
	 * Single shared instance; the map is not synchronized, so use from the UI thread only.
	 */
	private static final MessageControlMapper instance = new MessageControlMapper();

	/**
	 * Keys are MessageItemDTOs, so their equals and hashCode decide which statuses count as the
	 * same.
	 */
	private Map messages = new HashMap();

	private MessageControlMapper()
	{
	}

	public static MessageControlMapper getInstance()
	{
		return instance;
	}

	/**
	 * Setzt die Zuordnungen zurueck.
	 */
	public void reset()
	{
		messages.clear();
	}
	/**
	 * Nimmt die Zuordnung Status -> SWT-Control in den Zuordnungspool auf
	 * @param msg Statusdaten
	 * @param ctrl zugeordnetes SWT-Control
	 */
	public void put(MessageItemDTO msg, Control ctrl) {
		if (!messages.containsKey(msg)) // sicherstellen, dass derselbe Status bloss einmal zugeordnet wird
		{
			// The first control registered for a status wins; later ones are ignored until
			// reset().
			messages.put(msg, ctrl);
		}
	}
	/**
	 * Liefert das SWT-control fuer ein vorliegendes Status (MessageItemDTO)   
	 */
	public Control get(MessageItemDTO msg)
	{
		if (msg == null) {
			// Null also when no control is registered for the status.
			return null;
		}
		return (Control) messages.get(msg);
	}
}
