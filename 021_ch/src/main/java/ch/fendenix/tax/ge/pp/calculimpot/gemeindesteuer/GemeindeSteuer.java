/*
 * Splits income, wealth and deductions read from the data model into per-commune rows of a
 * GemeindeSteuerModel table, and derives a net income (column 24) and a net wealth (column 25) for
 * each row. The entry point setNettoEinkommenUndVermoegenProGemeinde first fills raw columns from
 * the employment tables, the self-employment table, the property tables and other items. It then
 * runs a fixed chain of steps, each reading columns that earlier steps wrote. Amounts that cannot
 * be placed in a commune go to the assessment commune set in the constructor. Deductions with no
 * commune are spread pro rata over the rows. The Netto and Total getters read only columns 24 and
 * 25, so they reflect the last run of the entry point.
 */
package ch.fendenix.tax.ge.pp.calculimpot.gemeindesteuer;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.ge.pp.calculimpot.RepartitionCalculAbstract;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only scratch values in its fields and all results in the model. Every loop walks model
 * rows by int index from 0 to 45.
 */
public class GemeindeSteuer extends RepartitionCalculAbstract {
    private static final Logger LOG = LoggerFactory.getLogger(GemeindeSteuer.class);

    /**
     * Field suffixes appended to a property row key. COMMUNES_PAYS is used by all five property
     * tables. MONTANT_FORFAITAIRE_OU_EFFECTIF_ICC is used by the occupied and PPE tables. The
     * other two are used by the rented, commercial and HLM tables.
     */
    private static final String MONTANT_EFFECTIF_ICC = ".MontantEffectifICC";

    private static final String LOYERS_ENCAISSES_ICC = ".LoyersEncaissesICC";

    private static final String MONTANT_FORFAITAIRE_OU_EFFECTIF_ICC = ".MontantForfaitaireOuEffectifICC";

    private static final String COMMUNES_PAYS = ".CommunesPays";

    /**
     * Scratch amount/commune pairs used only inside calcRevenuDependant. That method overwrites
     * them for the taxpayer and again for the spouse, so after a run they hold the spouse's
     * values, and no other method of this class reads them.
     */
    private long bonus = 0;
    private long communeBonus = 0;
    private long tantiemes = 0;
    private long communeTantiemes = 0;
    private long actions = 0;
    private long communeActions = 0;
    private long vacances = 0;
    private long communeVacances = 0;
    private long prestations = 0;
    private long communePrestations = 0;

    /**
     * Scratch values reused by calcAutreRevenuGe and calcAutreFortuneGe. Each is overwritten just
     * before use, so its value between calls carries no meaning.
     */
    private long autreRevenu = 0;
    private long autreFortune = 0;
    private long autreCommune = 0;

    /**
     * Deductions on dependent income that have no commune. They are read from the data model in
     * calculateRevenuCorrespondant and used only in that step.
     */
    private long deductionActiviteDependanteContribuable = 0;
    private long deductionActiviteDependanteConjoint = 0;

    /**
     * Model holding the per-commune table. It is obtained from GemeindeSteuerModel.singleton() and
     * receives the assessment commune before any other use.
     */
    private final GemeindeSteuerModel aGemeindeSteuerModel;

    /**
     * Passes the data model and resource to the superclass, which supplies getItemLongValue and
     * getTableRowIndexes. It then sets the assessment commune on the model. That commune is the
     * row that receives amounts with no commune of their own and the fallback dependent-income
     * deductions.
     */
    @SuppressWarnings("unchecked")
    public GemeindeSteuer(LogicModelItem.ProtectedMap dataModel, long aGemeindeCode, DataResource dataResource) {
        super(dataModel, dataResource);
        this.aGemeindeSteuerModel = GemeindeSteuerModel.singleton();
        this.aGemeindeSteuerModel.setveranlagungsgemeinde(aGemeindeCode);
    }

    /**
     * Exposes the model so callers can read columns other than 24 and 25 after a run.
     */
    public GemeindeSteuerModel getAGemeindeSteuerModel() {
        return this.aGemeindeSteuerModel;
    }

    /**
     * Returns the same bound, 46, that every loop in this class uses for row indexes.
     */
    public long getAnzahlGemeinde() {
        return 46L;
    }

    /**
     * Reads net income (column 24) by row index. With an int argument Java selects the int
     * overload of getItem, so a commune code held in an int would be treated as an index; callers
     * with a code must pass a long.
     */
    public long getNettoEinkommenFuerEinGemeinde(int gemeindeIndex) {
        return this.aGemeindeSteuerModel.getItem(gemeindeIndex, 24);
    }

    /**
     * Reads the same column through the long overload of getItem, keyed by the value passed as
     * gemeindeCode.
     */
    public long getNettoEinkommenFuerEinGemeinde(long gemeindeCode) {
        return this.aGemeindeSteuerModel.getItem(gemeindeCode, 24);
    }

    /**
     * Reads net wealth from column 25 by int row index. Column 25 holds gross wealth until
     * calcSommeFortune, the last step of a run, subtracts the pro-rata deductions.
     */
    public long getNettoVermoegeFuerEinGemeinde(int gemeindeIndex) {
        return this.aGemeindeSteuerModel.getItem(gemeindeIndex, 25);
    }

    public long getNettoVermoegenFuerEinGemeinde(long gemeindeCode) {
        return this.aGemeindeSteuerModel.getItem(gemeindeCode, 25);
    }

    /**
     * Sum of column 24 as returned by getSummeEinerRubrik. Every row that
     * calcRevenuAvantDeductions writes to column 24 is 0 or more.
     */
    public long getTotalNettoEinkommen() {
        return this.aGemeindeSteuerModel.getSummeEinerRubrik(24);
    }

    public long getTotalNettoVermoegen() {
        return this.aGemeindeSteuerModel.getSummeEinerRubrik(25);
    }

    /**
     * Runs the whole distribution, and the step order matters. Several steps overwrite a column
     * with setItem that later steps only add to with addItem, so moving a step can silently drop
     * or double amounts.
     */
    public void setNettoEinkommenUndVermoegenProGemeinde() {
        // The model is initialised before any addItem call of this run. Every later step builds on
        // what the columns hold after this call.
        this.aGemeindeSteuerModel.initialize();
        long autreRevenuGeneve = 0;
        long autreFortuneGeneve = 0;
        if (LOG.isDebugEnabled()) {
            LOG.debug("----------------------------------------");
            LOG.debug("setNettoEinkommenUndVermoegenProGemeinde");
            LOG.debug("----------------------------------------");
        }
        // Fills the raw columns. Columns 0 and 1 get the taxpayer's and spouse's dependent income.
        // Columns 2, 4 and 10 get self-employment profit, capital and deductions. Columns 6, 7 and
        // 14 get property income, value and costs.
        calcRevenuDependant();
        calcRevenuIndependant();
        calcRevenuImmeubles();
        // Both local totals start at 0 and come back holding the amounts placed in columns 8 and
        // 9. They are subtracted later so that these amounts are not also booked on the assessment
        // commune.
        autreRevenuGeneve = calcAutreRevenuGe(autreRevenuGeneve);
        autreFortuneGeneve = calcAutreFortuneGe(autreFortuneGeneve);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 8) != 0) {
                    LOG.debug("Autres revenus a Geneve [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 8));
                }
            }
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 9) != 0) {
                    LOG.debug("Autres fortunes a Geneve [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 9));
                }
            }
        }
        // Overwrites column 17 with the pro-rata result, so calcAutreRevenuCommune, which adds to
        // column 17, must run after it.
        calculateRevenuCorrespondant();
        if (LOG.isDebugEnabled()) {
            LOG.debug("   14.00 : {}", getItemLongValue("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC"));
            LOG.debug(" - 56.20 : {}", getItemLongValue("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC"));
            LOG.debug(" + 13.00 : {}", getItemLongValue("Recapitulation.RevenuEtFortune.RevenuPrestationsICC"));
            LOG.debug(" + 17.00 : {}", getItemLongValue("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC"));
            LOG.debug(" + 16.00 : {}", getItemLongValue("Recapitulation.RevenuEtFortune.RevenuAutresICC"));
            LOG.debug(" - autre revenu geneve : {}", autreRevenuGeneve);
            LOG.debug(" + 11.50 : {}", getItemLongValue("Revenu.AutresRevenusContribuable.PerteDeSalaire"));
            LOG.debug(" + 21.50 : {}", getItemLongValue("Revenu.AutresRevenusConjoint.PerteDeSalaire"));
            LOG.debug(" + 11.51 : {}", getItemLongValue("Revenu.AutresRevenusContribuable.RevenuMinimum"));
            LOG.debug(" + 21.51 : {}", getItemLongValue("Revenu.AutresRevenusConjoint.RevenuMinimum"));
            LOG.debug("- 59.10 : {}", getItemLongValue("Recapitulation.Deductions.FraisDeGardeICC"));
        }
        calcAutreRevenuCommune(autreRevenuGeneve);
        // The two deduction totals are not placed in any commune here. They are carried to
        // calculateRevenuAvantDeduction and spread pro rata over columns 22 and 25.
        long andereAbzuegeEink = calcAutreDeductionsCommune();
        long andereVermVeranlagungsgemeinde = calcAutreFortuneComune(autreFortuneGeneve);
        long andereAbzuegeVerm = calcAutreDeductionsFortune();
        // Sets column 25 from columns 4, 5, 7 and 9, then adds the unplaced wealth to the
        // assessment commune. It must therefore precede the wealth step inside
        // calculateRevenuAvantDeduction.
        calculateFortuneParCommune(andereVermVeranlagungsgemeinde);
        // The balance in column 18 needs column 17 complete and column 8 filled.
        // calculateRevenuNegatifDistribution then clears negative balances, and
        // calculateRevenuAvantDeduction builds columns 22, 24 and 25 from what is left.
        calculateRevenuMoinsDeductionsParCommune();
        calculateRevenuNegatifDistribution();
        calculateRevenuAvantDeduction(andereAbzuegeEink, andereAbzuegeVerm);
    }

    /**
     * Sums the wealth deductions that have no commune. The result is spread over column 25 by
     * calcSommeFortune in proportion to each row's wealth, and any negative item lowers the total.
     */
    private long calcAutreDeductionsFortune() {
        long andereAbzuegeVerm;
        andereAbzuegeVerm = getItemLongValue("Recapitulation.Deductions.FortuneRentesViageresPayeesICC")
                + getItemLongValue("Recapitulation.Deductions.FortuneInteretsEtDettesICC")
                + getItemLongValue("Recapitulation.Deductions.FortunePertesReporteesContribuableICC")
                + getItemLongValue("Recapitulation.Deductions.FortunePertesReporteesConjointICC")
                + getItemLongValue("Recapitulation.Deductions.DeductionSocialeICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Autres deduction sur fortune non localisees : {}", andereAbzuegeVerm);
        }
        return andereAbzuegeVerm;
    }

    /**
     * Computes the wealth booked on the assessment commune: the four listed items, minus the part
     * already placed in a commune by calcAutreFortuneGe. For example, TotalAutreFortune of 50000
     * with 20000 placed elsewhere contributes 30000 here.
     */
    private long calcAutreFortuneComune(long autreFortuneGeneve) {
        long andereVermVeranlagungsgemeinde;
        andereVermVeranlagungsgemeinde = getItemLongValue("Recapitulation.RevenuEtFortune.FortunePrestationsICC")
                + getItemLongValue("Recapitulation.RevenuEtFortune.FortuneMobilierNonCommerciauxTotal")
                + getItemLongValue("AutreRevenuEtFortune.TotalAutreFortune")
                - autreFortuneGeneve
                + getItemLongValue("Recapitulation.RevenuEtFortune.FortuneRachatAssuranceVieICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Autres fortune attribuees a la commune de domicile : {}", andereVermVeranlagungsgemeinde);
        }
        return andereVermVeranlagungsgemeinde;
    }

    /**
     * Sums the income deductions that have no commune. The total is not stored in the model; it is
     * returned and later shared out by calcRevenuAvantDeductions, and no clamping is applied.
     */
    private long calcAutreDeductionsCommune() {
        long andereAbzuegeEink;
        andereAbzuegeEink = getItemLongValue("Recapitulation.Deductions.PrimesAssuranceICC")
                + getItemLongValue("Recapitulation.Deductions.PensionsICC")
                + getItemLongValue("Recapitulation.Deductions.RentesViageresPayeesICC")
                + getItemLongValue("Recapitulation.Deductions.InteretsEtDettesICC")
                + getItemLongValue("Recapitulation.Deductions.AutresDeductionsICC")
                + getItemLongValue("Recapitulation.Deductions.FraisHandicapICC")
                + getItemLongValue("Recapitulation.Deductions.PertesReporteesContribuableICC")
                + getItemLongValue("Recapitulation.Deductions.PertesReporteesConjointICC")
                + getItemLongValue("Recapitulation.Deductions.FraisMedicauxICC")
                + getItemLongValue("Recapitulation.Deductions.DonsICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Autres deductions sur revenu non localisees : {}", andereAbzuegeEink);
        }
        return andereAbzuegeEink;
    }

    /**
     * Books income with no commune of its own on the assessment commune's column 17. Other income
     * already placed by calcAutreRevenuGe is subtracted so it is not counted both in column 8 and
     * here. For example, TotalAutresRevenus of 12000 with 5000 placed elsewhere adds 7000 from
     * that item. FraisDeGardeICC is subtracted in full at this row.
     */
    private void calcAutreRevenuCommune(long autreRevenuGeneve) {
        long andereEinkVeranlagungsgemeinde;
        andereEinkVeranlagungsgemeinde = getItemLongValue("Recapitulation.RevenuEtFortune.RevenuMobilierNonCommerciauxTotalICC")
                - getItemLongValue("Recapitulation.Deductions.DeductionRevenuMobiliersEtTitresICC")
                + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuPrestationsICC")
                + getItemLongValue("Recapitulation.RevenuEtFortune.RevenuRentesAvsAiICC")
                + getItemLongValue("AutreRevenuEtFortune.TotalAutresRevenus")
                - autreRevenuGeneve
                + getItemLongValue("Revenu.AutresRevenusContribuable.PerteDeSalaire")
                + getItemLongValue("Revenu.AutresRevenusConjoint.PerteDeSalaire")
                + getItemLongValue("Revenu.AutresRevenusContribuable.RevenuMinimum")
                + getItemLongValue("Revenu.AutresRevenusConjoint.RevenuMinimum")
                - getItemLongValue("Recapitulation.Deductions.FraisDeGardeICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Autres revenus attribues a la commune de domicile : {}", andereEinkVeranlagungsgemeinde);
        }
        // Uses addItem rather than setItem, so the pro-rata values already in column 17 for this
        // row are kept and this amount is added on top.
        this.aGemeindeSteuerModel.addItem(this.aGemeindeSteuerModel.getveranlagungsgemeinde(), 17, andereEinkVeranlagungsgemeinde);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 17) != 0) {
                    LOG.debug("Revenu de Monsieur ET Madame apres affectation des autres revenus de la commune de domicile [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 17));
                }
            }
        }
    }

    /**
     * Follows the same pattern as calcAutreRevenuGe, but for wealth in column 9. For the taxpayer,
     * the spouse and the children, the amount is booked on its commune only if isGemeindeInGenf
     * accepts that commune. A rejected amount is neither booked nor added to the returned total,
     * so calcAutreFortuneComune does not subtract it. The parameter is the running total from the
     * caller, which is 0 on the entry path.
     */
    private long calcAutreFortuneGe(long autreFortuneGeneve) {
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneContribuable");
        this.autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneContribuable");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 9, this.autreFortune);
            autreFortuneGeneve += this.autreFortune;
        }
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneConjoint");
        this.autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneConjoint");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 9, this.autreFortune);
            autreFortuneGeneve += this.autreFortune;
        }
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneCommuneEnfants");
        this.autreFortune = getItemLongValue("AutreRevenuEtFortune.Autres.FortuneEnfants");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 9, this.autreFortune);
            autreFortuneGeneve += this.autreFortune;
        }
        return autreFortuneGeneve;
    }

    /**
     * Places the taxpayer's, spouse's and children's other income in column 8 of their commune
     * when isGemeindeInGenf accepts it, and returns the running total plus the placed amounts. An
     * amount whose commune is rejected is left out of the total, so calcAutreRevenuCommune does
     * not subtract it. Each pair is read afresh before its check, so the order of the three pairs
     * does not change the result.
     */
    private long calcAutreRevenuGe(long autreRevenuGeneve) {
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneContribuable");
        this.autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuContribuable");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 8, this.autreRevenu);
            autreRevenuGeneve += this.autreRevenu;
        }
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneConjoint");
        this.autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuConjoint");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 8, this.autreRevenu);
            autreRevenuGeneve += this.autreRevenu;
        }
        this.autreCommune = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuCommuneEnfants");
        this.autreRevenu = getItemLongValue("AutreRevenuEtFortune.Autres.RevenuEnfants");
        if (this.aGemeindeSteuerModel.isGemeindeInGenf(this.autreCommune)) {
            this.aGemeindeSteuerModel.addItem(this.autreCommune, 8, this.autreRevenu);
            autreRevenuGeneve += this.autreRevenu;
        }
        return autreRevenuGeneve;
    }

    /**
     * Fills column 0 with the taxpayer's dependent income and column 1 with the spouse's. Each
     * comes from an employment table plus five separate amount/commune pairs. Every amount is
     * added to the commune read alongside it, so one commune can collect several amounts.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    private void calcRevenuDependant() {
        String tableName = "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable";
        Collection<String> coll = getTableRowIndexes(tableName);
        // getTableRowIndexes can return null or an empty collection. Both cases skip the loop and
        // leave the column as it was.
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + ".Commune");
                long value = getItemLongValue(basekey + ".RevenuBrut");
                // addItem receives the commune value exactly as read from the row, while the debug
                // loops below address the same column by int index from 0 to 45.
                this.aGemeindeSteuerModel.addItem(commune, 0, value);
            }
        }
        // These five pairs are added unconditionally, even when an amount is 0. What addItem does
        // with a commune value of 0 is decided by the model.
        this.bonus = getItemLongValue("Revenu.AutresRevenusContribuable.BonusRevenu");
        this.communeBonus = getItemLongValue("Revenu.AutresRevenusContribuable.BonusCommune");
        this.aGemeindeSteuerModel.addItem(this.communeBonus, 0, this.bonus);
        this.tantiemes = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesRevenu");
        this.communeTantiemes = getItemLongValue("Revenu.AutresRevenusContribuable.TantiemesCommune");
        this.aGemeindeSteuerModel.addItem(this.communeTantiemes, 0, this.tantiemes);
        this.actions = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsRevenu");
        this.communeActions = getItemLongValue("Revenu.AutresRevenusContribuable.ActionsCommune");
        this.aGemeindeSteuerModel.addItem(this.communeActions, 0, this.actions);
        this.vacances = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesRevenu");
        this.communeVacances = getItemLongValue("Revenu.AutresRevenusContribuable.VacancesCommune");
        this.aGemeindeSteuerModel.addItem(this.communeVacances, 0, this.vacances);
        this.prestations = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsRevenu");
        this.communePrestations = getItemLongValue("Revenu.AutresRevenusContribuable.PrestationsCommune");
        this.aGemeindeSteuerModel.addItem(this.communePrestations, 0, this.prestations);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 0) != 0) {
                    LOG.debug("Revenu dependant Contribuable [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 0));
                }
            }
        }

        // Repeats the reading for the spouse into column 1. It reuses the scratch fields,
        // overwriting the taxpayer's values.
        tableName = "Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint";
        coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + ".Commune");
                long value = getItemLongValue(basekey + ".RevenuBrut");
                this.aGemeindeSteuerModel.addItem(commune, 1, value);
            }
        }

        this.bonus = getItemLongValue("Revenu.AutresRevenusConjoint.BonusRevenu");
        this.communeBonus = getItemLongValue("Revenu.AutresRevenusConjoint.BonusCommune");
        this.aGemeindeSteuerModel.addItem(this.communeBonus, 1, this.bonus);
        this.tantiemes = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesRevenu");
        this.communeTantiemes = getItemLongValue("Revenu.AutresRevenusConjoint.TantiemesCommune");
        this.aGemeindeSteuerModel.addItem(this.communeTantiemes, 1, this.tantiemes);
        this.actions = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsRevenu");
        this.communeActions = getItemLongValue("Revenu.AutresRevenusConjoint.ActionsCommune");
        this.aGemeindeSteuerModel.addItem(this.communeActions, 1, this.actions);
        this.vacances = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesRevenu");
        this.communeVacances = getItemLongValue("Revenu.AutresRevenusConjoint.VacancesCommune");
        this.aGemeindeSteuerModel.addItem(this.communeVacances, 1, this.vacances);
        this.prestations = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsRevenu");
        this.communePrestations = getItemLongValue("Revenu.AutresRevenusConjoint.PrestationsCommune");
        this.aGemeindeSteuerModel.addItem(this.communePrestations, 1, this.prestations);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 1) != 0) {
                    LOG.debug("Revenu dependant Conjoint [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 1));
                }
            }
        }
    }

    /**
     * For each self-employment row, books net profit in column 2, balance-sheet capital in column
     * 4 and the row's deductions in column 10, all on the business commune.
     * calculateRevenuMoinsDeductionsParCommune later subtracts column 10 from the same row.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    private void calcRevenuIndependant() {
        String tableName = "Revenu.ActiviteIndependante.Independant";
        Collection<String> coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + ".CoordonneesEntreprise.Commune");
                long revenu = getItemLongValue(basekey + ".PertesEtProfits.BeneficeNet");
                long fortune = getItemLongValue(basekey + ".Bilan.TotalCapital");
                long deduction = getItemLongValue(basekey + ".Deductions.TotalDeductionsICC");
                this.aGemeindeSteuerModel.addItem(commune, 2, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 4, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 10, deduction);
            }
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 2) != 0) {
                    LOG.debug("Revenu independant Contribuable [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 2));
                }
                if (this.aGemeindeSteuerModel.getItem(i, 4) != 0) {
                    LOG.debug("Fortune independant Contribuable [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 4));
                }
                if (this.aGemeindeSteuerModel.getItem(i, 10) != 0) {
                    LOG.debug("Deduction sur revenu independant Contribuable [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 10));
                }
            }
        }
    }

    /**
     * Reads the five property tables into the same three columns: income into 6, value into 7 and
     * costs into 14. The tables differ only in which field supplies each figure, such as collected
     * rent for rented buildings versus a rental value for occupied ones.
     */
    private void calcRevenuImmeubles() {
        String tableName = "Immeubles.ImmeublesOccupes.ImmeublesOccupes";
        Collection<String> coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + COMMUNES_PAYS);
                long revenu = getItemLongValue(basekey + ".ValeurLocativeCantonale");
                long fortune = getItemLongValue(basekey + ".CapitalApresAbattement");
                long deduction = getItemLongValue(basekey + MONTANT_FORFAITAIRE_OU_EFFECTIF_ICC);
                // Several properties in the same commune accumulate in that commune's row.
                this.aGemeindeSteuerModel.addItem(commune, 6, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 7, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 14, deduction);
            }
        }

        tableName = "Immeubles.ImmeublesLoues.ImmeublesLoues";
        coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + COMMUNES_PAYS);
                long revenu = getItemLongValue(basekey + LOYERS_ENCAISSES_ICC);
                long fortune = getItemLongValue(basekey + ".MontantLoyersCapitalisesOuFortuneImmeuble");
                long deduction = getItemLongValue(basekey + MONTANT_EFFECTIF_ICC);
                this.aGemeindeSteuerModel.addItem(commune, 6, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 7, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 14, deduction);
            }
        }

        tableName = "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux";
        coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + COMMUNES_PAYS);
                long revenu = getItemLongValue(basekey + LOYERS_ENCAISSES_ICC);
                long fortune = getItemLongValue(basekey + ".CapitalSelonEstimation");
                long deduction = getItemLongValue(basekey + MONTANT_EFFECTIF_ICC);
                this.aGemeindeSteuerModel.addItem(commune, 6, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 7, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 14, deduction);
            }
        }

        tableName = "Immeubles.ImmeublesPPE.ImmeublesPPE";
        coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + COMMUNES_PAYS);
                long revenu = getItemLongValue(basekey + ".ValeurLocativeApresAbattementICC");
                long fortune = getItemLongValue(basekey + ".CapitalApresAbattement");
                long deduction = getItemLongValue(basekey + MONTANT_FORFAITAIRE_OU_EFFECTIF_ICC);
                this.aGemeindeSteuerModel.addItem(commune, 6, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 7, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 14, deduction);
            }
        }

        tableName = "Immeubles.ImmeublesHLM.ImmeublesHLM";
        coll = getTableRowIndexes(tableName);
        if (coll != null && !coll.isEmpty()) {
            for (String key : coll) {
                String basekey = tableName + "." + key;
                long commune = getItemLongValue(basekey + COMMUNES_PAYS);
                long revenu = getItemLongValue(basekey + LOYERS_ENCAISSES_ICC);
                long fortune = getItemLongValue(basekey + ".EtatDesLoyersCapitalises");
                long deduction = getItemLongValue(basekey + MONTANT_EFFECTIF_ICC);
                this.aGemeindeSteuerModel.addItem(commune, 6, revenu);
                this.aGemeindeSteuerModel.addItem(commune, 7, fortune);
                this.aGemeindeSteuerModel.addItem(commune, 14, deduction);
            }
        }

        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 6) != 0) {
                    LOG.debug("Revenu sur immeubles [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 6));
                }
                if (this.aGemeindeSteuerModel.getItem(i, 7) != 0) {
                    LOG.debug("Fortune sur immeubles [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 7));
                }
                if (this.aGemeindeSteuerModel.getItem(i, 14) != 0) {
                    LOG.debug("Deductions sur immeubles [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 14));
                }
            }
            LOG.debug("Revenu total immeubles : {}", this.aGemeindeSteuerModel.getSummeEinerRubrik(6));
            LOG.debug("Fortune total immeubles : {}", this.aGemeindeSteuerModel.getSummeEinerRubrik(7));
            LOG.debug("Deduction total immeubles : {}", this.aGemeindeSteuerModel.getSummeEinerRubrik(14));
        }
    }

    /**
     * Spreads each spouse's dependent-income deduction over the communes in proportion to their
     * dependent income. Taxpayer results go to column 15, spouse results to column 16, and their
     * sum to column 17.
     */
    @SuppressWarnings("checkstyle:MethodLength")
    private void calculateRevenuCorrespondant() {
        long summeEinkommenUnselbstMann = this.aGemeindeSteuerModel.getSummeEinerRubrik(0);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Total des revenus dependants Monsieur : {}", summeEinkommenUnselbstMann);
        }
        this.deductionActiviteDependanteContribuable = getItemLongValue("Recapitulation.Deductions.DeductionRevenuDependantContribuableICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Total des deductions non localisees Monsieur : {}", this.deductionActiviteDependanteContribuable);
        }
        // Example: column 0 holds 60000 in one row and 40000 in another, so the sum is 100000, and
        // the deduction is 5000. The first row gets 60000 - 5000*60000/100000 = 57000 and the
        // second gets 38000. Multiplying before dividing keeps long arithmetic exact until the
        // final division, which truncates toward zero. If the sum is 0 or negative, only the
        // assessment commune's row is set, to minus the deduction, and other rows keep what the
        // model held.
        if (summeEinkommenUnselbstMann > 0) {
            for (int i = 0; i < 46; i++) {
                long value = this.aGemeindeSteuerModel.getItem(i, 0) - this.deductionActiviteDependanteContribuable * this.aGemeindeSteuerModel
                        .getItem(i, 0) / summeEinkommenUnselbstMann;
                // Every row of column 15 is overwritten here. Rows with no dependent income get 0,
                // because deduction*0/sum is 0.
                this.aGemeindeSteuerModel.setItem(i, 15, value);
            }
        } else {
            // Ohne unselbstaendiges Einkommen geht der Abzug ganz an die Veranlagungsgemeinde
            this.aGemeindeSteuerModel.setItem(this.aGemeindeSteuerModel.getveranlagungsgemeinde(), 15, 0 - this.deductionActiviteDependanteContribuable);
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 15) != 0) {
                    LOG.debug("Revenu de Monsieur apres affectation des deductions au prorata [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 15));
                }
            }
        }
        long summeEinkommenUnselbstFrau = this.aGemeindeSteuerModel.getSummeEinerRubrik(1);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Total des revenus dependants Madame : {}", summeEinkommenUnselbstFrau);
        }
        this.deductionActiviteDependanteConjoint = getItemLongValue("Recapitulation.Deductions.DeductionRevenuDependantConjointICC");
        if (LOG.isDebugEnabled()) {
            LOG.debug("Total des deductions non localisees Madame: {}", this.deductionActiviteDependanteConjoint);
        }
        // Applies the same pro-rata rule to the spouse, using column 1 as input and column 16 as
        // output.
        if (summeEinkommenUnselbstFrau > 0) {
            for (int i = 0; i < 46; i++) {
                long value = this.aGemeindeSteuerModel.getItem(i, 1) - this.deductionActiviteDependanteConjoint * this.aGemeindeSteuerModel
                        .getItem(i, 1) / summeEinkommenUnselbstFrau;
                this.aGemeindeSteuerModel.setItem(i, 16, value);
            }
        } else {
            // Ohne unselbstaendiges Einkommen geht der Abzug ganz an die Veranlagungsgemeinde
            this.aGemeindeSteuerModel.setItem(this.aGemeindeSteuerModel.getveranlagungsgemeinde(), 16, 0 - this.deductionActiviteDependanteConjoint);
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 16) != 0) {
                    LOG.debug("Revenu de Madame apres affectation des deductions au prorata [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 16));
                }
            }
        }
        // Column 17 is overwritten for every row, so anything written to it before this loop is
        // lost.
        for (int i = 0; i < 46; i++) {
            long contribuable = this.aGemeindeSteuerModel.getItem(i, 15);
            long conjoint = this.aGemeindeSteuerModel.getItem(i, 16);
            this.aGemeindeSteuerModel.setItem(i, 17, contribuable + conjoint);
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 17) != 0) {
                    LOG.debug("Revenu de Monsieur ET Madame apres affectation des deductions au prorata [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 17));
                }
            }
        }
    }

    /**
     * Gross wealth per row is the sum of columns 4, 5, 7 and 9, which overwrites column 25.
     * Unplaced wealth is then added to the assessment commune with addItem, so this order must
     * hold.
     */
    private void calculateFortuneParCommune(long andereVermVeranlagungsgemeinde) {
        long abzielen;
        for (int i = 0; i < 46; i++) {
            abzielen = this.aGemeindeSteuerModel.getItem(i, 4)
                    + this.aGemeindeSteuerModel.getItem(i, 5)
                    + this.aGemeindeSteuerModel.getItem(i, 7)
                    + this.aGemeindeSteuerModel.getItem(i, 9);
            this.aGemeindeSteuerModel.setItem(i, 25, abzielen);
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 25) != 0) {
                    LOG.debug("Fortune totale brutte [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 25));
                }
            }
        }
        this.aGemeindeSteuerModel.addItem(this.aGemeindeSteuerModel.getveranlagungsgemeinde(), 25, andereVermVeranlagungsgemeinde);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 25) != 0) {
                    LOG.debug("Fortune total apres affectation des autres fortune de la commune de domicile [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 25));
                }
            }
        }
    }

    /**
     * Computes the balance per row in column 18: income columns 17, 2, 3, 6 and 8, minus deduction
     * columns 10, 11 and 14. For example, 17 = 50000, 6 = 12000 and 14 = 15000 give 47000. A row
     * with only property income of 2000 and costs of 5000 gives -3000, which
     * calculateRevenuNegatifDistribution handles.
     */
    private void calculateRevenuMoinsDeductionsParCommune() {
        for (int i = 0; i < 46; i++) {
            this.aGemeindeSteuerModel.setItem(i,
                    18,
                    this.aGemeindeSteuerModel.getItem(i, 17)
                            + this.aGemeindeSteuerModel.getItem(i, 2)
                            + this.aGemeindeSteuerModel.getItem(i, 3)
                            - this.aGemeindeSteuerModel.getItem(i, 10)
                            - this.aGemeindeSteuerModel.getItem(i, 11)
                            + this.aGemeindeSteuerModel.getItem(i, 6)
                            - this.aGemeindeSteuerModel.getItem(i, 14)
                            + this.aGemeindeSteuerModel.getItem(i, 8));
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 18) != 0) {
                    LOG.debug("Solde du revenu apres deduction directement liees [{}] : {}", i, this.aGemeindeSteuerModel
                            .getItem(i, 18));
                }
            }
        }
    }

    /**
     * Moves each negative balance in column 18 onto the positive rows, recording each row's
     * accumulated share in column 20. The negative row's columns 18 and 20 are then zeroed.
     */
    private void calculateRevenuNegatifDistribution() {
        long verteilungNegativEinkommen;
        // Negative Salden werden anteilsmaessig auf die Gemeinden mit positivem Saldo verteilt
        for (int i = 0; i < 46; i++) {
            long einkommenMinusAbzuegeA = this.aGemeindeSteuerModel.getItem(i, 18);
            // Rows are handled in index order. A negative row zeroed here is no longer positive,
            // so it never receives a share from a later negative row.
            if (einkommenMinusAbzuegeA < 0) {
                for (int j = 0; j < 46; j++) {
                    long einkommenMinusAbzuegeB = this.aGemeindeSteuerModel.getItem(j, 18);
                    if (i != j) {
                        if (einkommenMinusAbzuegeB > 0) {
                            // The share is the absolute negative amount times this row's positive
                            // balance, divided by getTotalEinkommenMinusAbzuege. It is computed in
                            // float and rounded with Math.round to an int. Example: a negative row
                            // of -1000 and positive rows of 3000 and 1000, with a total of 4000,
                            // give shares of 750 and 250. A total of 0 makes the float division
                            // infinite, and Math.round then returns Integer.MAX_VALUE.
                            verteilungNegativEinkommen = Math.round((float) Math.abs(einkommenMinusAbzuegeA)
                                    * einkommenMinusAbzuegeB / this.aGemeindeSteuerModel.getTotalEinkommenMinusAbzuege());
                            // The share is added to any earlier value in column 20 for that row.
                            this.aGemeindeSteuerModel.setItem(j, 20, this.aGemeindeSteuerModel.getItem(j, 20) + verteilungNegativEinkommen);
                        }
                    }
                }
                // Both columns are reset, so this row ends the step with a balance of 0 and no
                // share to subtract.
                this.aGemeindeSteuerModel.setItem(i, 20, 0L);
                this.aGemeindeSteuerModel.setItem(i, 18, 0L);
            }
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 20) != 0) {
                    LOG.debug("Repartition du revenu negatif[{}] {}", i, this.aGemeindeSteuerModel.getItem(i, 20));
                }
            }
        }
    }

    /**
     * Builds column 22 as the balance minus the received negative share. It then spreads the
     * unplaced income and wealth deductions pro rata over columns 22 and 25, writing the net
     * values to columns 24 and 25.
     */
    private void calculateRevenuAvantDeduction(long andereAbzuegeEink, long andereAbzuegeVerm) {
        long summeEinkommenVorAndereAbzuege;
        long einkommenMinusAbzuege;
        long verteilungNegativEinkommen;
        for (int i = 0; i < 46; i++) {
            einkommenMinusAbzuege = this.aGemeindeSteuerModel.getItem(i, 18);
            verteilungNegativEinkommen = this.aGemeindeSteuerModel.getItem(i, 20);
            // Continuing the earlier example, the row with balance 3000 and share 750 gets 2250,
            // and the row with 1000 and 250 gets 750. Their sum, 3000, equals the positive 4000
            // less the negative 1000.
            this.aGemeindeSteuerModel.setItem(i, 22,
                    einkommenMinusAbzuege - verteilungNegativEinkommen);
        }
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 22) != 0) {
                    LOG.debug("Sous-total avant repartition autres deductions[{}] {}", i, this.aGemeindeSteuerModel.getItem(i, 22));
                }
            }
        }
        summeEinkommenVorAndereAbzuege = this.aGemeindeSteuerModel.getSummeEinerRubrik(22);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Somme des revenus avant repartition des autres deductions : {}", summeEinkommenVorAndereAbzuege);
        }
        calcRevenuAvantDeductions(andereAbzuegeEink, summeEinkommenVorAndereAbzuege);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 24) != 0) {
                    LOG.debug("Revenu net apres deductions non localisees[{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 24));
                }
            }
        }
        // The wealth total is taken before calcSommeFortune overwrites column 25, so each row's
        // share is based on gross wealth.
        final long summeVermoegen = this.aGemeindeSteuerModel.getSummeEinerRubrik(25);
        calcSommeFortune(andereAbzuegeVerm, summeVermoegen);
        if (LOG.isDebugEnabled()) {
            for (int i = 0; i < 46; i++) {
                if (this.aGemeindeSteuerModel.getItem(i, 25) != 0) {
                    LOG.debug("Fortune nette [{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 25));
                }
            }
        }
    }

    /**
     * When total wealth is above 0, each row loses a share of the unplaced wealth deductions in
     * proportion to its wealth, and the result is floored at 0. Example: rows of 200000 and 50000
     * with deductions of 25000 get shares of 20000 and 5000, leaving 180000 and 45000. When the
     * total is 0 or less, column 25 is left unchanged.
     */
    private void calcSommeFortune(long andereAbzuegeVerm, long summeVermoegen) {
        long entsprechendAndereAbzuege;
        long vermoegen;
        float prozent;
        if (summeVermoegen > 0) {
            for (int i = 0; i < 46; i++) {
                prozent = (float) this.aGemeindeSteuerModel.getItem(i, 25) / summeVermoegen;
                // The float product is cast to long, which truncates toward zero. A row's share
                // can therefore be one unit below the exact value, and float precision can shift
                // large amounts further.
                entsprechendAndereAbzuege = (long) (prozent * andereAbzuegeVerm);
                vermoegen = this.aGemeindeSteuerModel.getItem(i, 25);
                if (vermoegen - entsprechendAndereAbzuege > 0) {
                    this.aGemeindeSteuerModel.setItem(i, 25, vermoegen - entsprechendAndereAbzuege);
                } else {
                    this.aGemeindeSteuerModel.setItem(i, 25, 0L);
                }
            }
        }
    }

    /**
     * Computes net income in column 24: each row loses a share of the unplaced income deductions
     * in proportion to its column 22, floored at 0. Example: rows of 30000 and 10000 with
     * deductions of 8000 get shares of 6000 and 2000, leaving 24000 and 8000. If the total is 0 or
     * less, nothing is written and column 24 keeps what the model held.
     */
    private void calcRevenuAvantDeductions(long andereAbzuegeEink, long summeEinkommenVorAndereAbzuege) {
        long entsprechendAndereAbzuege;
        long einkommenVorAndereAbzuege;
        float prozent;
        if (summeEinkommenVorAndereAbzuege > 0) {
            for (int i = 0; i < 46; i++) {
                prozent = (float) this.aGemeindeSteuerModel.getItem(i, 22) / summeEinkommenVorAndereAbzuege;
                entsprechendAndereAbzuege = (long) (prozent * andereAbzuegeEink);
                einkommenVorAndereAbzuege = this.aGemeindeSteuerModel.getItem(i, 22);
                if (LOG.isDebugEnabled() && this.aGemeindeSteuerModel.getItem(i, 22) != 0) {
                    LOG.debug("REVENU AVANT DEDUCTION[{}] : {}", i, einkommenVorAndereAbzuege);
                    LOG.debug("DEDUCTION AU PRORATA[{}] : {}", i, entsprechendAndereAbzuege);
                }
                // A share larger than the row's income yields 0 rather than a negative amount. The
                // excess is not moved to other rows.
                if (einkommenVorAndereAbzuege - entsprechendAndereAbzuege > 0) {
                    this.aGemeindeSteuerModel.setItem(i, 24, einkommenVorAndereAbzuege - entsprechendAndereAbzuege);
                } else {
                    this.aGemeindeSteuerModel.setItem(i, 24, 0L);
                }
                if (LOG.isDebugEnabled() && this.aGemeindeSteuerModel.getItem(i, 24) != 0) {
                    LOG.debug("REVENU NET APRES DEDUCTION[{}] : {}", i, this.aGemeindeSteuerModel.getItem(i, 24));
                }
            }
        }
    }
}
