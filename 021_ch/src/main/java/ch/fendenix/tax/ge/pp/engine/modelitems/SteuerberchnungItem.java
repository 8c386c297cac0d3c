/*
 * Rebuilds, on every data change, a read-only table of communal tax amounts per commune. It first
 * settles the taxation commune from the year-end address or the declared commune, then reads that
 * commune's privileged share and additional-centimes rate from a shared singleton model. The first
 * row holds the privileged part of the base tax on income and wealth. The remaining base tax is
 * split across communes in proportion to each commune's share of net income and net wealth, as
 * computed by GemeindeSteuer. The taxation commune gets the next row, and every other commune with
 * positive income or wealth gets a row of its own. All figures live in instance fields that
 * initialize() clears at the start of each run, so the steps in dataChanged must keep their order.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.ge.pp.calculimpot.RepartitionCalculAbstract;
import ch.fendenix.tax.ge.pp.calculimpot.centimesadditionnels.CentimesAdditionnelsPartPrivilegieeModel;
import ch.fendenix.tax.ge.pp.calculimpot.gemeindesteuer.GemeindeSteuer;
import ch.fendenix.tax.ge.pp.calculimpot.gemeindesteuer.GemeindeSteuerModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SteuerberchnungItem, berechnet die Gemeindesteuer pro Gemeinde und
 * schreibt sie in die Tabelle.
 */
public class SteuerberchnungItem extends PPLogicModelItem {

    private static final Logger LOG = LoggerFactory.getLogger(SteuerberchnungItem.class);
    /**
     * Data model passed to the most recent dataChanged call; the getItem* helpers read from it, so
     * they only work once dataChanged has stored it.
     */
    private LogicModelItem.ProtectedMap dataModel;

    private static final boolean DEBUG = false;

    /**
     * Zero means no taxation commune was found; getVeranlagungsgemeindeCode() then returns
     * COMMUNE_PAR_DEFAUT instead.
     */
    private long veranlagungsgemeindeCode = 0L;
    /**
     * Rebuilt on every dataChanged call for the current taxation commune; the income and wealth
     * totals come from it.
     */
    private GemeindeSteuer gemeindeSteuer = null;

    /**
     * Commune indexes and codes convert as code = index + 6600 + 1, so index 0 gives 6601 and
     * index 20 gives 6621; the reverse is index = code - 6600 - 1.
     */
    private static final long GEMEINDE_CODE_PREFIX = 6600l;
    /**
     * Fallback code used when the chosen commune is not in the canton, and returned by the getter
     * while no code is set.
     */
    private static final long COMMUNE_PAR_DEFAUT = 6621l;

    /**
     * Per-commune shares of the remaining base tax; they are overwritten for each table row
     * written after the first.
     */
    private double impotCantonalSurRevenuParCommune = 0.0;
    private double impotCantonalSurFortuneParCommune = 0.0;
    /**
     * Running sum of the communal tax over all rows of one run; initialize() clears it.
     */
    private double totalImpotCommunal = 0.0;

    /**
     * Rates for the current commune, read from CentimesAdditionnelsPartPrivilegieeModel;
     * centimesAdditionnels is reloaded for each commune row.
     */
    private double partPrivilegiee = 0.0;
    private double centimesAdditionnels = 0.0;

    private double impotPrivilegieRevenu = 0.0;
    private double soldeImpotBaseSurRevenu = 0.0;

    private double impotBaseSurFortune = 0.0;
    private double impotPrivilegieFortune = 0.0;
    private double soldeImpotBaseSurFortune = 0.0;

    private double impotCommunal = 0.0;

    /**
     * Target columns 1 to 7 of the table, resolved in additionalInitializeReferences before any
     * cell is written.
     */
    private final Reference column1;
    private final Reference column2;
    private final Reference column3;
    private final Reference column4;
    private final Reference column5;
    private final Reference column6;
    private final Reference column7;

    /**
     * Instanziert ein neues SteuerberchnungItem.
     */
    public SteuerberchnungItem(final String name, final Reference sourceItems, final Reference table,
            final Reference column1,
            final Reference column2,
            final Reference column3,
            final Reference column4,
            final Reference column5,
            final Reference column6,
            final Reference column7) {
        super(name, sourceItems, table);

        this.column1 = column1;
        this.column2 = column2;
        this.column3 = column3;
        this.column4 = column4;
        this.column5 = column5;
        this.column6 = column6;
        this.column7 = column7;

    }

    /**
     * Stuft die Referenzen hoch.
     *
     * @param items
     *            die referenzierten Items
     * @throws InvalidModelException
     * @see LogicModelItem#additionalInitializeReferences(Map)
     */
    @Override
    protected void additionalInitializeReferences(final Map items) throws InvalidModelException {
        // Referenzen hochstufen
        super.additionalInitializeReferences(items);
        // Resolves all seven column references against the same item map the superclass has just
        // processed.
        this.column1.initializeReference(items, this, true);
        this.column2.initializeReference(items, this, true);
        this.column3.initializeReference(items, this, true);
        this.column4.initializeReference(items, this, true);
        this.column5.initializeReference(items, this, true);
        this.column6.initializeReference(items, this, true);
        this.column7.initializeReference(items, this, true);
    }

    /**
     * Converts a zero-based commune index into a commune code, e.g. index 4 gives 4 + 6600 + 1 =
     * 6605.
     */
    public Long buildGemeindeCode(final int aGemeindeIndex) {
        final long gemeindeCodePrefix = GEMEINDE_CODE_PREFIX;

        return aGemeindeIndex + gemeindeCodePrefix + 1;
    }

    /**
     * Der Zustand wird immer grün gesetzt.
     *
     * @return true
     */
    @Override
    protected boolean hasAnInitialGreenState() {
        // The computed table starts in the green state without any check.
        return true;
    }

    @Override
    public boolean isReadonly() {
        // Cells are derived entirely from other data, so the item cannot be edited.
        return true;
    }

    /**
     * Wird aufgerufen, wenn sich ein Wert in diesem oder in einem Datenmodell geändert hat.<br/>
     *
     * @param dm
     *            Das Datenmodell, in dem sich der Wert geändert hat
     * @param modelItemKey
     *            Der Schlüssel des Items, das sich geändert hat
     * @param itemBeforeChange
     *            Die {@link ModelItemDTO} vor der Änderung
     * @param itemAfterChange
     *            Die {@link ModelItemDTO} nach der Änderung
     * @param changedEventsOnlyOutsideOfThisTable
     *            Angabe, ob die Änderung aus einem anderen als
     *            dem zum Item gehörigen RowModel gefeuert wurde
     */
    @Override
    public void dataChanged(final LogicModelItem.ProtectedMap dm, final String modelItemKey,
            final ModelItemDTO itemBeforeChange,
            final ModelItemDTO itemAfterChange, final String changedEventsOnlyOutsideOfThisTable) {

        // Stored first, because every getItem* call below reads through this field.
        dataModel = dm;

        // Clears the rows from the previous run; without this, rows for communes that no longer
        // qualify would stay in the table.
        this.resetAndClearTable(dm);

        int currentRow = FIRST_LINE_INDEX;

        // Must run before determineVeranlagungsgemeinde: it resets the code to 0 and reloads the
        // rate model that the later lookups use.
        initialize();

        determineVeranlagungsgemeinde();

        gemeindeSteuer = new GemeindeSteuer(dm, this.getVeranlagungsgemeindeCode(), this.getDataResource());
        // Fills the per-commune net income and wealth that the getNetto* and total getters below
        // read.
        gemeindeSteuer.setNettoEinkommenUndVermoegenProGemeinde();

        // Both rates are looked up by the taxation commune code, e.g. 6621 when no commune was
        // found.
        setPartPrivilegiee(getVeranlagungsgemeindeCode());
        setCentimesAdditionnels(getVeranlagungsgemeindeCode());

        // impot de base sur le revenu
        final double ibr = getItemDoubleValue("Recapitulation.CalculImpot.ImpotDeBaseSurRevenu");
        // Privileged income tax = base tax × privileged share; e.g. a base tax of 10000 with a
        // share of 0.3 gives 3000.
        setImpotPrivilegieRevenu(ibr, this.partPrivilegiee);

        // Spalte 1 - Code de la commune de taxation
        createTableCell(this.column1, dm, currentRow, this.getVeranlagungsgemeindeCode());

        // Spalte 2 - Revenu net imposable
        createTableCell(this.column2, dm, currentRow, (long) 0);

        // Spalte 3 - Fortune nette imposable
        createTableCell(this.column3, dm, currentRow, (long) 0);

        // Spalte 4 - Impôt de base sur le revenu privilégié
        createTableCell(this.column4, dm, currentRow, this.impotPrivilegieRevenu);

        // solde de l`impôt de base sur le revenu
        setSoldeImpotBaseSurRevenu(ibr - getImpotPrivilegieRevenu());

        // impot de base sur la fortune
        this.impotBaseSurFortune = getItemDoubleValue("Recapitulation.CalculImpot.ImpotDeBaseSurFortune");
        setImpotPrivilegieFortune(this.impotBaseSurFortune, this.partPrivilegiee);
        // Spalte 5 - Impôt de base sur la fortune privilégié
        createTableCell(this.column5, dm, currentRow, getImpotPrivilegieFortune());

        // Spalte 6 - Centimes additionnels
        setSoldeImpotBaseSurFortune(this.impotBaseSurFortune - getImpotPrivilegieFortune());
        createTableCell(this.column6, dm, currentRow, this.centimesAdditionnels);

        // Spalte 7 - Impôt général => impot communal
        setImpotCommunal(getImpotPrivilegieRevenu() + getImpotPrivilegieFortune(), this.centimesAdditionnels);
        // impotCommunal was just computed as (privileged income + privileged wealth) × centimes /
        // 100; e.g. (3000 + 500) × 45 / 100 = 1575, which is then added to the run total.
        this.addTotalImpotCommunal(getImpotCommunal());
        createTableCell(this.column7, dm, currentRow, getImpotCommunal());

        // *******************************************
        // berechnen Steuerwert für die Commune Veranlagung
        // Spalte 2 - Revenu net imposable
        final double revenuImposableCommune = gemeindeSteuer.getNettoEinkommenFuerEinGemeinde(getVeranlagungsgemeindeCode());
        // The commune's share of the remaining income base tax is remaining × commune income /
        // total income; e.g. 7000 × 60000 / 80000 = 5250. When the total is 0, the division is
        // skipped and the field keeps its current value.
        setImpotCantonalSurRevenuParCommune(this.soldeImpotBaseSurRevenu, revenuImposableCommune,
                this.getTotalBesteuerbarEinkommen());

        // Spalte 3 - Fortune nette imposable
        final long fortuneImposableCommune = gemeindeSteuer.getNettoVermoegenFuerEinGemeinde(getVeranlagungsgemeindeCode());
        // Wealth share, worked the same way as the income share, from the remaining wealth base
        // tax and the total net wealth.
        setImpotCantonalSurFortuneParCommune(this.soldeImpotBaseSurFortune, fortuneImposableCommune,
                this.getTotalBesteuerbarVermoegen());

        // Spalte 7 - Impôt communal => impot général
        this.centimesAdditionnels = getCentimesAdditionnels(getVeranlagungsgemeindeCode());
        // Communal tax for the taxation commune's row: the sum of both cantonal shares × centimes
        // / 100, using a freshly read rate.
        setImpotCommunal(getImpotCantonalSurRevenuParCommune() + getImpotCantonalSurFortuneParCommune(),
                this.centimesAdditionnels);
        this.addTotalImpotCommunal(getImpotCommunal());

        // The second row belongs to the taxation commune itself; the first row was the privileged
        // part.
        currentRow++;

        // Spalte 1 - Code de la commune de taxation
        createTableCell(this.column1, dm, currentRow, this.getVeranlagungsgemeindeCode());
        // Spalte 2 - Revenu net imposable
        if (revenuImposableCommune > 0) {
            // Only positive amounts are shown; zero or negative values leave a null cell.
            createTableCell(this.column2, dm, currentRow, revenuImposableCommune);
        } else {
            createTableCell(this.column2, dm, currentRow, (Double) null);
        }
        // Spalte 3 - Fortune nette imposable
        if (fortuneImposableCommune > 0) {
            // Net wealth is a long and is widened to double for the cell.
            createTableCell(this.column3, dm, currentRow, (double) fortuneImposableCommune);
        } else {
            createTableCell(this.column3, dm, currentRow, (Double) null);
        }
        // Spalte 4 - Impôt de base sur le revenu privilégié
        createTableCell(this.column4, dm, currentRow, getImpotCantonalSurRevenuParCommune());
        // Spalte 5 - Impôt de base sur la fortune privilégié
        createTableCell(this.column5, dm, currentRow, getImpotCantonalSurFortuneParCommune());
        // Spalte 6 - Centimes additionnels
        createTableCell(this.column6, dm, currentRow, this.centimesAdditionnels);
        // Spalte 7 - Impôt général => impot communal
        createTableCell(this.column7, dm, currentRow, getImpotCommunal());

        // *******************************************
        for (int i = 0; i < gemeindeSteuer.getAnzahlGemeinde(); i++) {
            // Turns the taxation commune code back into an index, e.g. 6621 - 6600 - 1 = 20, so
            // the loop can skip the commune that already has its own row.
            final long communeDeDomicile = getVeranlagungsgemeindeCode() - GEMEINDE_CODE_PREFIX - 1;

            // berechnen Steuerwert für die andere Communen
            // Spalte 2 - Revenu net imposable
            final double revenuImposableCommune1 = gemeindeSteuer.getNettoEinkommenFuerEinGemeinde(i);

            // Spalte 3 - Fortune nette imposable
            final long fortuneImposableCommune1 = gemeindeSteuer.getNettoVermoegeFuerEinGemeinde(i);

            // Adds rows only for other communes with positive income or positive wealth; communes
            // with neither get no row.
            if ((i != communeDeDomicile) &&
                    ((revenuImposableCommune1 > 0) || (fortuneImposableCommune1 > 0))) {

                // Spalte 2 - Revenu net imposable => siehe oben
                // Impôt de base sur le revenu, Basis total der Revenu Steuerbarer
                setImpotCantonalSurRevenuParCommune(this.soldeImpotBaseSurRevenu, revenuImposableCommune1,
                        this.getTotalBesteuerbarEinkommen());

                // Spalte 3 - Fortune nette imposable => siehe oben
                setImpotCantonalSurFortuneParCommune(this.soldeImpotBaseSurFortune, fortuneImposableCommune1,
                        this.getTotalBesteuerbarVermoegen());

                // Spalte 7 - Impôt communal => impot général
                this.centimesAdditionnels = getCentimesAdditionnels(i);
                // Same formula as for the taxation commune, using the rate loaded for index i
                // through the int overload.
                setImpotCommunal(getImpotCantonalSurRevenuParCommune() + getImpotCantonalSurFortuneParCommune(),
                        this.centimesAdditionnels);
                this.addTotalImpotCommunal(getImpotCommunal());

                currentRow += i + 1;

                // Spalte 1 - Code de la commune de taxation
                createTableCell(this.column1, dm, currentRow, buildGemeindeCode(i));
                // Spalte 2 - Revenu net imposable
                if (revenuImposableCommune1 > 0) {
                    createTableCell(this.column2, dm, currentRow, revenuImposableCommune1);
                } else {
                    createTableCell(this.column2, dm, currentRow, (Double) null);
                }
                // Spalte 3 - Fortune nette imposable
                if (fortuneImposableCommune1 > 0) {
                    createTableCell(this.column3, dm, currentRow, (double) fortuneImposableCommune1);
                } else {
                    createTableCell(this.column3, dm, currentRow, (Double) null);
                }
                // Spalte 4 - Impôt de base sur le revenu privilégié
                createTableCell(this.column4, dm, currentRow, getImpotCantonalSurRevenuParCommune());
                // Spalte 5 - Impôt de base sur la fortune privilégié
                createTableCell(this.column5, dm, currentRow, getImpotCantonalSurFortuneParCommune());
                // Spalte 6 - Centimes additionnels
                createTableCell(this.column6, dm, currentRow, this.centimesAdditionnels);
                // Spalte 7 - Impôt général => impot communal
                createTableCell(this.column7, dm, currentRow, getImpotCommunal());
            }
        }
    }

    /**
     * Reads from gemeindeSteuer, so this is only usable after dataChanged has built it; before
     * that the field is null.
     */
    public long getTotalBesteuerbarVermoegen() {
        return gemeindeSteuer.getTotalNettoVermoegen();
    }

    /**
     * Stores amount × rate with no scaling; the rate is used as a fraction.
     */
    private void setImpotPrivilegieRevenu(final double montant, final double taux) {
        this.impotPrivilegieRevenu = (montant * taux);
    }

    private void setImpotPrivilegieFortune(final double montant, final double taux) {
        this.impotPrivilegieFortune = (montant * this.partPrivilegiee);
    }

    public long getTotalBesteuerbarEinkommen() {
        return gemeindeSteuer.getTotalNettoEinkommen();
    }

    public double getImpotPrivilegieRevenu() {
        return this.impotPrivilegieRevenu;
    }

    public double getImpotPrivilegieFortune() {
        return this.impotPrivilegieFortune;
    }

    /**
     * The rate is a percentage, hence the division by 100; e.g. 5250 × 45 / 100 = 2362.5.
     */
    private void setImpotCommunal(final double montant, final double taux) {
        this.impotCommunal = (montant * taux) / 100;
    }

    private void addTotalImpotCommunal(final double impotCommunal) {
        this.totalImpotCommunal += impotCommunal;
    }

    private void setImpotCantonalSurRevenuParCommune(final double soldeImpotDeBase, final double montantImposableCommune,
            final long TotalMontantImposable) {
        // Impôt cantonal sur le revenu
        if (TotalMontantImposable != 0) {
            // Proportional split; the result keeps the sign of the remaining base tax.
            this.impotCantonalSurRevenuParCommune = (soldeImpotDeBase * montantImposableCommune) / TotalMontantImposable;
        }
    }

    /**
     * The int overload takes a commune index and converts it to a code; calls with a long pick the
     * code overload below, so the argument's type decides which one runs.
     */
    private double getCentimesAdditionnels(final int gemeindeIndex) {
        double steuer = 0.0;

        final long gemeindeCodePrefix = GEMEINDE_CODE_PREFIX;
        // e.g. index 7 gives 7 + 1 + 6600 = 6608.
        final long gemeindeCode = gemeindeIndex + 1 + gemeindeCodePrefix;

        steuer = CentimesAdditionnelsPartPrivilegieeModel.singleton().getCentimesAdditionnels(gemeindeCode);
        return steuer;
    }

    /**
     * Looks the rate up directly by commune code.
     */
    private double getCentimesAdditionnels(final long gemeindeCode) {
        double steuer = 0.0;

        steuer = CentimesAdditionnelsPartPrivilegieeModel.singleton().getCentimesAdditionnels(gemeindeCode);
        return steuer;
    }

    private void setSoldeImpotBaseSurRevenu(final double newSoldeImpotBaseSurRevenu) {
        this.soldeImpotBaseSurRevenu = newSoldeImpotBaseSurRevenu;
    }

    public double getSoldeImpotBaseSurRevenu() {
        return this.soldeImpotBaseSurRevenu;
    }

    private void setSoldeImpotBaseSurFortune(final double newSoldeImpotBaseSurFortune) {
        this.soldeImpotBaseSurFortune = newSoldeImpotBaseSurFortune;
    }

    public double getSoldeImpotBaseSurFortune() {
        return this.soldeImpotBaseSurFortune;
    }

    private void setPartPrivilegiee(final long gemeindeCode) {
        // Rates come from the shared singleton, which initialize() reloads from this item's data
        // resource on each run.
        this.partPrivilegiee = CentimesAdditionnelsPartPrivilegieeModel.singleton().getPartPrivilegiee(gemeindeCode);
    }

    private void setCentimesAdditionnels(final long gemeindeCode) {
        this.centimesAdditionnels = CentimesAdditionnelsPartPrivilegieeModel.singleton().getCentimesAdditionnels(gemeindeCode);
    }

    public double getImpotCantonalSurFortuneParCommune() {
        return this.impotCantonalSurFortuneParCommune;
    }

    private void setImpotCantonalSurFortuneParCommune(final double soldeImpotDeBase, final double montantImposableCommune,
            final long TotalMontantImposable) {
        // Impôt cantonal sur la fortune
        if (TotalMontantImposable != 0) {
            this.impotCantonalSurFortuneParCommune = (soldeImpotDeBase * montantImposableCommune) / TotalMontantImposable;
        }
    }

    /*
     * Commune de taxation
     * Selon le domicile au 31 décembre
     * Domicile au 31.12 : Commune de Genève ou autre reprise
     */
    private void determineVeranlagungsgemeinde() {

        // The year-end commune takes priority; the declared commune is only used when the year-end
        // value is 0. If both are 0, nothing is set, the code stays 0 and the getter falls back to
        // the default commune.
        long communeFinAnnee = 0;
        long communeDomicile = 0;

        communeFinAnnee = getItemLongValue("Stammdaten.AdresseFinAnnee.Commune");
        communeDomicile = getItemLongValue("Stammdaten.Declaration.CommuneTaxation");

        if (communeFinAnnee != 0) {
            // erster Wert wird genommen
            if (GemeindeSteuerModel.singleton().isGemeindeInGenf(communeFinAnnee)) {
                setVeranlagungsgemeindeCode(communeFinAnnee);
                // Records in the shared GemeindeSteuerModel whether the computation used the
                // taxpayer's own commune (true) or fell back to the default (false).
                GemeindeSteuerModel.singleton().modifySteuerBerechnungCorrect(true);
            } else {
                setVeranlagungsgemeindeCode(COMMUNE_PAR_DEFAUT);
                GemeindeSteuerModel.singleton().modifySteuerBerechnungCorrect(false);
            }

        } else if (communeDomicile != 0) {
            // zweiter Wert nur wenn erster Wert zero ist wird genommen
            if (GemeindeSteuerModel.singleton().isGemeindeInGenf(communeDomicile)) {
                setVeranlagungsgemeindeCode(communeDomicile);
                GemeindeSteuerModel.singleton().modifySteuerBerechnungCorrect(true);
            } else {
                setVeranlagungsgemeindeCode(COMMUNE_PAR_DEFAUT);
                GemeindeSteuerModel.singleton().modifySteuerBerechnungCorrect(false);
            }
        }

    }

    /**
     * The int overload treats its argument as an index, e.g. 20 becomes 6621; passing a long uses
     * the overload below, which stores the code as given.
     */
    public void setVeranlagungsgemeindeCode(final int aVeranlagungsgemeindeIndex) {
        final long gemeindeCodePrefix = GEMEINDE_CODE_PREFIX;

        this.veranlagungsgemeindeCode = aVeranlagungsgemeindeIndex + gemeindeCodePrefix + 1;
    }

    public void setVeranlagungsgemeindeCode(final long aVeranlagungsgemeindeCode) {
        this.veranlagungsgemeindeCode = aVeranlagungsgemeindeCode;
    }

    protected boolean getItemBoolean(final String dmk) {

        final Object value = getValue(dmk, this.dataModel);
        if (null != value) {
            // A non-Boolean value would fail this cast; a missing value gives false.
            return ((Boolean) value).booleanValue();
        }
        return false;
    }

    /**
     * Accepts numeric strings, which Long.valueOf parses and which throw NumberFormatException
     * when not numeric, as well as Long values; a missing value or any other type gives 0.
     */
    protected long getItemLongValue(final String dmk) {

        final Object value = getValue(dmk, this.dataModel);
        if (value != null) {
            if (value instanceof String) {
                return Long.valueOf((String) value);
            } else if (value instanceof Long) {
                return ((Long) value).longValue();
            }
        }
        return 0;
    }

    protected double getItemDoubleValue(final String dmk) {

        final Object value = getValue(dmk, this.dataModel);
        // Only Double values are read; a missing value or any other type yields 0.
        if (value instanceof Double) {
            return ((Double) value).longValue();
        }
        return 0;
    }

    /**
     * returns the value of a property for a given data model
     */
    protected Object getValue(final String dmk, final LogicModelItem.ProtectedMap dm) {
        // Returns null when the key is absent from the data model.
        final ModelItemDTO mi = dm.get(dmk);
        if (mi != null) {
            return mi.getValue();
        }
        return null;
    }

    /**
     * gets an integer value of a string
     */
    protected int valueToInt(final String value) {
        // Turns a parse failure into the application's own exception type, keeping the cause.
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            throw new ApplicationException("Number Format Exception ", e);
        }
    }

    protected Collection getTableRowIndexes(final String dmk, final LogicModelItem.ProtectedMap dm) {
        // A null or empty set is returned as it is; otherwise a sorted copy is returned, which
        // requires mutually comparable elements.
        final Set set = (Set) getValue(dmk, dm);
        if ((set == null) || set.isEmpty()) {
            return set;
        } else {
            final List sortedKeys = new ArrayList(set);
            Collections.sort(sortedKeys);
            return sortedKeys;
        }

    }

    public long getVeranlagungsgemeindeCode() {
        // A code of 0 means unset, so the default commune is returned.
        if (this.veranlagungsgemeindeCode == 0L) {
            return COMMUNE_PAR_DEFAUT;
        }
        return this.veranlagungsgemeindeCode;
    }

    /**
     * Null until the first dataChanged call.
     */
    public RepartitionCalculAbstract getGemeindeSteuer() {
        return this.gemeindeSteuer;
    }

    public double getImpotBaseSurFortune() {
        return getItemDoubleValue("Recapitulation.CalculImpot.FortuneImpotDeBase");
    }

    public double getImpotCantonalSurRevenuParCommune() {
        return this.impotCantonalSurRevenuParCommune;
    }

    public double getImpotCommunal() {
        return this.impotCommunal;
    }

    /**
     * Clears every per-run value so that nothing carries over between data changes; it also resets
     * both flags in GemeindeSteuerModel to true and reloads the rate model from this item's data
     * resource.
     */
    public void initialize() {
        this.totalImpotCommunal = 0.0;
        this.veranlagungsgemeindeCode = 0L;
        this.partPrivilegiee = 0.0;
        this.centimesAdditionnels = 0.0;
        this.impotPrivilegieRevenu = 0.0;
        this.soldeImpotBaseSurRevenu = 0.0;
        this.impotBaseSurFortune = 0.0;
        this.impotPrivilegieFortune = 0.0;
        this.soldeImpotBaseSurFortune = 0.0;
        this.impotCommunal = 0.0;
        this.impotCantonalSurRevenuParCommune = 0.0;
        this.impotCantonalSurFortuneParCommune = 0.0;

        GemeindeSteuerModel.singleton().initializeSteuerBerechnungCorrect(true);
        GemeindeSteuerModel.singleton().initializeContribuableNormal(true);
        CentimesAdditionnelsPartPrivilegieeModel.singleton().initialize(this.getDataResource());
    }

}
