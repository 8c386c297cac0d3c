package ch.fendenix.tax.common.engine;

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
	Map<? extends Object, ? extends Object> get( String key, Object row, Object col );


	/**
	 * Liefert die lokalisierten Daten zu Key, Row und Col.
	 */
	Map<? extends Object, ? extends Object> getLocalized( String key, Object row, Object col );
}
