/*
 * Computes the interest income on a bond holding and pushes it as a double. Eight values are
 * popped in turn: tax period, interest due date, bond due date, rate, currency code, interest
 * rate, number of bonds and emission date. Income is counted only when both due dates are present,
 * the bond due date is on or after the interest due date, and the emission year is before the tax
 * period. The currency option list supplies a divisor in its short text. Whenever a condition
 * fails, 0.0 is pushed.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculer le rendement des obligations en fonction des dates d'échéance des interets.
 * Récupère le code correspondant au calcitem
 */
public class CFObligationRendementInteret implements CalcItem {

	private static final Logger LOG = LoggerFactory.getLogger(CFObligationRendementInteret.class);

	private final DataResource dataResource;

	public CFObligationRendementInteret(DataResource dataResource) {
		this.dataResource = dataResource;
	}


	@Override
	public void evaluate(final LogicModelItem.ProtectedMap datamodel, final FastStack stack, final String datamodelKey) {
		Object periodeTaxation1 = stack.pop();
		Object echeanceInteret1 = stack.pop();
		Object echeanceObligation1 = stack.pop();
		Object cours1 = stack.pop();
		Object monnaie1 = stack.pop();
		Object tauxInteret1 = stack.pop();
		Object nombreObligations1 = stack.pop();
		Object dateEmission1 = stack.pop();

		long periodeTaxation = 0;
		Date echeanceObligation = null;
		Date echeanceInteret = null;
		// The rate defaults to 1.0 when it is absent. A rate that is not a Double, such as a Long,
		// is also ignored and stays at 1.0.
		double cours = 1.00;
		long monnaie = 0;
		double tauxInteret = 0;
		long nombreObligations = 0;
		Date dateEmission = null;
		long anneeEmission = 0;


		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		// The tax period is a Long here and is compared against the emission year below.
		if (periodeTaxation1 instanceof Long) {
			periodeTaxation = (Long) periodeTaxation1;

		}
		if (echeanceObligation1 instanceof Date) {
			echeanceObligation = (Date) echeanceObligation1;
			// Pour ne prendre que yyyyMMdd, pour enlever les heures, minutes, secondes
			String str = formatter.format(echeanceObligation);
			try {
				echeanceObligation = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}
		if (echeanceInteret1 instanceof Date) {
			echeanceInteret = (Date) echeanceInteret1;
			String str = formatter.format(echeanceInteret);
			try {
				echeanceInteret = formatter.parse(str);

			} catch (ParseException e) {
				LOG.error("Could not parse string " + str, e);
			}
		}

		if (cours1 instanceof Double) {
			cours = (Double) cours1;
		}
		// Currency, interest rate and tax period accept only Long or Double exactly, while the
		// number of bonds accepts any Number.
		if (monnaie1 instanceof Long) {
			monnaie = (Long) monnaie1;
		}
		if (tauxInteret1 instanceof Double) {
			tauxInteret = (Double) tauxInteret1;
		}
		if (nombreObligations1 instanceof Number) {
			nombreObligations = ((Number) nombreObligations1).longValue();
		}
		if (dateEmission1 instanceof Date) {
			dateEmission = (Date) dateEmission1;
		}
		// With no emission date, the year stays 0, which passes the year test for any positive tax
		// period.
		if (dateEmission != null) {
			// emission year
			Calendar calEmission = Calendar.getInstance();
			calEmission.setTime(dateEmission);
			anneeEmission = calEmission.get(Calendar.YEAR);
		}

		long result = 0;
		// The || is grouped inside its own parentheses, so the test means both dates present, bond
		// due on or after interest due, and emission year before the period. A tax period left at
		// 0 fails for any emission year.
		if ((echeanceObligation != null && (echeanceInteret != null) && (echeanceObligation.after(echeanceInteret)
				|| echeanceObligation.equals(echeanceInteret))
				&& anneeEmission < periodeTaxation)) {
			// Récuperer le code correspondant
			Map<?, ?> optionMap = this.dataResource.get(ResourceEnum.MONNAIE.getCode(), null, null);
			OptionItemDTO optionItemDTO = (OptionItemDTO) optionMap.get(String.valueOf(monnaie));
			if (optionItemDTO != null) {
				long divisor = Long.parseLong((String) optionItemDTO.getShortText());
				// Arrondissage des centimes
				result = (Math.round(nombreObligations * tauxInteret * cours)) / divisor;
			}

		}
		// Dividing by 100.00 turns the long into a double, so 2500 is pushed as 25.0 and no income
		// is pushed as 0.0.
		stack.push(result / 100.00);

	}

}
