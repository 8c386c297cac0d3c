/*
 * Mutable holder pairing an age with a deduction amount, both nullable Long values that the
 * constructor sets and the setters replace.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

public class AssurancesMaladieDTO {

	private Long age;

	private Long deduction;

	public AssurancesMaladieDTO(final Long age, final Long deduction) {
		this.age = age;
		this.deduction = deduction;
	}

	public Long getAge() {
		return age;
	}

	public void setAge(final Long age) {
		this.age = age;
	}

	public Long getDeduction() {
		return deduction;
	}

	public void setDeduction(final Long deduction) {
		this.deduction = deduction;
	}
}
