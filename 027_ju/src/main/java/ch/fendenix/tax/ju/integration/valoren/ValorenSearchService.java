package ch.fendenix.tax.ju.integration.valoren;

import ch.fendenix.tax.common.ejb.facade.TooManyResultsException;

import java.io.Serializable;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Lookup of valors by number or by name for one tax year.
 */
public
interface ValorenSearchService {

	enum ValorType implements Serializable {
		AKTIE,
		OBLIGATION,
		DERIVAT,
		FOND,
		QUALIFIZIERTE_BETEILIGUNG
	}

	/**
	 * Caps the number of hits in a result.
	 */
	long DEFAULT_MAX_RESULT_SIZE = 100L;

	/**
	 * Wildcard character for the search text.
	 */
	String WILDCARD = "*";

	/**
	 * Return the valor based on Valor Number if found.
	 *
	 * @param jahr - Steuerjahr
	 * @param type - gewünschte Wertpapiere
	 * @param valornummer - Valorennummern
	 */
	@NonNull
	List<Valor> readValoren(
		int jahr,
		@Nullable ValorType type,
		@Nullable long... valornummer
	);

	/**
	 * Generic search method for searching valors. The searchString will be matched against both the
	 * shortname and the description of the Valor.
	 *
	 * @param jahrNS - Steuerjahr
	 * @param type - gewünschte Wertpapiere
	 * @param searchString - search string
	 * @return a list of found Valors or empty list
	 */
	@NonNull
	List<Valor> findValorenByName(
		int jahrNS,
		@Nullable ValorType type,
		@NonNull String searchString
	) throws TooManyResultsException;
}
