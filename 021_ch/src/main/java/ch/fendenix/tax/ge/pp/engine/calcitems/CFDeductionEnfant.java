/*
 * Pops eighteen attributes of a child and builds an EnfantDTO from them. The DTO's first two
 * arguments are empty strings rather than stack values. DeductionEnfantUtils computes the
 * deduction, and DeductionPersonneAChargeUtils turns it into a map that is pushed as one stack
 * entry.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.EnfantDTO;
import ch.fendenix.tax.ge.pp.transfer.logic.DeductionEnfantUtils;
import ch.fendenix.tax.ge.pp.transfer.logic.DeductionPersonneAChargeUtils;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Deduction pour un enfant
 */
public class CFDeductionEnfant implements CalcItem {

	@Override
	public void evaluate(
		LogicModelItem.@Nullable ProtectedMap dataModel, @NonNull FastStack stack, @Nullable String dataModelKey) {
		EnfantDTO enfantDTO = createEnfantFromStack(stack);
		DeducPersChargeDTO deductionDTO = DeductionEnfantUtils.calculateDeductionForEnfant(enfantDTO);
		Map<String, Object> mapOfDeduction = DeductionPersonneAChargeUtils.createMapFromDeduction(deductionDTO);

		stack.push(mapOfDeduction);
	}

	private EnfantDTO createEnfantFromStack(@NonNull FastStack stack) {
		// Values pop in reverse push order, so the formula must push fraisDeGarde first and
		// fortune last. Shifting any position misassigns every value after it.
		long fortune = StackUtil.getLong(stack);
		long revenu = StackUtil.getLong(stack);
		boolean revenuBrutInfAmountAutreParent = StackUtil.getBoolean(stack);
		boolean revenuBrutInfAmount = StackUtil.getBoolean(stack);
		boolean revenuNetSuppAutreParent = StackUtil.getBoolean(stack);
		boolean priseLegalCharge = StackUtil.getBoolean(stack);
		boolean envoiArgentEtranger = StackUtil.getBoolean(stack);
		long montantEtranger = StackUtil.getLong(stack);

		long montantPension18 = StackUtil.getLong(stack);
		long montantPension = StackUtil.getLong(stack);
		int pensionAlimentaireRecueVerse = StackUtil.getInteger(stack);
		// Read as a Boolean object through StackUtil.get with a null last argument, unlike the
		// primitive booleans from getBoolean. This lets it reach the DTO as null, which a
		// primitive boolean cannot.
		Boolean gardeAlternee = StackUtil.get(stack, Boolean.class, null);
		boolean visAvec = StackUtil.getBoolean(stack);
		long age = StackUtil.getLong(stack);
		int profession = StackUtil.getInteger(stack);
		int enfantDe = StackUtil.getInteger(stack);
		boolean parentViventEnsemble = StackUtil.getBoolean(stack);
		long fraisDeGarde = StackUtil.getLong(stack);

		// The constructor's argument order differs from the pop order, so each value is passed by
		// name.
		EnfantDTO enfantDTO = new EnfantDTO(
			"",
			"",
			gardeAlternee,
			visAvec,
			age,
			profession,
			enfantDe,
			pensionAlimentaireRecueVerse,
			montantPension,
			montantPension18,
			envoiArgentEtranger,
			montantEtranger,
			priseLegalCharge,
			revenuNetSuppAutreParent,
			revenuBrutInfAmount,
			revenuBrutInfAmountAutreParent,
			parentViventEnsemble,
			fraisDeGarde,
			revenu,
			fortune);

		return enfantDTO;
	}
}
