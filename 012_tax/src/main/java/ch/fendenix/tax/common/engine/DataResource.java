package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;

import java.util.Locale;
import java.util.Map;

/**
 * Deklariert die Schnittstelle für den Datenzugriff eines Feldobjekts und dessen Felder.
 * <br>
 * Es wird angenommen, dass die Daten in einem Key-Val Format organisiert sind;
 * der Zugang auf die Daten wird via das <code>get()</code> Paradigma beschrieben.
 */
public interface DataResource
{
	/**
	 * Liefert die Daten zu Key, Row und Col.
	 */
	Map get( String key, Object row, Object col );


	/**
	 * Liefert die lokalisierten Daten zu Key, Row und Col.
	 */
	Map getLocalized( String key, Object row, Object col );


	/**
	 * Liefert den Text zum Key in der Sprache der Locale (aus den Texten der Anwendung).
	 */
	default String translate( Locale locale, String key )
	{
		return LocalizationHelper.newInstance( locale ).translate( key );
	}
}
