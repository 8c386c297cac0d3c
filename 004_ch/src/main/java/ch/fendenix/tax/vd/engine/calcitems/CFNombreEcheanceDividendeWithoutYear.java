/*
 * Compares day and month only and pushes the variation as a Double when the due date is strictly
 * later, otherwise 0L. Both popped dates are first moved into the year read from
 * Stammdaten.Declaration.PeriodeTaxation in the data model. Non-Date inputs count as absent and
 * give 0L, as does a missing variation.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculer le nombre d'obligations en fonction des dates d'echeance des dividendes
 */
public class CFNombreEcheanceDividendeWithoutYear implements CalcItem {

	private static final Logger LOG = LoggerFactory.getLogger(CFNombreEcheanceDividendeWithoutYear.class);

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {
		Object periodeTaxation1 = stack.pop();
		Object echeanceDividende1 = stack.pop();
		Object laVariation1 = stack.pop();

		// Both the data model entry and its value are dereferenced without a check, so they must
		// exist before this item runs.
		String anneePeriodeTaxation =
				datamodel.get("Stammdaten.Declaration.PeriodeTaxation").getValue().toString();
		Date periodeTaxation = null;
		Date echeanceDividende = null;
		double laVariation = 0.00;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		if (periodeTaxation1 instanceof Date) {
			periodeTaxation = (Date) periodeTaxation1;
			// Pour ne prendre que yyyyMMdd, pour enlever les heures, minutes, secondes
			String str = anneePeriodeTaxation + formatter.format(periodeTaxation).substring(4, 8);
			try {
				periodeTaxation = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}
		if (echeanceDividende1 instanceof Date) {
			echeanceDividende = (Date) echeanceDividende1;
			// The due date gets the same year, so dates from different years compare only by their
			// position within the year.
			String str = anneePeriodeTaxation + formatter.format(echeanceDividende).substring(4, 8);
			try {
				echeanceDividende = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}

		if (laVariation1 instanceof Number) {
			laVariation = ((Number) laVariation1).doubleValue();
		}

		if (periodeTaxation != null && echeanceDividende != null && echeanceDividende.after(periodeTaxation)) {
			stack.push(laVariation);
		} else {
			stack.push(0L);
		}

	}
}
