package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Calcul le taux imposable de la rente viagère selon l'âge
 *
 * !!!!Formuele: Wenn z.B. {TP - AE} < 45 Jahre, {Taux emprunte < 45;}, SONST Wenn z.B. {TP - AE} < 50 Jahre,
 * {Taux emprunte < 50;}, SONST Wenn z.B. {TP - AE} < 55 Jahre, {Taux emprunte < 55;}, SONST Wenn z.B. {TP - AE} < 60
 * Jahre, {Taux emprunte < 60;}, SONST Wenn z.B. {TP - AE} < 65 Jahre, {Taux emprunte < 65;}, SONST Wenn z.B. {TP - AE}
 * < 70 Jahre, {Taux emprunte < 70;}, SONST Wenn z.B. {TP - AE} < 75 Jahre, {Taux emprunte < 75;}, SONST Wenn z.B.
 * {TP - AE} < 80 Jahre, {Taux emprunte < 80;}, SONST Wenn z.B. {TP - AE} < 85 Jahre, {Taux emprunte < 85;}, SONST
 * Wenn z.B. {TP - AE} < 90 Jahre, {TE < 90;}, SONST {Taux emprunte > 90;}
 */
public class CFRenteViagereImposable implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Retrait de la pile (Attention: l'ordre de retrait est inversé):
		Object ageObj = stack.pop();

		Object tauxSup90Obj = stack.pop();
		Object tauxInf90Obj = stack.pop();
		Object tauxInf85Obj = stack.pop();
		Object tauxInf80Obj = stack.pop();
		Object tauxInf75Obj = stack.pop();
		Object tauxInf70Obj = stack.pop();
		Object tauxInf65Obj = stack.pop();
		Object tauxInf60Obj = stack.pop();
		Object tauxInf55Obj = stack.pop();
		Object tauxInf50Obj = stack.pop();
		Object tauxInf45Obj = stack.pop();

		Object age90Obj = stack.pop();
		Object age85Obj = stack.pop();
		Object age80Obj = stack.pop();
		Object age75Obj = stack.pop();
		Object age70Obj = stack.pop();
		Object age65Obj = stack.pop();
		Object age60Obj = stack.pop();
		Object age55Obj = stack.pop();
		Object age50Obj = stack.pop();
		Object age45Obj = stack.pop();

		// Any value that is not a Number counts as 0. A 0 threshold then matches no age of 0 or
		// more, so that bracket is skipped.
		long age = 0;
		long tauxSup90 = 0;
		long tauxInf90 = 0;
		long tauxInf85 = 0;
		long tauxInf80 = 0;
		long tauxInf75 = 0;
		long tauxInf70 = 0;
		long tauxInf65 = 0;
		long tauxInf60 = 0;
		long tauxInf55 = 0;
		long tauxInf50 = 0;
		long tauxInf45 = 0;

		long age90 = 0;
		long age85 = 0;
		long age80 = 0;
		long age75 = 0;
		long age70 = 0;
		long age65 = 0;
		long age60 = 0;
		long age55 = 0;
		long age50 = 0;
		long age45 = 0;

		if (ageObj instanceof Number) {
			age = ((Number) ageObj).longValue();
		}

		if (tauxSup90Obj instanceof Number) {
			tauxSup90 = ((Number) tauxSup90Obj).longValue();
		}

		if (tauxInf90Obj instanceof Number) {
			tauxInf90 = ((Number) tauxInf90Obj).longValue();
		}

		if (tauxInf85Obj instanceof Number) {
			tauxInf85 = ((Number) tauxInf85Obj).longValue();
		}

		if (tauxInf80Obj instanceof Number) {
			tauxInf80 = ((Number) tauxInf80Obj).longValue();
		}

		if (tauxInf75Obj instanceof Number) {
			tauxInf75 = ((Number) tauxInf75Obj).longValue();
		}

		if (tauxInf70Obj instanceof Number) {
			tauxInf70 = ((Number) tauxInf70Obj).longValue();
		}

		if (tauxInf65Obj instanceof Number) {
			tauxInf65 = ((Number) tauxInf65Obj).longValue();
		}

		if (tauxInf60Obj instanceof Number) {
			tauxInf60 = ((Number) tauxInf60Obj).longValue();
		}

		if (tauxInf55Obj instanceof Number) {
			tauxInf55 = ((Number) tauxInf55Obj).longValue();
		}

		if (tauxInf50Obj instanceof Number) {
			tauxInf50 = ((Number) tauxInf50Obj).longValue();
		}

		if (tauxInf45Obj instanceof Number) {
			tauxInf45 = ((Number) tauxInf45Obj).longValue();
		}

		if (age90Obj instanceof Number) {
			age90 = ((Number) age90Obj).longValue();
		}

		if (age85Obj instanceof Number) {
			age85 = ((Number) age85Obj).longValue();
		}

		if (age80Obj instanceof Number) {
			age80 = ((Number) age80Obj).longValue();
		}

		if (age75Obj instanceof Number) {
			age75 = ((Number) age75Obj).longValue();
		}

		if (age70Obj instanceof Number) {
			age70 = ((Number) age70Obj).longValue();
		}

		if (age65Obj instanceof Number) {
			age65 = ((Number) age65Obj).longValue();
		}

		if (age60Obj instanceof Number) {
			age60 = ((Number) age60Obj).longValue();
		}

		if (age55Obj instanceof Number) {
			age55 = ((Number) age55Obj).longValue();
		}

		if (age50Obj instanceof Number) {
			age50 = ((Number) age50Obj).longValue();
		}
		if (age45Obj instanceof Number) {
			age45 = ((Number) age45Obj).longValue();
		}

		// Application de la logique métier:
		long tauxToReturn;
		// Thresholds are exclusive upper bounds tested in ascending order, so they must increase
		// for every bracket to be reachable. Example: with thresholds 45, 50, 55 and so on, age 52
		// selects tauxInf55, and age 90 or more selects tauxSup90.
		if (age < age45) {
			tauxToReturn = tauxInf45;

		} else if (age < age50) {
			tauxToReturn = tauxInf50;

		} else if (age < age55) {
			tauxToReturn = tauxInf55;

		} else if (age < age60) {
			tauxToReturn = tauxInf60;

		} else if (age < age65) {
			tauxToReturn = tauxInf65;

		} else if (age < age70) {
			tauxToReturn = tauxInf70;

		} else if (age < age75) {
			tauxToReturn = tauxInf75;

		} else if (age < age80) {
			tauxToReturn = tauxInf80;

		} else if (age < age85) {
			tauxToReturn = tauxInf85;

		} else if (age < age90) {
			tauxToReturn = tauxInf90;

		} else {
			tauxToReturn = tauxSup90;
		}
		// The rate is truncated to a long, so fractional rates in the inputs are lost.
		stack.push(tauxToReturn);

	}

}
