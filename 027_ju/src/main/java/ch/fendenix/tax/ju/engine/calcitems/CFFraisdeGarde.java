/*
 * Picks childcare-cost caps and ratios for the ICC and IFD taxes and applies them in later steps.
 * evaluate pops six household values and pushes the chosen combination as a map keyed maxICC,
 * maxIFD, ratioICC and ratioIFD. GetFraisDeGardeMax and the FraisAdmis items pop that map and
 * rebuild it through load, so those four keys are the contract between the steps.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFFraisdeGarde implements CalcItem
{
	private static final BigDecimal FRAIS_DE_GARDE_ICC_MAX = BigDecimal.valueOf(10500);

	private static final BigDecimal FRAIS_DE_GARDE_ICC_PARTIEL = BigDecimal.valueOf(5250);

	private static final BigDecimal FRAIS_DE_GARDE_IFD_MAX = BigDecimal.valueOf(25500);

	private static final BigDecimal FRAIS_DE_GARDE_IFD_PARTIEL = BigDecimal.valueOf(12750);

	/**
	 * Used only for alternating custody without alimony received: ICC then counts half of the
	 * amount, while IFD keeps ratio 1.
	 */
	private static final BigDecimal HALF_RATIO = new BigDecimal("0.5", new MathContext(10, RoundingMode.HALF_DOWN));

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		// Popped in this order, so the caller pushes gardeAlternee first and pensionAlimVersee
		// last, on top.
		long pensionAlimVersee = StackUtil.getLong(stack);
		long pensionAlimRecue = StackUtil.getLong(stack);
		long menageAutreParent = StackUtil.getLong(stack);
		long autoriteParentale = StackUtil.getLong(stack);
		boolean menageEnfant = StackUtil.getBoolean(stack);
		boolean gardeAlternee = StackUtil.getBoolean(stack);

		// push the dtos as maps
		stack.push(computeFraisDeGarde(
			pensionAlimVersee,
			pensionAlimRecue,
			menageAutreParent,
			autoriteParentale,
			menageEnfant,
			gardeAlternee
		).dump());
	}

	private FraisDeGardeDTO computeFraisDeGarde(
		long pensionAlimVersee,
		long pensionAlimRecue,
		long menageAutreParent,
		long autoriteParentale,
		boolean menageEnfant,
		boolean gardeAlternee)
	{
		// Checked first: paid alimony with household code 2 gives no ICC cap and the partial IFD
		// cap, whatever was received. Paid alimony with any other code falls through to the rules
		// below.
		if (pensionAlimVersee > 0L && menageAutreParent == 2L) {
			return new FraisDeGardeDTO(BigDecimal.ZERO, FRAIS_DE_GARDE_IFD_PARTIEL);
		}
		// With alimony received, code 2 gives the full ICC cap and the partial IFD cap. Code 3
		// with menageEnfant gives the same under alternating custody and the standard caps
		// otherwise; anything else gives zero caps.
		if (pensionAlimRecue > 0L) {
			if (menageAutreParent == 2L) {
				return new FraisDeGardeDTO(FRAIS_DE_GARDE_ICC_MAX, FRAIS_DE_GARDE_IFD_PARTIEL);
			}
			if (menageAutreParent == 3L
				&& menageEnfant) {
				if (gardeAlternee) {
					return new FraisDeGardeDTO(FRAIS_DE_GARDE_ICC_MAX, FRAIS_DE_GARDE_IFD_PARTIEL);
				}
				return FRAIS_STANDARD;
			}
			return AUCUN_FRAIS;
		} else {
			assert pensionAlimRecue <= 0L;
			if (menageAutreParent == 1L) {
				return FRAIS_STANDARD;
			}
			if (menageAutreParent == 2L) {
				if (autoriteParentale == 1L) {
					return FRAIS_STANDARD;
				}
				if (autoriteParentale == 2L) {
					return AUCUN_FRAIS;
				}
				// autoriteParentale 3 gives both partial caps (5250 and 12750) at ratio 1; codes
				// other than 1, 2 and 3 give zero caps.
				if (autoriteParentale == 3L) {
					return new FraisDeGardeDTO(FRAIS_DE_GARDE_ICC_PARTIEL, FRAIS_DE_GARDE_IFD_PARTIEL);
				}
				return AUCUN_FRAIS;
			}
			if (menageAutreParent == 3L
				&& menageEnfant) {
				if (gardeAlternee) {
					// A declared 8000 is admitted for ICC as 8000 × 0.5 = 4000, under the 5250
					// cap. GetFraisDeGardeMax reports 5250 / 0.5 = 10500 for ICC, so the IFD 12750
					// is the larger cap.
					return new FraisDeGardeDTO(
						FRAIS_DE_GARDE_ICC_PARTIEL,
						FRAIS_DE_GARDE_IFD_PARTIEL,
						HALF_RATIO,
						BigDecimal.ONE);
				}
				return FRAIS_STANDARD;
			}
			return AUCUN_FRAIS;
		}
	}

	/**
	 * With zero ratios, effectiveMaximum returns zero and computeFraisAdmis admits 0.
	 */
	private static final FraisDeGardeDTO AUCUN_FRAIS = new FraisDeGardeDTO(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
	/**
	 * Must stay below the cap constants: static fields initialize in textual order and these
	 * BigDecimals are not compile-time constants, so a shared instance declared above them would
	 * get null caps.
	 */
	private static final FraisDeGardeDTO FRAIS_STANDARD = new FraisDeGardeDTO(FRAIS_DE_GARDE_ICC_MAX, FRAIS_DE_GARDE_IFD_MAX);

	public static class FraisDeGardeDTO implements Serializable
	{
		private static final long serialVersionUID = 1L;

		static final String MAX_ICC = "maxICC";
		static final String MAX_IFD = "maxIFD";
		static final String RATIO_ICC = "ratioICC";
		static final String RATIO_IFD = "ratioIFD";

		final BigDecimal maxICC;
		final BigDecimal maxIFD;
		final BigDecimal ratioICC;
		final BigDecimal ratioIFD;

		FraisDeGardeDTO()
		{
			this(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
		}

		FraisDeGardeDTO(BigDecimal maxICC, BigDecimal maxIFD)
		{
			this(maxICC, maxIFD, BigDecimal.ONE, BigDecimal.ONE);
		}

		FraisDeGardeDTO(BigDecimal maxICC, BigDecimal maxIFD, BigDecimal ratioICC, BigDecimal ratioIFD)
		{
			assert (maxICC != null && maxIFD != null && ratioICC != null && ratioIFD != null);
			this.maxICC = maxICC;
			this.maxIFD = maxIFD;
			this.ratioICC = ratioICC;
			this.ratioIFD = ratioIFD;
		}

		Map<String, Object> dump()
		{
			Map<String, Object> dto = new HashMap<>(3);
			dto.put(MAX_ICC, maxICC);
			dto.put(MAX_IFD, maxIFD);
			dto.put(RATIO_ICC, ratioICC);
			dto.put(RATIO_IFD, ratioIFD);
			return dto;
		}

		/**
		 * A null map or a missing key yields zero, which later steps treat as no allowance; a
		 * value that is not a BigDecimal throws ClassCastException.
		 */
		static FraisDeGardeDTO load(Map<?, ?> data)
		{
			if (data == null) {
				return new FraisDeGardeDTO();
			}

			Object maxICC = data.get(MAX_ICC);
			Object maxIFD = data.get(MAX_IFD);
			Object ratioICC = data.get(RATIO_ICC);
			Object ratioIFD = data.get(RATIO_IFD);
			return new FraisDeGardeDTO(
				maxICC != null ? (BigDecimal) maxICC : BigDecimal.ZERO,
				maxIFD != null ? (BigDecimal) maxIFD : BigDecimal.ZERO,
				ratioICC != null ? (BigDecimal) ratioICC : BigDecimal.ZERO,
				ratioIFD != null ? (BigDecimal) ratioIFD : BigDecimal.ZERO
			);
		}
	}

	public static class GetFraisDeGardeMax implements CalcItem
	{

		@Override
		public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey)
		{
			FraisDeGardeDTO fraisDeGardeDTO = FraisDeGardeDTO.load(StackUtil.get(stack, Map.class, null));
			BigDecimal maxICC = effectiveMaximum(fraisDeGardeDTO.maxICC, fraisDeGardeDTO.ratioICC);
			BigDecimal maxIFD = effectiveMaximum(fraisDeGardeDTO.maxIFD, fraisDeGardeDTO.ratioIFD);
			// For FRAIS_STANDARD this pushes 25500, the larger of 10500 and 25500.
			stack.push(maxICC.max(maxIFD).longValue());
		}

		private static BigDecimal effectiveMaximum(BigDecimal max, BigDecimal ratio)
		{
			// A zero ratio, as in AUCUN_FRAIS or a map without ratios, returns zero instead of
			// dividing by zero.
			if (BigDecimal.ZERO.compareTo(ratio) == 0) {
				return BigDecimal.ZERO;
			}
			return max.divide(ratio);
		}
	}

	/**
	 * The map must be on top of the stack with the declared amount just below it; both are popped.
	 * A zero or negative amount admits 0.
	 */
	private static long computeFraisAdmis(FastStack stack, boolean icc)
	{
		FraisDeGardeDTO fraisDeGardeDTO = FraisDeGardeDTO.load(StackUtil.get(stack, Map.class, null));
		long frais = StackUtil.getLong(stack);
		if (frais <= 0L || fraisDeGardeDTO == null) {
			return 0L;
		}
		BigDecimal max;
		BigDecimal ratio;
		if (icc) {
			max = fraisDeGardeDTO.maxICC;
			ratio = fraisDeGardeDTO.ratioICC;
		} else {
			max = fraisDeGardeDTO.maxIFD;
			ratio = fraisDeGardeDTO.ratioIFD;
		}
		// Example for the alternating-custody entry: ICC 12000 × 0.5 = 6000, clamped to 5250; IFD
		// 12000 × 1 stays under 12750. longValue drops any fraction.
		return BigDecimal.valueOf(frais).multiply(ratio).min(max).longValue();
	}

	public static class FraisAdmisICC implements CalcItem
	{

		@Override
		public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey)
		{
			stack.push(computeFraisAdmis(stack, true));
		}
	}

	public static class FraisAdmisIFD implements CalcItem
	{

		@Override
		public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey)
		{
			stack.push(computeFraisAdmis(stack, false));
		}
	}
}
