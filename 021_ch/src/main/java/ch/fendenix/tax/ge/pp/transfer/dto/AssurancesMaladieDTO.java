/*
 * Holds an age paired with a deduction amount, both nullable Long values set by the constructor
 * and replaceable through setters.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

public class AssurancesMaladieDTO{
	
	public AssurancesMaladieDTO(Long age,  Long deduction) {
		this.age = age;
		this.deduction = deduction;
	}

	private Long age;
	private Long deduction;
	
	public Long getAge() {
		return age;
	}
	public void setAge(Long age) {
		this.age = age;
	}
	public Long getDeduction() {
		return deduction;
	}
	public void setDeduction(Long deduction) {
		this.deduction = deduction;
	}
}
