/*
 * Pops nine values describing another dependent person and builds an AutrePersonneAChargeDTO from
 * them. DeductionAutrePersonneAChargeUtils computes the deduction, and
 * DeductionPersonneAChargeUtils turns it into a map. The whole map is pushed as a single stack
 * entry.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.AutrePersonneAChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.logic.DeductionAutrePersonneAChargeUtils;
import ch.fendenix.tax.ge.pp.transfer.logic.DeductionPersonneAChargeUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deduction pour une autre personne à charge
 */
public class CFDeductionAutrePersonne implements CalcItem {

	@Override
	public void evaluate(
		LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @Nullable String dataModelKey) {
		AutrePersonneAChargeDTO autrePersonneAChargeDTO = createAutrePersonneAChargeFromStack(stack);
		DeducPersChargeDTO deducPersChargeDTO = DeductionAutrePersonneAChargeUtils
			.calculateDeductionForAutrePersACharge(autrePersonneAChargeDTO);
		stack.push(DeductionPersonneAChargeUtils.createMapFromDeduction(deducPersChargeDTO));
	}

	private AutrePersonneAChargeDTO createAutrePersonneAChargeFromStack(@NotNull FastStack stack) {
		// Values pop in reverse push order, so the formula must push age first and
		// prestationVersee last. Reordering the pushes or these lines silently puts values into
		// the wrong fields.
		long prestationVersee = StackUtil.getLong(stack);
		long revenu = StackUtil.getLong(stack);
		long fortune = StackUtil.getLong(stack);
		boolean visAvec = StackUtil.getBoolean(stack);
		long nbrAutrePersonnesEntretient = StackUtil.getLong(stack);
		boolean responsabilite = StackUtil.getBoolean(stack);
		int degreDeParente = StackUtil.getInteger(stack);
		int statut = StackUtil.getInteger(stack);
		long age = StackUtil.getLong(stack);

		// The constructor's argument order differs from the pop order, so the values are matched
		// by variable name, not by position.
		AutrePersonneAChargeDTO autrePersonneAChargeDTO = new AutrePersonneAChargeDTO(
			age,
			responsabilite,
			degreDeParente,
			statut,
			nbrAutrePersonnesEntretient,
			prestationVersee,
			visAvec,
			revenu,
			fortune);

		return autrePersonneAChargeDTO;
	}

}
