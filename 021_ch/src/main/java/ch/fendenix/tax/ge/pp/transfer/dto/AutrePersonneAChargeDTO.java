/*
 * Immutable Lombok value object for another dependent person, built from the person's age, income,
 * wealth and living-together flag (passed to the superclass) plus codes for parentage and status
 * that are turned into enum values. The two constructors differ only in whether an idCas is
 * supplied and in whether visAvec is boxed.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeEnums;

import lombok.Value;

@Value
public class AutrePersonneAChargeDTO extends PersonneAChargeDTO {

	private final boolean responsabilite;
	private final PersonneAChargeEnums.DegreeDeParente degreDeParente;
	private final long nbrAutrePersonnesEntretient;
	private final long prestationVersee;
	private final String idCas;
	private final PersonneAChargeEnums.Statut statut;

	public AutrePersonneAChargeDTO(long age, boolean responsabilite, int degreDeParente, int statut,
								   long nbrAutrePersonnesEntretient, long prestationVersee, Boolean visAvec, long revenu, long fortune) {
		super(visAvec, age, revenu, fortune);
		// With no case identifier given, idCas is the empty string, never null.
		this.idCas = "";
		this.responsabilite = responsabilite;
		// The int codes for parentage and status are converted through the enum lookups at
		// construction time.
		this.degreDeParente =PersonneAChargeEnums.DegreeDeParente.determineDegreDeParenteFromInt(degreDeParente);
		this.nbrAutrePersonnesEntretient = nbrAutrePersonnesEntretient;
		this.prestationVersee = prestationVersee;
		this.visAvec = visAvec;
		this.statut = PersonneAChargeEnums.Statut.getStatutFromInt(statut);
	}
  public AutrePersonneAChargeDTO(String idCas, long age, boolean responsabilite, int degreDeParente, int statut,
                   long nbrAutrePersonnesEntretient, long prestationVersee, boolean visAvec, long revenu, long fortune) {
    super(visAvec, age, revenu, fortune);
    this.idCas = idCas;
    this.responsabilite = responsabilite;
    this.degreDeParente =PersonneAChargeEnums.DegreeDeParente.determineDegreDeParenteFromInt(degreDeParente);
    this.nbrAutrePersonnesEntretient = nbrAutrePersonnesEntretient;
    this.prestationVersee = prestationVersee;
    this.visAvec = visAvec;
    this.statut = PersonneAChargeEnums.Statut.getStatutFromInt(statut);
  }
}
