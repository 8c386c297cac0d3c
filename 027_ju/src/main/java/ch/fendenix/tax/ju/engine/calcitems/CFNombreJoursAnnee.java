/*
 * Takes no stack input. It builds the first day of the configured year and pushes that year's
 * length as an int: 366 in a leap year, otherwise 365.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.time.LocalDate;
import java.time.Year;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Diese CalcItem liefert als Resultat die Anzahl Tage des in der ApplicationConfig definierten Projektjahres
 */
public class CFNombreJoursAnnee implements CalcItem
{
	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		int yearInt = ApplicationConfig.getInstance().getJahr();
		Year year = Year.of(yearInt);
		LocalDate date = year.atDay(1);
		// Any day of the year gives the same length; the first day is simply a valid date to ask.
		int yearLength = date.lengthOfYear();

		stack.push(yearLength);
	}
}
