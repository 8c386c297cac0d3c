/*
 * Imports a saved GE-PM declaration into the current data model, rejecting a file whose stated tax
 * period is a year other than 2006 and then adjusting what the base importer carries over. The
 * storeInNewModel override moves listed start and end dates of the declaration and of annexes J
 * and K forward by one year, and routes annexe H row keys to an AnnexeHImporter instead of storing
 * them. After the base import, the SA and AF selection flags read from the new model decide
 * whether annexe M loss fields are cleared and whether carried-forward losses are offset against
 * the old fiscal result, separately for ICC and IFD. The annexe H values collected by
 * storeInNewModel are written last. Every write this class makes itself goes through
 * super.storeInNewModel, so none of those values gets the date shift or the annexe H routing.
 */
package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Importer class for tax calculator GE-PM files.
 */
public class GeTaxFileImporter extends TaxFileImporter {

    /**
     * Used only to record a tax year that cannot be converted to a number; the import goes on
     * after that warning.
     */
    private static final Logger log = Logger.getLogger(GeTaxFileImporter.class);

    /**
     * Primary location of the tax period in the old model; the AF key below is consulted only when
     * no item exists here at all.
     */
    private static final String TAX_YEAR_KEY = "Declaration.PeriodeTaxation";
    private static final String TAX_YEAR_KEY_AF = "Declaration_af.PeriodeTaxation";
    /**
     * The only year accepted. importOldModelItems compares it with equals against a Long it builds
     * itself, so a stored Long 2006 and a string "2006" both match.
     */
    private static final Long TAX_YEAR_EXPECTED = new Long(2006);
    /**
     * Passed to ImportException when the file states a year that converts to a number other than
     * 2006.
     */
    private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";

    // date fields whose imported value is moved forward by one year
    private static final Map DECLA_PAGE_1;
    static {
        // Each key maps to itself; storeInNewModel matches the incoming key against the keys and
        // uses the mapped value to find the old item whose date is shifted.
        Map m = new HashMap();

        m.put("Declaration.Form1.DateDeb", "Declaration.Form1.DateDeb");
        m.put("Declaration.Form1.DateFin", "Declaration.Form1.DateFin");

        DECLA_PAGE_1 = Collections.unmodifiableMap(m);
    }

    /**
     * Counterpart of DECLA_PAGE_1 for the AF declaration, with the same self-mapping and the same
     * one-year shift in storeInNewModel.
     */
    private static final Map DECLA_AF_PAGE_1;
    static {
        Map m = new HashMap();

        m.put("Declaration_af.Form1_af.DateDeb", "Declaration_af.Form1_af.DateDeb");
        m.put("Declaration_af.Form1_af.DateFin", "Declaration_af.Form1_af.DateFin");

        DECLA_AF_PAGE_1 = Collections.unmodifiableMap(m);
    }

    // old keys of annexe H mapped to the new keys, converted by the AnnexeHImporter
    private static final Map ANNEXE_H;
    static {
        // Keys are old annexe H field names ending in the character 0. storeInNewModel strips
        // exactly that one trailing character to find the old value, so every key here must end in
        // a one-character suffix.
        Map m = new HashMap();

        m.put("AnnexeH.AnnexeH.Designation0", "AnnexeH.AnnexeH.Designation");
        m.put("AnnexeH.AnnexeH.DateAcquisition.Date0", "AnnexeH.AnnexeH.DateAcquisition.Date");
        m.put("AnnexeH.AnnexeH.ValeurNominale.CapitalActions0", "AnnexeH.AnnexeH.ValeurNominale.CapitalActions");
        m.put("AnnexeH.AnnexeH.ValeurNominale.Participation0", "AnnexeH.AnnexeH.ValeurNominale.Participation");
        // Unlike the other four entries, which only drop the trailing 0, this one also changes the
        // field name, so the converted value lands under PrixAcquisition.
        m.put("AnnexeH.AnnexeH.CoutInvestissement.Montant0", "AnnexeH.AnnexeH.PrixAcquisition.Montant");

        ANNEXE_H = Collections.unmodifiableMap(m);
    }

    /**
     * Thirty self-mapped keys: the five start fields and five end fields, A to E, for each of
     * ForPrincipal, ForsSecondaires and ForsSpeciaux. A matching key in storeInNewModel gets its
     * old date moved forward by one year.
     */
    private static final Map ANNEXE_J;
    static {
        Map m = new HashMap();

        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutA", "AnnexeJ.AJ.Page1.ForPrincipal.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutB", "AnnexeJ.AJ.Page1.ForPrincipal.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutC", "AnnexeJ.AJ.Page1.ForPrincipal.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutD", "AnnexeJ.AJ.Page1.ForPrincipal.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutE", "AnnexeJ.AJ.Page1.ForPrincipal.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinA", "AnnexeJ.AJ.Page1.ForPrincipal.FinA");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinB", "AnnexeJ.AJ.Page1.ForPrincipal.FinB");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinC", "AnnexeJ.AJ.Page1.ForPrincipal.FinC");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinD", "AnnexeJ.AJ.Page1.ForPrincipal.FinD");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinE", "AnnexeJ.AJ.Page1.ForPrincipal.FinE");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutA", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutB", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutC", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutD", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutE", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinA", "AnnexeJ.AJ.Page1.ForsSecondaires.FinA");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinB", "AnnexeJ.AJ.Page1.ForsSecondaires.FinB");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinC", "AnnexeJ.AJ.Page1.ForsSecondaires.FinC");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinD", "AnnexeJ.AJ.Page1.ForsSecondaires.FinD");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinE", "AnnexeJ.AJ.Page1.ForsSecondaires.FinE");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinA", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinA");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinB", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinB");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinC", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinC");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinD", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinD");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinE", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinE");

        ANNEXE_J = Collections.unmodifiableMap(m);
    }


    /**
     * Same thirty-field shape and the same one-year date shift as ANNEXE_J, under the _af prefixes
     * of the AF annex.
     */
    private static final Map ANNEXE_J_AF;
    static {
        Map m = new HashMap();

        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE",  "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE");

        ANNEXE_J_AF = Collections.unmodifiableMap(m);
    }


    /**
     * Same thirty-field shape and the same one-year date shift as ANNEXE_J, for annexe K.
     */
    private static final Map ANNEXE_K;
    static {
        Map m = new HashMap();

        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutA", "AnnexeK.AK.Page1.ForPrincipal.DebutA");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutB", "AnnexeK.AK.Page1.ForPrincipal.DebutB");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutC", "AnnexeK.AK.Page1.ForPrincipal.DebutC");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutD", "AnnexeK.AK.Page1.ForPrincipal.DebutD");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutE", "AnnexeK.AK.Page1.ForPrincipal.DebutE");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinA", "AnnexeK.AK.Page1.ForPrincipal.FinA");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinB", "AnnexeK.AK.Page1.ForPrincipal.FinB");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinC", "AnnexeK.AK.Page1.ForPrincipal.FinC");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinD", "AnnexeK.AK.Page1.ForPrincipal.FinD");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinE", "AnnexeK.AK.Page1.ForPrincipal.FinE");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutA",  "AnnexeK.AK.Page1.ForsSecondaires.DebutA");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutB",  "AnnexeK.AK.Page1.ForsSecondaires.DebutB");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutC",  "AnnexeK.AK.Page1.ForsSecondaires.DebutC");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutD",  "AnnexeK.AK.Page1.ForsSecondaires.DebutD");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutE",  "AnnexeK.AK.Page1.ForsSecondaires.DebutE");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinA",  "AnnexeK.AK.Page1.ForsSecondaires.FinA");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinB",  "AnnexeK.AK.Page1.ForsSecondaires.FinB");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinC",  "AnnexeK.AK.Page1.ForsSecondaires.FinC");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinD",  "AnnexeK.AK.Page1.ForsSecondaires.FinD");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinE",  "AnnexeK.AK.Page1.ForsSecondaires.FinE");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutA", "AnnexeK.AK.Page1.ForsSpeciaux.DebutA");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutB", "AnnexeK.AK.Page1.ForsSpeciaux.DebutB");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutC", "AnnexeK.AK.Page1.ForsSpeciaux.DebutC");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutD", "AnnexeK.AK.Page1.ForsSpeciaux.DebutD");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutE", "AnnexeK.AK.Page1.ForsSpeciaux.DebutE");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinA", "AnnexeK.AK.Page1.ForsSpeciaux.FinA");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinB", "AnnexeK.AK.Page1.ForsSpeciaux.FinB");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinC", "AnnexeK.AK.Page1.ForsSpeciaux.FinC");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinD", "AnnexeK.AK.Page1.ForsSpeciaux.FinD");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinE", "AnnexeK.AK.Page1.ForsSpeciaux.FinE");

        ANNEXE_K = Collections.unmodifiableMap(m);
    }

    /**
     * Same thirty-field shape and the same one-year date shift as ANNEXE_K, under the _af
     * prefixes.
     */
    private static final Map ANNEXE_K_AF;
    static {
        Map m = new HashMap();

        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE");

        ANNEXE_K_AF = Collections.unmodifiableMap(m);
    }


    /**
     * Read from the new model, not the old one, after the base import has run, so they reflect
     * what that import stored.
     */
    private static final String SELECTION_SA = "Selection.SA";
    private static final String SELECTION_AF = "Selection.AF";

    /**
     * Both start false and are set only when the matching item holds a Boolean. A missing or
     * non-Boolean selection therefore skips that branch's loss processing, and a flag set to true
     * is never reset on this instance.
     */
    private boolean selectionSa;
    private boolean selectionAf;

    /**
     * Collects converted annexe H fields while storeInNewModel runs; nothing it holds reaches the
     * new model until importOldModelItems drains getFieldsToImport at its end.
     */
    private AnnexeHImporter annexeHImporter = new AnnexeHImporter();

    /**
     * Only hands the context to the base importer; the selection flags and the annexe H collector
     * start empty.
     */
    public GeTaxFileImporter(ImportContext ctx) {
        super(ctx);
    }

    /**
     * @see ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter#importOldModelItems()
     */
    protected void importOldModelItems() throws ImportException {
        // Stays null when neither year item exists, when the chosen item has a null value, or when
        // conversion fails. A null year counts as no year, and the import then proceeds without
        // the year check.
        Long taxYear = null;


        ModelItemDTO taxYearItem = (ModelItemDTO) getOldDataModel().get(TAX_YEAR_KEY);
        // Fetched every time but used only when taxYearItem is absent. A primary item that exists
        // with a null value leaves taxYear null rather than falling back to this one.
        ModelItemDTO taxYearItem_af = (ModelItemDTO) getOldDataModel().get(TAX_YEAR_KEY_AF);
        // year found, conversion: string -> long
        if (taxYearItem != null) {
            // A Long is taken as is; any other type goes through toString and Long.valueOf. For
            // example "2006" becomes 2006, while "2006.0" or " 2006" throws and ends up as null.
            Object value = taxYearItem.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long) value;
                } else {
                    try {
                        taxYear = Long.valueOf(value.toString());
                    } catch (Exception e) {
                        // A failed conversion is logged and treated like a missing year, so an
                        // unreadable period does not block the import.
                        log.warn("tax year conversion failed", e);

                        taxYear = null;
                    }
                }
            }
        } else if (taxYearItem_af != null) {
            // Mirrors the primary branch exactly, only on the AF period item.
            Object value = taxYearItem_af.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long) value;
                } else {
                    try {
                        taxYear = Long.valueOf(value.toString());
                    } catch (Exception e) {
                        log.warn("tax year conversion failed", e);

                        taxYear = null;
                    }
                }
            }
        }

        // if year defined, check for expected year
        if (TAX_YEAR_EXPECTED.equals(taxYear)) {
            // ok
            super.importOldModelItems();
        } else {
            // year found, but incorrect
            if (taxYear != null) {
                // Reached only for a year that converted but is not 2006, for example 2005. The
                // base import, the selection processing and the annexe H drain are all skipped, so
                // the new model receives nothing from this method.
                throw new ImportException(TAX_YEAR_ERROR_CODE);
            }
            // ok, no year defined
            super.importOldModelItems();
        }


        // is SA selected?
        ModelItemDTO saItem = (ModelItemDTO) getNewDataModel().get(SELECTION_SA);
        // The instanceof test already excludes null; a value such as the string "true" is ignored
        // and leaves the flag unchanged.
        if (saItem != null && saItem.getValue() != null && saItem.getValue() instanceof Boolean) {
            this.selectionSa = ((Boolean) saItem.getValue()).booleanValue();
        }

        // is AF selected?
        ModelItemDTO afItem = (ModelItemDTO) getNewDataModel().get(SELECTION_AF);
        if (afItem != null && afItem.getValue() != null && afItem.getValue() instanceof Boolean) {
            this.selectionAf = ((Boolean) afItem.getValue()).booleanValue();
        }

        // Annexe M clearing and the two loss offsets write separate key sets, annexe M fields
        // versus Declaration.Form4 fields, so their relative order does not change the outcome.
        if (selectionSa) {
            deleteDataFromAnnexeM();
            traitePertesFiscalesSA_ICC();
            traitePertesFiscalesSA_IFD();
        }

        // Independent of the SA branch; when both flags are true, both sets of loss offsets run.
        if (selectionAf) {
            traitePertesFiscalesAF_ICC();
            traitePertesFiscalesAF_IFD();
        }

        // Runs after all other processing, so the converted annexe H fields are the last values
        // written for their keys in this method.
        Map changedItems = annexeHImporter.getFieldsToImport();
        for (Iterator iter = changedItems.keySet().iterator(); iter.hasNext();) {
            String dmk = (String) iter.next();
            // Written through super, so these keys do not pass through the override's date-shift
            // lookups again.
            super.storeInNewModel(dmk, (ModelItemDTO) changedItems.get(dmk));
        }
    }

    /**
     * @see ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter#storeInNewModel(java.lang.String,
     *      ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
     */
    protected void storeInNewModel(String key, ModelItemDTO value) throws ImportException {
        // key may contain table indices
        String logicModelKey = EngineUtil.removeTableIndices(key);

        // For each map, the index-free logical key is compared with every map key; at most one
        // entry per map can match. The key sets of the seven maps share no entries, so a given key
        // is handled by at most one of them. The new date is read from the old model and placed
        // into the incoming value through clone; if the old item is missing, has no value or does
        // not hold a Date, the incoming value is stored unchanged.
        for (Iterator it = DECLA_PAGE_1.keySet().iterator(); it.hasNext();) {
            String current = (String) it.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) DECLA_PAGE_1.get(current);
                // Built with EngineUtil.mergeModelKey from the mapped logical key and the incoming
                // key, so the table indices in key are carried into the old-model lookup.
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        // Example: an old start date of 1 January 2005 is stored as 1 January
                        // 2006; the remaining loops still run but cannot match this key again.
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Annexe H keys are never stored under their own name. The incoming value is discarded,
        // and the old-model item found under the suffix-less key is handed to the converter under
        // the mapped new key.
        for (Iterator iter = ANNEXE_H.keySet().iterator(); iter.hasNext();) {
            String current = (String) iter.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_H.get(current);
                String dmkNew = EngineUtil.mergeModelKey(lmk, key);
                String dmkOld = EngineUtil.mergeModelKey(current, key);
                dmkOld = dmkOld.substring(0, dmkOld.length() - 1); // eliminate suffix from identifier
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmkOld);
                if (mi != null && mi.getValue() != null) {
                    // An old item that is missing or has a null value is simply dropped: the key
                    // is neither converted nor stored.
                    annexeHImporter.convert(dmkNew, mi);
                }
                // Returning here skips the remaining loops and the final store, which is what
                // keeps the old annexe H key out of the new model.
                return;
            }
        }

        // Same date handling as for page 1 of the declaration, for the annexe J start and end
        // fields.
        for (Iterator itAnnexeJ = ANNEXE_J.keySet().iterator(); itAnnexeJ.hasNext();) {
            String current = (String) itAnnexeJ.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_J.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Same date handling as for page 1 of the declaration, for the annexe K start and end
        // fields.
        for (Iterator itAnnexeK = ANNEXE_K.keySet().iterator(); itAnnexeK.hasNext();) {
            String current = (String) itAnnexeK.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_K.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Same date handling for the AF declaration's page 1 start and end dates.
        for (Iterator itDeclaAf = DECLA_AF_PAGE_1.keySet().iterator(); itDeclaAf.hasNext();) {
            String current = (String) itDeclaAf.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) DECLA_AF_PAGE_1.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Same date handling for the AF annexe J start and end fields.
        for (Iterator itAnnexeJAf = ANNEXE_J_AF.keySet().iterator(); itAnnexeJAf.hasNext();) {
            String current = (String) itAnnexeJAf.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_J_AF.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Same date handling for the AF annexe K start and end fields.
        for (Iterator itAnnexeKAf = ANNEXE_K_AF.keySet().iterator(); itAnnexeKAf.hasNext();) {
            String current = (String) itAnnexeKAf.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_K_AF.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if (mi != null && mi.getValue() != null) {
                    Object dateObj = mi.getValue();
                    if (dateObj instanceof java.util.Date) {
                        value = value.clone(addYear((java.util.Date) dateObj, 1));
                    }
                }
            }
        }

        // Reached for every key except the annexe H ones, with value replaced only when a date was
        // shifted above.
        super.storeInNewModel(key, value);
    }

    /**
     * Nettoie les données de l'annexe M s'il y a un bénéfice net total positif dans les autres activités.
     *
     * @throws ImportException
     */
    private void deleteDataFromAnnexeM() throws ImportException {
        // les valeurs qui doivent normalement être vides s'il y a un bénéfice
        ArrayList AnnexeM_PertesFiscales = new ArrayList();
        // Sixty-three keys: nine loss categories for each of the years minus 1 to minus 7 on page
        // 2 of annexe M.
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommercialeAutre");

        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7NonImposableSuisse");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7NonImposableCanton");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciereHoldingExempte");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciereDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciere15Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciere2_5Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommercialeDroitCommun");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommerciale20Pct");
        AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommercialeAutre");


        // Chercher si il y un bénéfice net total positif dans les autres activités
        ModelItemDTO item = null;
        // The condition is read from the old model, while the items that get cleared are read from
        // the new model.
        String ANNEXE_M_10_1 = "AnnexeM.Page2.TransfertCategorie.BeneficeNetTotalCantonTotalImposableCanton";
        Long champ_10_1 = null;
        item = (ModelItemDTO) getOldDataModel().get(ANNEXE_M_10_1);

        if (item != null) {
            Object obj = item.getValue();
            if (obj != null && obj instanceof Long) {
                champ_10_1 = (Long) obj;
            }
            // Only a Long strictly above zero triggers clearing. Zero, a negative amount, a
            // missing item or a non-Long value leave all sixty-three fields as imported.
            if (champ_10_1 != null && champ_10_1.longValue() > 0) {
                Iterator it = AnnexeM_PertesFiscales.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Only items that exist in the new model with a non-null value are rewritten,
                    // so clearing never creates an item for an absent key.
                    item = (ModelItemDTO) getNewDataModel().get(key);
                    if (item != null && item.getValue() != null) {
                        // vider la valeur
                        item = item.clone(null);
                        // Written through super, so the cleared value bypasses the override's key
                        // matching.
                        super.storeInNewModel(key, item);
                    }
                }
            }
        }
    }

    /**
     * Import de la réserve générale
     *
     * @throws ImportException
     */
    private void importReservesGenerales() throws ImportException {
        // Adds the previous period's attribution (AttributionRL) to the historical general reserve
        // and stores the sum as the reserve at the start of the new period, while the attribution
        // field itself is stored empty.
        final String RESERVES_LEGALES_PERIODE_PRECEDENTE = "Declaration.Form3.UtilisationBenefice.AttributionRL";
        final String RESERVES_GENERALES_ICC = "Declaration.Form3.CapitalPropre.ReserveGeneraleICC";

        ModelItemDTO miReservesICC = (ModelItemDTO) getOldDataModel().get(RESERVES_GENERALES_ICC);
        ModelItemDTO miReservesPeriodePrecedente = (ModelItemDTO) getOldDataModel().get(RESERVES_LEGALES_PERIODE_PRECEDENTE);
        ModelItemDTO miReservesICCNew = (ModelItemDTO) getNewDataModel().get(RESERVES_GENERALES_ICC);

        // il n'y a pas de réserve générale
        if (miReservesICC == null && miReservesPeriodePrecedente == null && miReservesICCNew == null) {
            // Nothing is written when none of the three items exists.
            return;
        }

        // Example: historical reserve 50000 and attribution 10000 give 60000; a sum of zero is
        // stored as a null value instead of 0.
        long newValue = 0;
        // réserve générales historique
        if (miReservesICC != null && miReservesICC.getValue() != null) {
            Object reservesICC_obj = miReservesICC.getValue();
            if (reservesICC_obj instanceof Long) {
                // A historical value that is not a Long contributes 0 to the sum.
                newValue = ((Long) reservesICC_obj).longValue();
            }
        }
        // s'il y a une réserve pour l'exercice précédent qu'il faut ajouter à la réserve générale historique
        if (miReservesPeriodePrecedente != null && miReservesPeriodePrecedente.getValue() != null) {
            Object reservesPeriodePrecedente_obj = miReservesPeriodePrecedente.getValue();
            newValue += ((Long) reservesPeriodePrecedente_obj).longValue();

            // vider la valeur "Attribution RL utilisation de benefice"
            miReservesPeriodePrecedente = miReservesPeriodePrecedente.clone(null);
            // The attribution is counted once into the reserve, and its own field is then stored
            // empty so the new period starts without it.
            super.storeInNewModel(RESERVES_LEGALES_PERIODE_PRECEDENTE, miReservesPeriodePrecedente);
        }

        // copier the new value vers la valeur "Reserve generale au debut de la période"
        if (newValue != 0) {
            miReservesICCNew = miReservesICC.clone(new Long(newValue));
        } else {
            miReservesICCNew = miReservesICC.clone(null);
	}
        // Always written, with either the summed amount or a null value.
        super.storeInNewModel(RESERVES_GENERALES_ICC, miReservesICCNew);
    }

    /**
     * Import de la réserve statutaire
     *
     * @throws ImportException
     */
    private void importReservesStatutaires() throws ImportException {
        // Same sum-and-clear scheme as importReservesGenerales, for the statutory reserve and the
        // AttributionRS field.
        final String RESERVES_STATUTAIRES_PERIODE_PRECEDENTE = "Declaration.Form3.UtilisationBenefice.AttributionRS";
        final String RESERVES_STATUTAIRES_ICC = "Declaration.Form3.CapitalPropre.ReservesStatuairesICC";

        ModelItemDTO miReservesICC = (ModelItemDTO) getOldDataModel().get(RESERVES_STATUTAIRES_ICC);
        ModelItemDTO miReservesPeriodePrecedente = (ModelItemDTO) getOldDataModel().get(RESERVES_STATUTAIRES_PERIODE_PRECEDENTE);

        ModelItemDTO miReservesICCNew = (ModelItemDTO) getNewDataModel().get(RESERVES_STATUTAIRES_ICC);

        // il n'y a pas de réserve statutaires
        if (miReservesICC == null && miReservesPeriodePrecedente == null && miReservesICCNew == null) {
            return;
        }

        // Example: historical statutory reserve 30000 plus attribution 5000 gives 35000; a total
        // of zero is stored as null.
        long newValue = 0;
        // réserve statutaires historique
        if (miReservesICC != null && miReservesICC.getValue() != null) {
            Object reservesICC_obj = miReservesICC.getValue();
            if (reservesICC_obj instanceof Long) {
                newValue = ((Long) reservesICC_obj).longValue();
            }
        }
        // s'il y a une réserve pour l'exercice précédent qu'il faut ajouter à la réserve statutaire historique
        if (miReservesPeriodePrecedente != null && miReservesPeriodePrecedente.getValue() != null) {
            Object reservesPeriodePrecedente_obj = miReservesPeriodePrecedente.getValue();
            newValue += ((Long) reservesPeriodePrecedente_obj).longValue();

            // vider la valeur "Attribution RS utilisation de benefice"
            miReservesPeriodePrecedente = miReservesPeriodePrecedente.clone(null);
            // The attribution field is stored empty once its amount has been added to the reserve.
            super.storeInNewModel(RESERVES_STATUTAIRES_PERIODE_PRECEDENTE, miReservesPeriodePrecedente);
        }

        // copier the new value vers la valeur "Reserve statutaire au debut de la période"
        if (newValue != 0) {
            miReservesICCNew = miReservesICC.clone(new Long(newValue));
        } else {
            miReservesICCNew = miReservesICC.clone(null);
	}
        // Always written, with either the summed amount or a null value.
        super.storeInNewModel(RESERVES_STATUTAIRES_ICC, miReservesICCNew);
    }

    /**
     * Offsets the SA cantonal (ICC) loss carry-forwards against the ICC fiscal result through
     * setPertesFiscales.
     */
    private void traitePertesFiscalesSA_ICC() throws ImportException {
        final String RESULTAT_FISCAL = "Declaration.Form2.ResultatFiscalICC";
        final String EXERCICE_MOINS_1 = "Declaration.Form4.PertesReportees.ExerciceNMoinsUnICC";
        final String EXERCICE_MOINS_2 = "Declaration.Form4.PertesReportees.ExerciceNMoinsDeuxICC";
        final String EXERCICE_MOINS_3 = "Declaration.Form4.PertesReportees.ExerciceNMoinsTroisICC";
        final String EXERCICE_MOINS_4 = "Declaration.Form4.PertesReportees.ExerciceNMoinsQuatreICC";
        final String EXERCICE_MOINS_5 = "Declaration.Form4.PertesReportees.ExerciceNMoinsCinqICC";
        final String EXERCICE_MOINS_6 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSixICC";
        final String EXERCICE_MOINS_7 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSeptICC";

        setPertesFiscales(RESULTAT_FISCAL, EXERCICE_MOINS_1, EXERCICE_MOINS_2, EXERCICE_MOINS_3,
                EXERCICE_MOINS_4, EXERCICE_MOINS_5, EXERCICE_MOINS_6, EXERCICE_MOINS_7);
    }

    /**
     * Same offset as the ICC variant, using the IFD result and the IFD carry-forward fields.
     */
    private void traitePertesFiscalesSA_IFD() throws ImportException {
        final String RESULTAT_FISCAL = "Declaration.Form2.ResultatFiscalIFD";
        final String EXERCICE_MOINS_1 = "Declaration.Form4.PertesReportees.ExerciceNMoinsUnIFD";
        final String EXERCICE_MOINS_2 = "Declaration.Form4.PertesReportees.ExerciceNMoinsDeuxIFD";
        final String EXERCICE_MOINS_3 = "Declaration.Form4.PertesReportees.ExerciceNMoinsTroisIFD";
        final String EXERCICE_MOINS_4 = "Declaration.Form4.PertesReportees.ExerciceNMoinsQuatreIFD";
        final String EXERCICE_MOINS_5 = "Declaration.Form4.PertesReportees.ExerciceNMoinsCinqIFD";
        final String EXERCICE_MOINS_6 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSixIFD";
        final String EXERCICE_MOINS_7 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSeptIFD";

        setPertesFiscales(RESULTAT_FISCAL, EXERCICE_MOINS_1, EXERCICE_MOINS_2, EXERCICE_MOINS_3,
                EXERCICE_MOINS_4, EXERCICE_MOINS_5, EXERCICE_MOINS_6, EXERCICE_MOINS_7);
    }

    /**
     * AF counterpart of the ICC offset; the result key sits one level deeper, under
     * Form2_af.ResultatFiscal.
     */
    private void traitePertesFiscalesAF_ICC() throws ImportException {
        final String RESULTAT_FISCAL = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalICC";
        final String EXERCICE_MOINS_1 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsUnICC";
        final String EXERCICE_MOINS_2 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsDeuxICC";
        final String EXERCICE_MOINS_3 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsTroisICC";
        final String EXERCICE_MOINS_4 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsQuatreICC";
        final String EXERCICE_MOINS_5 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsCinqICC";
        final String EXERCICE_MOINS_6 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSixICC";
        final String EXERCICE_MOINS_7 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSeptICC";

        setPertesFiscales(RESULTAT_FISCAL, EXERCICE_MOINS_1, EXERCICE_MOINS_2, EXERCICE_MOINS_3,
                EXERCICE_MOINS_4, EXERCICE_MOINS_5, EXERCICE_MOINS_6, EXERCICE_MOINS_7);
    }

    /**
     * AF counterpart of the IFD offset, with the same key layout as the AF ICC variant.
     */
    private void traitePertesFiscalesAF_IFD() throws ImportException {
        final String RESULTAT_FISCAL = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD";
        final String EXERCICE_MOINS_1 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsUnIFD";
        final String EXERCICE_MOINS_2 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsDeuxIFD";
        final String EXERCICE_MOINS_3 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsTroisIFD";
        final String EXERCICE_MOINS_4 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsQuatreIFD";
        final String EXERCICE_MOINS_5 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsCinqIFD";
        final String EXERCICE_MOINS_6 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSixIFD";
        final String EXERCICE_MOINS_7 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSeptIFD";

        setPertesFiscales(RESULTAT_FISCAL, EXERCICE_MOINS_1, EXERCICE_MOINS_2, EXERCICE_MOINS_3,
                EXERCICE_MOINS_4, EXERCICE_MOINS_5, EXERCICE_MOINS_6, EXERCICE_MOINS_7);
    }

    /**
     * Offsets carried-forward losses against the old period's fiscal result. A positive result
     * first absorbs the loss that was in the oldest slot of the old model, then the new model's
     * losses from minus 7 down to minus 2. Each slot that is fully absorbed is stored empty, the
     * slot where the result runs out keeps only the unabsorbed rest, and younger slots stay as
     * imported.
     */
    private void setPertesFiscales(
            String resultatFiscal,
            String m_1,
            String m_2,
            String m_3,
            String m_4,
            String m_5,
            String m_6,
            String m_7) throws ImportException {
        // The result comes from the old model, while the carry-forward slots are read from the new
        // model as the base import left them.
        ModelItemDTO miResultatFiscal = (ModelItemDTO) getOldDataModel().get(resultatFiscal);

        ModelItemDTO miMoins_1 = (ModelItemDTO) getNewDataModel().get(m_1);
        ModelItemDTO miMoins_2 = (ModelItemDTO) getNewDataModel().get(m_2);
        ModelItemDTO miMoins_3 = (ModelItemDTO) getNewDataModel().get(m_3);
        ModelItemDTO miMoins_4 = (ModelItemDTO) getNewDataModel().get(m_4);
        ModelItemDTO miMoins_5 = (ModelItemDTO) getNewDataModel().get(m_5);
        ModelItemDTO miMoins_6 = (ModelItemDTO) getNewDataModel().get(m_6);
        ModelItemDTO miMoins_7 = (ModelItemDTO) getNewDataModel().get(m_7);
        // Same key as m_7 but read from the old model; it is subtracted from the result before any
        // slot of the new model is touched.
        ModelItemDTO miPertePerdue = (ModelItemDTO) getOldDataModel().get(m_7);

        // All amounts default to 0, so a missing item or a non-Long value counts as no loss in the
        // offset.
        long lResultatFiscal = 0;
        long lPerteMoins_1 = 0;
        long lPerteMoins_2 = 0;
        long lPerteMoins_3 = 0;
        long lPerteMoins_4 = 0;
        long lPerteMoins_5 = 0;
        long lPerteMoins_6 = 0;
        long lPerteMoins_7 = 0;
        long lPertePerdue = 0;

        if (miResultatFiscal != null && miResultatFiscal.getValue() != null) {
            // The whole method does nothing when the old result item is missing or its value is
            // null.
            Object ResultatFiscal_obj = miResultatFiscal.getValue();
            if (ResultatFiscal_obj instanceof Long) {
                lResultatFiscal = ((Long) ResultatFiscal_obj).longValue();
            }
            // A non-Long result stays 0 and therefore takes the non-positive branch below.
            if (lResultatFiscal > 0) {
                // With a positive result the minus 1 slot is stored empty whenever the item
                // exists, and its amount is not part of the offset.
                if (miMoins_1 != null) {
                    miMoins_1 = miMoins_1.clone(null);
                    super.storeInNewModel(m_1, miMoins_1);
                }
                if (miMoins_2 != null && miMoins_2.getValue() != null) {
                    Object PerteMoins_2_obj = miMoins_2.getValue();
                    if (PerteMoins_2_obj instanceof Long) {
                        lPerteMoins_2 = ((Long) PerteMoins_2_obj).longValue();
                    }
                }
                if (miMoins_3 != null && miMoins_3.getValue() != null) {
                    Object PerteMoins_3_obj = miMoins_3.getValue();
                    if (PerteMoins_3_obj instanceof Long) {
                        lPerteMoins_3 = ((Long) PerteMoins_3_obj).longValue();
                    }
                }
                if (miMoins_4 != null && miMoins_4.getValue() != null) {
                    Object PerteMoins_4_obj = miMoins_4.getValue();
                    if (PerteMoins_4_obj instanceof Long) {
                        lPerteMoins_4 = ((Long) PerteMoins_4_obj).longValue();
                    }
                }
                if (miMoins_5 != null && miMoins_5.getValue() != null) {
                    Object PerteMoins_5_obj = miMoins_5.getValue();
                    if (PerteMoins_5_obj instanceof Long) {
                        lPerteMoins_5 = ((Long) PerteMoins_5_obj).longValue();
                    }
                }
                if (miMoins_6 != null && miMoins_6.getValue() != null) {
                    Object PerteMoins_6_obj = miMoins_6.getValue();
                    if (PerteMoins_6_obj instanceof Long) {
                        lPerteMoins_6 = ((Long) PerteMoins_6_obj).longValue();
                    }
                }
                if (miMoins_7 != null && miMoins_7.getValue() != null) {
                    Object PerteMoins_7_obj = miMoins_7.getValue();
                    if (PerteMoins_7_obj instanceof Long) {
                        lPerteMoins_7 = ((Long) PerteMoins_7_obj).longValue();
                    }
                }
                if (miPertePerdue != null && miPertePerdue.getValue() != null) {
                    Object PertePerdue_obj = miPertePerdue.getValue();
                    if (PertePerdue_obj instanceof Long) {
                        lPertePerdue = ((Long) PertePerdue_obj).longValue();
                    }
                }

                // Example: result 100000, old oldest-slot loss 10000, leaving 90000. New minus 7
                // is 20000, leaving 70000, and the slot is cleared. Minus 6 is 30000, leaving
                // 40000, and the slot is cleared. Minus 5 is 50000, giving -10000, so minus 5
                // keeps 10000 and minus 4 to minus 2 stay as imported.
                long solde = lResultatFiscal - lPertePerdue;
                // When the result does not exceed the old oldest-slot loss, slots minus 2 to minus
                // 7 keep their imported values; only minus 1 has been cleared.
                if (solde > 0) {
                    //7
                    solde -= lPerteMoins_7;
                    // The test is not strict, so a loss that uses up the remaining result exactly
                    // is cleared and the next slot is then tried against zero. A next slot of 5000
                    // would give -5000 and keep 5000.
                    if (solde >= 0) {
                        if (miMoins_7 != null) {
                            miMoins_7 = miMoins_7.clone(null);
                            super.storeInNewModel(m_7, miMoins_7);
                        }
                        //6
                        solde -= lPerteMoins_6;
                        if (solde >= 0) {
                            if (miMoins_6 != null) {
                                miMoins_6 = miMoins_6.clone(null);
                                super.storeInNewModel(m_6, miMoins_6);
                            }
                            //5
                            solde -= lPerteMoins_5;
                            if (solde >= 0) {
                                if (miMoins_5 != null) {
                                    miMoins_5 = miMoins_5.clone(null);
                                    super.storeInNewModel(m_5, miMoins_5);
                                }

                                //4
                                solde -= lPerteMoins_4;
                                if (solde >= 0) {
                                    if (miMoins_4 != null) {
                                        miMoins_4 = miMoins_4.clone(null);
                                        super.storeInNewModel(m_4, miMoins_4);
                                    }

                                    //3
                                    solde -= lPerteMoins_3;
                                    if (solde >= 0) {
                                        if (miMoins_3 != null) {
                                            miMoins_3 = miMoins_3.clone(null);
                                            super.storeInNewModel(m_3, miMoins_3);
                                        }

                                        //2
                                        solde -= lPerteMoins_2;
                                        if (solde >= 0) {
                                            if (miMoins_2 != null) {
                                                miMoins_2 = miMoins_2.clone(null);
                                                super.storeInNewModel(m_2, miMoins_2);
                                            }
                                        } else {
                                            // 2
                                            if (miMoins_2 != null) {
                                                // solde is negative here, so negating it gives the
                                                // part of this year's loss the result could not
                                                // absorb.
                                                miMoins_2 = miMoins_2.clone(new Long(solde * -1));
                                                super.storeInNewModel(m_2, miMoins_2);
                                            }
                                        }
                                    } else {
                                        // 3
                                        if (miMoins_3 != null) {
                                            miMoins_3 = miMoins_3.clone(new Long(solde * -1));
                                            super.storeInNewModel(m_3, miMoins_3);
                                        }
                                    }
                                } else {
                                    // 4
                                    if (miMoins_4 != null) {
                                        miMoins_4 = miMoins_4.clone(new Long(solde * -1));
                                        super.storeInNewModel(m_4, miMoins_4);
                                    }
                                }
                            } else {
                                //5
                                if (miMoins_5 != null) {
                                    miMoins_5 = miMoins_5.clone(new Long(solde * -1));
                                    super.storeInNewModel(m_5, miMoins_5);
                                }
                            }
                        } else {
                            //6
                            if (miMoins_6 != null) {
                                miMoins_6 = miMoins_6.clone(new Long(solde * -1));
                                super.storeInNewModel(m_6, miMoins_6);
                            }
                        }
                    } else {
                        // 7
                        if (miMoins_7 != null) {
                            // The result ran out on the oldest slot, which keeps its unabsorbed
                            // rest; minus 6 to minus 2 remain as imported.
                            miMoins_7 = miMoins_7.clone(new Long(solde * -1));
                            super.storeInNewModel(m_7, miMoins_7);
                        }
                    }
                }
            } else if (miMoins_1 != null) {
                // Reached when the result is zero, negative or not a Long. The minus 1 slot is
                // stored with its sign reversed, for example -40000 becomes 40000. An item whose
                // value is not a Long, including null, is left untouched.
                Object PerteMoins_1_obj = miMoins_1.getValue();
                if (PerteMoins_1_obj instanceof Long) {
                    lPerteMoins_1 = ((Long) PerteMoins_1_obj).longValue();
                    miMoins_1 = miMoins_1.clone(new Long(lPerteMoins_1 * -1));
                    super.storeInNewModel(m_1, miMoins_1);
                }
            }
        }
    }

    /**
     * @param date
     * @param nbreAnnee
     */
    private java.util.Date addYear(java.util.Date date, int nbreAnnee) {
        // Uses the default time zone and Calendar.add. Adding one year to 29 February 2004 yields
        // 28 February 2005, because the day is clamped to the last day of the target month.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, nbreAnnee);
        return calendar.getTime();
    }
}
