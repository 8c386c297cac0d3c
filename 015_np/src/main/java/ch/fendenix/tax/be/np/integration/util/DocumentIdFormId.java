/*
 * Tracks one document and form pair through repeated processing attempts, counting tries upward
 * from zero and recording success. Equality and hashing use only the two ids, so objects that
 * differ in access key, count or flag still count as equal.
 */
package ch.fendenix.tax.be.np.integration.util;

public class DocumentIdFormId {
	
	private int docId;
	private int formId;
	private String formAccessKey;
	private int nbrTried;
	
	private boolean succesful = false;
	
	public DocumentIdFormId(int docId, int formId, String formAccessKey) {
		super();
		this.docId = docId;
		this.formId = formId;
		this.formAccessKey = formAccessKey;
	}
	public int getDocId() {
		return docId;
	}
	public int getFormId() {
		return formId;
	}
	public String getFormAccessKey() {
		return formAccessKey;
	}
	public int getNbrTried() {
		return nbrTried;
	}
	public void updateNbrTried() {
		this.nbrTried++;
	}
	public boolean isSuccesful() {
		return succesful;
	}
	public void setSuccesful(boolean succesful) {
		this.succesful = succesful;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DocumentIdFormId) {
			DocumentIdFormId difi = (DocumentIdFormId) obj; 
			return (this.docId == difi.docId && this.formId == difi.formId);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// For docId 5 and formId 3 this gives 5 + 3 × 1000000 = 3000005; it reads the same two
		// fields as equals.
		return ( docId + (formId * 1000000));
	}

}
