/*
 * Computes the admitted travel, meal and board costs for training away from home and pushes them
 * as an immutable FraisInstructionDTO. CFSumFraisInstruction consumes every DTO on the stack, adds
 * them, and applies the caps again to the totals. GetFraisDeplacement, GetFraisRepas and
 * GetFraisPension each pop a DTO and push one of its amounts. AUCUN_FRAIS_ADMIS is the shared
 * all-zero result, also passed to StackUtil.get with the DTO class.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.io.Serializable;

public final class CFFraisAdmisInstructionAuDehors implements CalcItem {

	private static final int FRAIS_DEPLACEMENT_MAX = 2700;
	private static final int FRAIS_REPAS_MAX = 3000;
	private static final int BOURSE_UPPER_RANGE_LIMIT = 11000;
	private static final int BOURSE_LOWER_RANGE_LIMIT = 8000;
	private static final int DEDUCTION_MAX = 10500;
	/**
	 * 5250, the board ceiling when the bursary exceeds BOURSE_LOWER_RANGE_LIMIT.
	 */
	private static final int DEDUCTION_SMALL = DEDUCTION_MAX / 2;
	private static final FraisInstructionDTO AUCUN_FRAIS_ADMIS = new FraisInstructionDTO(0, 0, 0);

	public static final class FraisInstructionDTO implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Private, yet read directly by the sibling nested classes of the enclosing class.
		 */
		private final long fraisDeplacement;

		private final long fraisRepas;

		private final long fraisPension;


		private FraisInstructionDTO(long fraisDeplacement, long fraisRepas, long fraisPension) {
			this.fraisDeplacement = fraisDeplacement;
			this.fraisRepas = fraisRepas;
			this.fraisPension = fraisPension;
		}
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pop order fixes the push order: fraisPension first, the flag last.
		boolean admetDeduction = StackUtil.getBoolean(stack);
		long bourse = StackUtil.getLong(stack);
		long fraisDeplacement = StackUtil.getLong(stack);
		long fraisRepas = StackUtil.getLong(stack);
		long fraisPension = StackUtil.getLong(stack);

		stack.push(montantAdmis(admetDeduction, bourse, fraisDeplacement, fraisRepas, fraisPension));
	}


	private FraisInstructionDTO montantAdmis(boolean admetDeduction, long bourse, long fraisDeplacement, long fraisRepas, long fraisPension) {
		if (!admetDeduction) {
			return AUCUN_FRAIS_ADMIS;
		}
		// Nothing is admitted for a bursary above 11000, or for any bursary without board costs.
		if ((bourse > BOURSE_UPPER_RANGE_LIMIT) || ((bourse > 0) && (fraisPension <= 0))) {
			return AUCUN_FRAIS_ADMIS;
		}
		long fraisDeplacementAdmis = Math.min(fraisDeplacement, FRAIS_DEPLACEMENT_MAX);
		final long fraisPensionAdmis;
		final long fraisRepasAdmis;
		if (fraisPension > 0) {
			// Meals are folded into board. Example: bursary 9000, travel 3000 capped at 2700,
			// board 4000 plus meals 1000 gives min(5000, 5250 - 2700) = 2550.
			long max = bourse > BOURSE_LOWER_RANGE_LIMIT ? DEDUCTION_SMALL : DEDUCTION_MAX;
			fraisPensionAdmis = Math.min(fraisPension + fraisRepas, max - fraisDeplacementAdmis);
			fraisRepasAdmis = 0;
		} else {
			fraisPensionAdmis = 0;
			// Without board, meals alone are capped, e.g. 3500 becomes 3000.
			fraisRepasAdmis = Math.min(fraisRepas, FRAIS_REPAS_MAX);
		}
		return new FraisInstructionDTO(fraisDeplacementAdmis, fraisRepasAdmis, fraisPensionAdmis);
	}

	/**
	 * Für multiple Kinder
	 */
	public static class CFSumFraisInstruction implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
			long sumFraisRepas = 0;
			long sumFraisPension = 0;
			long sumFraisDeplacement = 0;

			// Consumes the whole stack, so it must hold only the per-child DTOs.
			while (!stack.isEmpty()) {
				FraisInstructionDTO fraisInstructionDTO = StackUtil.get(stack, FraisInstructionDTO.class, AUCUN_FRAIS_ADMIS);
				sumFraisDeplacement += fraisInstructionDTO.fraisDeplacement;
				sumFraisRepas += fraisInstructionDTO.fraisRepas;
				sumFraisPension += fraisInstructionDTO.fraisPension;
			}
			sumFraisDeplacement = Math.min(sumFraisDeplacement, FRAIS_DEPLACEMENT_MAX);
			sumFraisRepas = Math.min(sumFraisRepas, FRAIS_REPAS_MAX);
			// With both caps in place, at least 10500 - 3000 - 2700 = 4800 remains for board, so
			// the limit never goes negative.
			sumFraisPension = Math.min(sumFraisPension, DEDUCTION_MAX - sumFraisRepas - sumFraisDeplacement);
			stack.push(new FraisInstructionDTO(sumFraisDeplacement, sumFraisRepas, sumFraisPension));
		}
	}

	public static class GetFraisDeplacement implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
			// Pops the DTO and pushes its travel amount as a long.
			stack.push(StackUtil.get(stack, FraisInstructionDTO.class, AUCUN_FRAIS_ADMIS).fraisDeplacement);
		}
	}

	public static class GetFraisRepas implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
			// Pops the DTO and pushes its meal amount.
			stack.push(StackUtil.get(stack, FraisInstructionDTO.class, AUCUN_FRAIS_ADMIS).fraisRepas);
		}
	}

	public static class GetFraisPension implements CalcItem {

		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
			// Pops the DTO and pushes its board amount.
			stack.push(StackUtil.get(stack, FraisInstructionDTO.class, AUCUN_FRAIS_ADMIS).fraisPension);
		}
	}
}
