package ch.fendenix.tax.common.presentation.cd.util;

import java.util.Map;

/**
 * Diese Schnittstelle definiert Parameter, welche sich evt. für Varianten unterscheiden.
 */
public interface ITaxFileConfig
{
	/**
	 * Liefert den Dateinamen des aktiven Dossiers ohne Extension unter Verwendung der Steuerdaten sowie der Config-Einträge 
	 */
	public String getFileName(Map dataModel);

	/**
	 * Liefer die Extension, welche fuer Steuerdaten verwendet wird. (i.Allg '.tax')
	 */
	public String getFileNameExtension();

	/**
	 * Eine Gelegenheit, den Steuerdaten-Versions-Eintrag befuellen zu koennen.
	 * 
	 * @return true wenn Ok; false wenn das Laden der Daten abgebrochen werden soll.
	 */
	public boolean checkVersion(Map dataModel);

	/**
	 * Liefert den Prefix fuer Autosave-Dateinamen.
	 */
	public String getAutosavePrefix(Map dataModel);

	/**
	 * Liefert den Suffix fuer die Autosave-Dateiextension.
	 */
	public String getAutosaveSuffix();
}
