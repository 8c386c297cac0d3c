/*
 * Collects the taxpayer header fields and the barcode documents that the printer serializes,
 * grouping elements into one BarcodeDocument per formular id and running number. Each add call
 * finds or creates the document for its key and passes the element on to it.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

import ch.fendenix.tax.ge.pp.engine.dto.DokumentZifferZellenDTO;

import java.util.HashMap;
import java.util.Map;

public class BarcodeRoot {

    // Taxpayer information
    protected final String anneeTaxation;

    protected final String firstName;

    protected final String lastName;

    protected final String adress;

    protected final String zip;

    protected final String city;

    protected final String noContribuable;

    protected String idDecla;

    protected final String appVersion;

    /**
     * A HashMap keeps no order, so the printer sorts its keys before writing.
     */
    protected final Map<String, BarcodeDocument> dokumente = new HashMap<>();

    public BarcodeRoot(
            String taxYear,
            String firstname,
            String lastname,
            String adr,
            String zip,
            String town,
            String numContribuable,
            String idDecla,
            String version) {
        anneeTaxation = taxYear;
        firstName = firstname;
        lastName = lastname;
        adress = adr;
        this.zip = zip;
        city = town;
        noContribuable = numContribuable;
        this.idDecla = idDecla;
        appVersion = version;
    }

    /**
     * Returns the field itself, so callers see and can change the live map.
     */
    public Map<String, BarcodeDocument> getDokumente() {
        return dokumente;
    }

    public void add(String dmk, DokumentZifferZellenDTO dzz, BarcodeElement element) {

        // A document is created only for the first element with a given key and reused by later
        // calls, so its formular id and running number come from that first DTO.
        if (dokumente.get(getDokumentkey(dzz)) == null) {
            final BarcodeDocument doc = new BarcodeDocument();
            doc.setFormularId(dzz.getDocument());
            // a missing running number counts as 0, as in the document key
            doc.setLaufnummer(dzz.getLnDocument() == null ? "0" : dzz.getLnDocument().toString());
            dokumente.put(getDokumentkey(dzz), doc);
        }

        dokumente.get(getDokumentkey(dzz)).add(dmk, dzz, element);

    }

    private String getDokumentkey(final DokumentZifferZellenDTO dzz) {

        // The key is formular id, a '#' separator and the running number, so "A" with 12 and "A1"
        // with 2 give "A#12" and "A1#2" and stay separate documents.
        final StringBuffer retValue = new StringBuffer(dzz.getDocument());
        retValue.append('#');

        if (dzz.getLnDocument() == null) {
            retValue.append('0');
        } else {
            retValue.append(dzz.getLnDocument());
        }

        return retValue.toString();

    }

}
