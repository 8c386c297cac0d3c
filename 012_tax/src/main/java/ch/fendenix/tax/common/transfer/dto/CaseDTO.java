/*
 * Serializable bean that carries a case's identifiers, the person's name and birthdate, and a
 * state code between layers, with no logic beyond getters and setters.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Date;

public class CaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String          caseId;

	private String          customerId;

	private String          name;

	private Date            birthdate;

	/**
	 * Wrapper type, so the state stays null until set, unlike a primitive short that would default
	 * to zero.
	 */
	private Short 			state;

	public Date getBirthdate() {
		return birthdate;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCaseId() {
		return caseId;
	}

	public String getName() {
		return name;
	}

	public void setBirthdate(final Date date) {
		this.birthdate = date;
	}

	public void setCustomerId(final String customerId) {
		this.customerId = customerId;
	}

	public void setCaseId(final String caseId) {
		this.caseId = caseId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public Short getState() {
		return state;
	}

	public void setState(final Short state) {
		this.state = state;
	}

}
