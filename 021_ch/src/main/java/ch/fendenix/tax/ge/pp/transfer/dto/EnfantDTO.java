/*
 * Immutable record for one dependent child that extends the shared dependent-person base. The
 * constructor first passes residence, age, income and wealth to the base class, which derives the
 * adult and minor flags. It then converts three integer codes to enum values through lookup
 * methods and stores the child-specific flags and amounts as given. Lombok generates the getters,
 * toString, and an equals/hashCode that also compares the base fields. The nullable shared-custody
 * flag is read through hand-written accessors that handle null differently.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeEnums;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * This is an enfant
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@Getter
public final class EnfantDTO extends PersonneAChargeDTO {

	private final String idCas;

	private final String etatCivil;

	private final Boolean gardeAlternee;

	private final PersonneAChargeEnums.Activite profession;

	private final PersonneAChargeEnums.EnfantDe enfantDe;

	private final PersonneAChargeEnums.PensionAlimentaire pensionAlimentaireRecueVerse;

	private final long montantPension;

	private final long montantPension18;

	private final boolean envoiArgentEtranger;

	private final long montantEtranger;

	private final boolean priseLegalCharge;

	private final boolean revenuNetSuppAutreParent;

	private final boolean revenuBrutInfAmount;

	private final boolean revenuBrutInfAmountAutreParent;

	private final boolean parentViventEnsemble;

	private final long fraisDeGarde;

	public EnfantDTO(
		String idCas,
		String etatCivil,
		Boolean gardeAlternee,
		Boolean visAvec,
		long age,
		int profession,
		int enfantDe,
		int pensionAlimentaireRecueVerse,
		long montantPension,
		long montantPension18,
		boolean envoiArgentEtranger,
		long montantEtranger,
		boolean priseLegalCharge,
		boolean revenuNetSuppAutreParent,
		boolean revenuBrutInfAmount,
		boolean revenuBrutInfAmountAutreParent,
		boolean parentViventEnsemble,
		long fraisDeGarde,
		long revenu,
		long fortune){
		// The super call must come first, so age is validated nowhere here and majeur/mineur are
		// fixed from it before any child field is set.
		super(visAvec, age, revenu, fortune);//Initiate Dad
		this.idCas = idCas;
		this.etatCivil = etatCivil;
		this.gardeAlternee = gardeAlternee;
		// Each integer code is mapped once at construction, so getters return enum values rather
		// than the raw ints received.
		this.profession = PersonneAChargeEnums.Activite.getActiviteFromInt(profession);
		this.enfantDe = PersonneAChargeEnums.EnfantDe.getEnfantDeFromInt(enfantDe);
		this.pensionAlimentaireRecueVerse = PersonneAChargeEnums.PensionAlimentaire.determinePensionAlimentaireFromInt(pensionAlimentaireRecueVerse);
		this.montantPension = montantPension;
		this.montantPension18 = montantPension18;
		this.envoiArgentEtranger = envoiArgentEtranger;
		this.montantEtranger = montantEtranger;
		this.priseLegalCharge = priseLegalCharge;
		this.revenuNetSuppAutreParent =revenuNetSuppAutreParent;
		this.revenuBrutInfAmount = revenuBrutInfAmount;
		this.revenuBrutInfAmountAutreParent = revenuBrutInfAmountAutreParent;
		this.parentViventEnsemble = parentViventEnsemble;
		this.fraisDeGarde = fraisDeGarde;
	}

	/**
	 * Null and false both give false here, so this cannot tell an unanswered custody question from
	 * an explicit no.
	 */
	public Boolean isGardeAlternee (){
		return gardeAlternee != null && gardeAlternee;
	}
	/**
	 * Returns the stored value unchanged, including null, for callers that need to tell "unknown"
	 * apart from false.
	 */
	public Boolean getGardeAleternee() {
		return gardeAlternee;
	}

	/**
	 * True only for an explicit false; for null, both this and isGardeAlternee return false.
	 */
	public boolean isNotGardeAlternee() {
		return gardeAlternee != null && !gardeAlternee;
	}
}
