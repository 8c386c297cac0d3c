/*
 * Serializable holder for a tax identification, a list of form names and the user's locale. All
 * three fields are final and set only in the constructor, but the list is stored and returned as
 * passed in, so the caller and every reader share the same list.
 */
package ch.fendenix.tax.common.ejb.facade;

import ch.fendenix.tax.common.integration.DvbTaxIdentification;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class ReleasedCase implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DvbTaxIdentification identifcation;
    private final List<String> forms;
    private final Locale userLocale;

    public ReleasedCase(DvbTaxIdentification identfication, List<String> forms, Locale userLocale) {

        this.identifcation = identfication;
        this.forms = forms;
        this.userLocale = userLocale;
    }

    public DvbTaxIdentification getIdentification() {
        return identifcation;
    }

    public List<String> getForms() {
        return forms;
    }

    public Locale getUserLocale() {
        return userLocale;
    }
}
