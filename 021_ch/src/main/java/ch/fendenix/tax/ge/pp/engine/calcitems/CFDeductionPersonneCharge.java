/*
 * Calc items for the deduction covering other dependent persons. Each nested class is a stateless
 * CalcItem: it takes a Map from the stack through StackUtil.get, turns it into a
 * DeducPersChargeDTO with DeductionPersonneAChargeUtils and pushes one value back. The items share
 * no state and each rebuilds its own DTO, so any of them can run alone as long as that map is the
 * value the engine leaves for it. Most items push a DTO getter result unchanged. The two barcode
 * items shorten the scale name to one letter, and the numeric IFD item hands the conversion to
 * DeductionPersChargeUtils.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.logic.DeductionPersonneAChargeUtils;
import ch.fendenix.tax.ge.pp.transfer.utils.DeductionPersChargeUtils;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Contains the calc items for "forfaits pour une autre personne à charge"
 * 
 *
 */
public class CFDeductionPersonneCharge {
	
	// #################################################################
	// #################### "Chargé ICC" ###############################
	// #################################################################
	public static class DetermineChargeICC implements CalcItem {
		
		/**
		 * Pushes the ICC charge value exactly as the DTO returns it; no conversion or default is
		 * applied here.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			// The DTO is built anew on every evaluation, and every item in this class opens with
			// this same map-to-DTO step, so a change to the map layout affects all of them.
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getChargeICC());
		}
	}
	
	// #################################################################
	// #################### "Chargé IFD" ###############################
	// #################################################################
	public static class DetermineChargeIFD implements CalcItem {
		
		/**
		 * Same flow as the ICC item but pushes the IFD charge value, so the two items can be
		 * evaluated independently from the same map.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getChargeIFD());
		}
	}
	
	// #################################################################
	// #################### "Barème ICC" ###############################
	// #################################################################
	public static class DetermineBaremeICC implements CalcItem {
		
		/**
		 * Pushes the full ICC scale name; the barcode item below maps this same text to a single
		 * letter.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getBaremeICC());
		}
	}
	
	// #################################################################
	// #################### "Barème ICC" for barcode ###################
	// #################################################################
	public static class DetermineBaremeICCBarcode implements CalcItem {
		
		/**
		 * Encodes the ICC scale as one letter for the barcode, using exact, case-sensitive
		 * comparisons of the full text.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			String bareme = deductionDTO.getBaremeICC();
			// An empty scale name pushes nothing, so the stack ends one value shorter than in the
			// other branches, and anything reading the result must allow for that case.
			if (!bareme.isEmpty()) {
				if (bareme.equals("Splitting")) {
					stack.push("S");
				} else if (bareme.equals("Splitting partiel")) {
					// "Splitting partiel" is not caught by the "Splitting" test above, because
					// equals compares the whole string.
					stack.push("P");
				} else {
					// Any other non-empty name falls through to C, for example a lower-case
					// "splitting".
					stack.push("C");
				}
			}
		}
	}
	
	// #################################################################
	// #################### "Barème IFD" ###############################
	// #################################################################
	public static class DetermineBaremeIFD implements CalcItem {
		
		/**
		 * Pushes the IFD scale name unchanged; the two IFD encodings below start from this same
		 * text.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getBaremeIFD());
		}
	}
	
	// #################################################################
	// #################### "Barème IFD" for barcode ###################
	// #################################################################
	public static class DetermineBaremeIFDBarcode implements CalcItem {
		
		/**
		 * Encodes the IFD scale for the barcode: only the exact text "Marié" gives M, and every
		 * other non-empty name gives C.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			String bareme = deductionDTO.getBaremeIFD();
			// As in the ICC barcode item, an empty name leaves no pushed value on the stack.
			if (!bareme.isEmpty()) {
				if (bareme.equals("Marié")) {
					stack.push("M");
				} else {
					stack.push("C");
				}
			}
		}
	}
	
	// #################################################################
	// #################### "Barème IFD" as number #####################
	// #################################################################
	public static class DetermineBaremeIFDAsNbr implements CalcItem {
		
		/**
		 * Turns the IFD scale name into a number through
		 * DeductionPersChargeUtils.computeBaremeIFDAsNumber and pushes that number; this item does
		 * no mapping of its own.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(DeductionPersChargeUtils.computeBaremeIFDAsNumber(deductionDTO.getBaremeIFD()));
		}
	}
	
	// #################################################################
	// #################### "Nbr Déduction entière" ####################
	// #################################################################
	public static class DetermineNbrDeductionEntiere implements CalcItem {
		
		/**
		 * Pushes the count of full deductions held in the DTO.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getNombreDeductionEntiere());
		}
	}
	
	// #################################################################
	// #################### "Nbr Déduction demi" #######################
	// #################################################################
	public static class DetermineNbrDemiDeduction implements CalcItem {
		
		/**
		 * Pushes the count of half deductions held in the DTO, the counterpart of the full count
		 * above.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getNombreDemiDeduction());
		}
	}
	
	// #################################################################
	// #################### [6125] "Déduction" for ICC #################
	// #################################################################
	public static class DetermineDed6125CFICC implements CalcItem {
		
		/**
		 * Pushes the ICC deduction for box 6125 as already computed into the DTO; this item does
		 * no arithmetic.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getDed6125CFICC());
		}
	}
	
	// #################################################################
	// #################### [5215] "Plafond part de prime d'assurance en vertu du chiffre
	// 5215" ##############
	// #################################################################
	public static class DeterminePlafondPrimeAssurance5215ICC implements CalcItem {
		
		/**
		 * Pushes the ICC ceiling tied to box 5215, read from the DTO's life-insurance ceiling
		 * field for ICC.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getDedPlafondAssuranceVie5215ICC());
		}
	}
	
	// #################################################################
	// #################### [5150] "Déduction sociale sur fortune" #####
	// #################################################################
	public static class DetermineDeducSocialeFortune5150ICC implements CalcItem {
		
		/**
		 * Pushes the ICC social wealth deduction for box 5150 straight from the DTO.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getDedSocialeFortune5150ICC());
		}
	}
	
	// #################################################################
	// #################### [6120] "Déduction" for IFD #################
	// #################################################################
	public static class DetermineDeduction6120IFD implements CalcItem {
		
		/**
		 * Pushes the IFD deduction for box 6120 from the DTO; it is the IFD counterpart of the
		 * 6125 item.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getDed6120IFD());
		}
	}
	
	// #################################################################
	// #################### [5200] "Plafond part de prime d'assurance en vertu du chiffre
	// 5200" ##############
	// #################################################################
	public static class DeterminePlafondPrimeAssurance5200IFD implements CalcItem {
		
		/**
		 * Pushes the IFD ceiling tied to box 5200, read from the DTO's life-insurance ceiling
		 * field for IFD.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getDedPlafondAssuranceVie5200IFD());
		}
	}
	
	// #################################################################
	// #################### "Réduction pour barème parental" IFD #######
	// #################################################################
	public static class DetermineReducPourBaremeParentalIFD implements CalcItem {
		
		/**
		 * Pushes the IFD reduction for the parental scale exactly as the DTO holds it; like every
		 * item here, it depends only on the map on the stack.
		 */
		@Override
		public void evaluate(LogicModelItem.ProtectedMap dataModel, @NotNull FastStack stack, @NotNull String dataModelKey) {
			DeducPersChargeDTO deductionDTO = DeductionPersonneAChargeUtils.createDeducPersChargeDTOFromMap(StackUtil.get(stack, Map.class, null));
			stack.push(deductionDTO.getReducPourBaremeParental());
		}
	}
}
