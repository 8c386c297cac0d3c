package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.modelitems.Value;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * Element, welches die Index-ID eines Tabellen-Element wiederspiegelt.<br>
 * Beispiels-weiser Index "1" für Tabellen-Element mit dem DMK "Pensum.1.Anstellung".
 */
public class TableItemIndex extends Value {

    /**
     * Erzeugt ein neues {@link TableItemIndex} Element.
     * 
     * @param name
     *            Name des MIs
     * @param persistenceKeyTemplate
     *            Template für den PersistenceKey
     */
    public TableItemIndex(String name, String persistenceKeyTemplate) {
        super(name, persistenceKeyTemplate, null, false, "false", false, false);
    }

    /** {@inheritDoc} */
    protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
        String dmk = dataModelKey;
        // Strips key parts from the end until the last part is a table index, e.g.
        // Pensum.1.Anstellung gives Pensum.1 and the value "1"; a key with no table index leaves
        // this loop with no end.
        while (!EngineUtil.endsWithTableIndex(dmk)) {
            dmk = EngineUtil.removeLastKeyPart(dmk);
        }
        return new ModelItemDTO(EngineUtil.getLastKeyPart(dmk), ModelItemDTO.STATE_OK);
    }

    /**
     * Hat keine Implementation.
     */
    public void setValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
    }

    /** {@inheritDoc} */
    protected boolean hasAnInitialGreenState() {
        return true;
    }
}
