/*
 * Builds a repartition table in the data model from a calculation that each subclass supplies. The
 * constructor reads a list from the data resource and, for each entry, keeps one amount column
 * reference and one share ("Part") column reference, keyed by the entry's value. Initialization
 * wires these references and the fixed code, label, civility and admission columns into the logic
 * model. On every data change the table is cleared and refilled from the calculation's rows, then
 * the results are saved against this item.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems.repartition;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.calcitems.RelRef;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCalcul;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionColumn;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.table.RepartitionTable;
import ch.fendenix.tax.ge.pp.engine.modelitems.PPLogicModelItem;
import ch.fendenix.tax.ge.pp.utils.RepartitionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RepartitionItem extends PPLogicModelItem {
    private static final Logger LOG = LoggerFactory.getLogger(RepartitionItem.class);
    protected final Reference code;
    protected final Reference libelle;
    protected final Reference civilite;
    protected final Reference admis;
    /**
     * For an entry with name N and value V this holds "V" mapped to table.N and "VPart" mapped to
     * table.NPart.
     */
    protected final Map<String, Reference> columns = new HashMap<>();
    public static final String KEY_COLUMN_PART = "Part";
    public static final String KEY_GE = "GE";
    public static final String KEY_EX = "EX";

    public RepartitionItem(String name, Reference sourceItems, Reference table, Reference code, Reference libelle, Reference civilite, Reference admis, DataResource dataResource, String listname, String listnameParam) {
        super(name, sourceItems, table);
        this.code = code;
        this.libelle = libelle;
        this.civilite = civilite;
        this.admis = admis;
        setDataResource(dataResource);
        Map<String, Object> repartitionItems = RepartitionUtil.getRepartitionItemsAsLogicModelNames(dataResource, listname, listnameParam, null);
        for (Map.Entry<String, Object> entry : repartitionItems.entrySet()) {
            String nom = entry.getKey();
            Object value = entry.getValue();
            nom = table.getName() + "." + nom;
            RelRef ref = new RelRef(nom);
            RelRef refPart = new RelRef(nom + KEY_COLUMN_PART);
            // Concatenating with "" turns the value into a string key. Two entries with equal
            // values overwrite each other's references.
            columns.put("" + value, ref);
            columns.put(value + KEY_COLUMN_PART, refPart);
        }
    }

    @Override
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);
        code.initializeReference(logicModel, this, true);
        libelle.initializeReference(logicModel, this, true);
        civilite.initializeReference(logicModel, this, true);
        admis.initializeReference(logicModel, this, true);
        // Each reference is initialized with this item as listener, so changes in any canton
        // column also trigger dataChanged.
        Enumeration<String> strEnum = Collections.enumeration(columns.keySet());
        while (strEnum.hasMoreElements()) {
            columns.get(strEnum.nextElement()).initializeReference(logicModel, this, true);
        }
    }

    @Override
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {

        // The reset runs outside the try block. A failed calculation therefore leaves the table
        // cleared, apart from any cells written before the exception.
        resetAndClearTable(dataModel);
        try {
            RepartitionCalcul repartition = getRepartitionCalcul(dataModel, getDataResource());
            RepartitionTable tableRepartition = repartition.compute();
            // getCountRows acts as the last row index, since the loop is inclusive. For example, 2
            // writes rows 0, 1 and 2. A negative count writes nothing and saves no results.
            if (tableRepartition.getCountRows() >= 0) {
                for (int i = 0; i <= tableRepartition.getCountRows(); i++) {
                    createTableCell(code, dataModel, i + FIRST_LINE_INDEX, tableRepartition.getColumnCode().get(i));
                    createTableCell(libelle, dataModel, i + FIRST_LINE_INDEX, tableRepartition.getColumnLibelle().get(i));
                    createTableCell(civilite, dataModel, i + FIRST_LINE_INDEX, tableRepartition.getColumnCivilite().get(i));
                    Object admisObj = tableRepartition.getColumnAdmis().get(i);
                    // Admission values arrive as strings and are parsed to long, with null
                    // becoming 0. A non-numeric string throws, and the catch below logs it.
                    long admisVal = admisObj != null ? Long.valueOf((String) admisObj) : 0;
                    createTableCell(admis, dataModel, i + FIRST_LINE_INDEX, admisVal);
                }
                // Runs after the fixed columns are filled, so the first line's amount columns are
                // blank before the canton values are written.
                initFirstRows(dataModel);


                fillCellsRepartition(dataModel, tableRepartition.getRepartition(), "");
                fillCellsRepartition(dataModel, tableRepartition.getRepartitionPart(), KEY_COLUMN_PART);

                repartition.getResults().saveInstance(this);
            }
        } catch (Exception e) {
            LOG.error("Exception encountered while computing repartitions", e);
        }

    }

    /**
     * reinitialisation de la premiere ligne de la table (colonnes sans part)
     */
    private void initFirstRows(ProtectedMap dataModel) {
        Enumeration<String> strEnum = Collections.enumeration(columns.keySet());
        while (strEnum.hasMoreElements()) {
            String key = strEnum.nextElement();
            // Skips every key containing "Part", not only keys ending with it.
            if (!key.contains(KEY_COLUMN_PART)) {
                createTableCell(columns.get(key), dataModel, FIRST_LINE_INDEX, "");
            }
        }
    }

    /**
     * calcul the repartition
     */
    protected abstract RepartitionCalcul getRepartitionCalcul(ProtectedMap dataModel, DataResource dataResource);

    /**
     * fills the repartition cells of each canton column
     *
     * @param keyPart suffix of the target column key
     */
    private void fillCellsRepartition(ProtectedMap dataModel, Map<String, RepartitionColumn> repartition, String keyPart) {
        ArrayList<String> sortedKeys = new ArrayList<>(repartition.keySet());
        // Sorting makes cells be created in alphabetical canton order rather than in hash map
        // iteration order.
        Collections.sort(sortedKeys);
        for (String canton : sortedKeys) {
            RepartitionColumn column = repartition.get(canton);
            for (int rowIndex : column.getRows().keySet()) {
                // Membership is tested on the bare canton key even when writing share columns.
                // Cantons missing from the configured list are skipped.
                if (columns.containsKey(canton)) {
                    // Unlike the fixed columns, which are offset by FIRST_LINE_INDEX, these cells
                    // are placed at the column's own row index plus 90000.
                    createTableCell(columns.get(canton + keyPart), dataModel, rowIndex + 90000, column.getRows().get(rowIndex));
                }
            }
        }
    }

}
