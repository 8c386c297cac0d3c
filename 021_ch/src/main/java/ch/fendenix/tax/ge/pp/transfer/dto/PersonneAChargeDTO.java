/*
 * Base record for a dependent person that derives adult and minor flags from age.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A dependent person.
 */
@AllArgsConstructor
@Getter
public class PersonneAChargeDTO {

	Boolean visAvec;
	long age;
	boolean majeur;
	boolean mineur;
	long revenu;
	long fortune;

	public PersonneAChargeDTO(
		Boolean visAvec,
		long age,
		long revenu,
		long fortune){
		this.visAvec = visAvec;
		this.age = age;
		// The two flags are always opposite: age 18 gives majeur true, age 17 gives mineur true.
		this.majeur = age >= 18;
		this.mineur = age < 18;
		this.revenu = revenu;
		this.fortune = fortune;
	}
	/**
	 * Treats a null residence answer as false.
	 */
	public boolean isVisAvec (){
		return visAvec != null && visAvec;
	}

	public boolean isNotVisAvec() {
		return visAvec != null && !visAvec;
	}
}
