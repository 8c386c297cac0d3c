/*
 * Computes the capped third-pillar deduction. evaluate pops eight operands from the shared
 * FastStack and substitutes defaults for the optional ones. It then caps the claimed amount
 * depending on whether a second pillar exists and whether there is employment income, and pushes
 * the rounded result back. Operands come off in reverse push order, so the caller must push the
 * self-employment income first and the income percentage last.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Berechnet das höchstmögliche
 * AbzugDritteSaeule
 */
public class CFAbzugDritteSaeule implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// Only the count is checked. The first four operands are cast straight to Number, so a
		// null there throws; only the later optional values fall back to 0 or false.
		if (stack.size() < 8) {
			throw new IllegalArgumentException("CFAbzugDritteSaeule needs 8 elements on the stack.");
		}

		double prozentEink = ((Number) stack.pop()).doubleValue();
		Object oErwerbseinkommen = stack.pop();
		double maxZweiteSaeuleNein = ((Number) stack.pop()).doubleValue();
		double maxZweiteSaeuleJa = ((Number) stack.pop()).doubleValue();
		Object oSaeuleZweiJa = stack.pop();
		Object oSaeuleDrei = stack.pop();
		Object oEinkommenLandwirtschaft = stack.pop();
		Object oEinkommenSelbstaendig = stack.pop();

		// Check Arguments and provide default values
		double erwerbseinkommen = (oErwerbseinkommen instanceof Number)
				? ((Number) oErwerbseinkommen).doubleValue() : 0.0;
		boolean saeuleZweiJa = (oSaeuleZweiJa instanceof Boolean) ? ((Boolean) oSaeuleZweiJa).booleanValue() : false;
		double saeuleDrei = (oSaeuleDrei instanceof Number) ? ((Number) oSaeuleDrei).doubleValue() : 0.0;
		long einkommenSelbstaendig = (oEinkommenSelbstaendig instanceof Number)
				? ((Number) oEinkommenSelbstaendig).longValue() : 0L;
		long einkommenLandwirtschaft = (oEinkommenLandwirtschaft instanceof Number)
				? ((Number) oEinkommenLandwirtschaft).longValue() : 0L;

		if (erwerbseinkommen > 0.0) {
			if (saeuleZweiJa) {
				// mit zweiter Säule: begrenzt auf den festen Maximalbetrag
				if (saeuleDrei > maxZweiteSaeuleJa) {
					saeuleDrei = maxZweiteSaeuleJa;
				}
			} else {
				// ohne zweite Säule: begrenzt auf Prozentsatz des Erwerbseinkommens und Maximalbetrag
				if (saeuleDrei > 0.0) {
					// prozentEink is a whole percent. For example, income 80000 at 20 gives a cap
					// of 16000, so a claim of 20000 drops to 16000, and then to
					// maxZweiteSaeuleNein if that is lower.
					double maxProzentEink = erwerbseinkommen * (prozentEink) / 100;
					if (saeuleDrei > maxProzentEink) {
						saeuleDrei = maxProzentEink;
					}
				}
				if (saeuleDrei > maxZweiteSaeuleNein) {
					saeuleDrei = maxZweiteSaeuleNein;
				}
			}
		} else {
			// Without employment income, a deduction survives only with self-employment or farm
			// income and a second pillar, and then only up to the fixed cap.
			if (einkommenSelbstaendig == 0 && einkommenLandwirtschaft == 0) {
				//kein Einkommen
				saeuleDrei = 0.0;
			} else {
				// reine Selbstständige
				if (saeuleZweiJa) {
					if (saeuleDrei > maxZweiteSaeuleJa) {
						saeuleDrei = maxZweiteSaeuleJa;
					}
				} else {
					saeuleDrei = 0.0;
				}
			}
		}

		// Math.round returns a long, so the stack receives a whole-number Long; for example,
		// 6883.4 becomes 6883.
		stack.push(Math.round(saeuleDrei));
	}

}
