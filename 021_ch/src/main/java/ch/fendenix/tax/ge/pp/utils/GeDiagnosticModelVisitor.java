/*
 * Specializes the diagnostic model visitor for this model. It derives each logic item's expected
 * value type from the item's single persistence key template and reports items whose keys are
 * ambiguous or unparsable. It also supplies a fixed dummy data model in which every listed canton
 * field holds "GE". The base visitor is built with the flags false and true.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.DiagnosticModelVisitor;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GeDiagnosticModelVisitor extends DiagnosticModelVisitor {


    public GeDiagnosticModelVisitor() {
        super(false, true);
    }

    /**
     * A single static map filled once in the static block. getDummyDataModel hands out this same
     * mutable instance, not a copy, so any change made through it is seen by every later call.
     */
    private static final Map<String, ModelItemDTO> DUMMY_DATAMODEL = new HashMap<>();

    static {
        DUMMY_DATAMODEL.put("Stammdaten.Declaration.CantonTaxation", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Stammdaten.AdresseFinAnnee.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Revenu.ActiviteDependantContribuable.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Revenu.ActiviteIndependante.Independant.90000.CoordonneesEntreprise.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Revenu.ActiviteDependantConjoint.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Immeubles.ImmeublesOccupes.ImmeublesOccupes.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Immeubles.ImmeublesPPE.ImmeublesPPE.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Immeubles.ImmeublesHLM.ImmeublesHLM.90000.Canton", new ModelItemDTO("GE"));
        DUMMY_DATAMODEL.put("Immeubles.ImmeublesLoues.ImmeublesLoues.90000.Canton", new ModelItemDTO("GE"));
    }

    @Nullable
    @Override
    protected Class<?> getLogicItemExpectedType(@Nonnull LogicModelItem item) {
        List<String> pKeyTemplates = item.getPersistenceKeyTemplates();
        // An item without a persistence key has no expected type, and null is returned without
        // reporting an error.
        if (pKeyTemplates.isEmpty()) {
            return null;
        } else if (pKeyTemplates.size() > 1) {
            notifyError("Item %s has multiple persistence keys associated: %s", item.getName(), pKeyTemplates);
            return null;
        }

        // The one template is parsed into a PKeyTemplate, whose type gives the target class. A
        // parse failure comes as IllegalArgumentException and is reported with the template and
        // message, and the method then returns null.
        try {
            PKeyTemplate pKeyTemplate = PKeyTemplate.parse(pKeyTemplates.get(0));
            return pKeyTemplate.type.getTargetType();
        } catch (IllegalArgumentException e) {
            notifyError("Failed to parsed persistence key template: %s (%s).", pKeyTemplates.get(0), e.getMessage());
            return null;
        }
    }

    @Override
    protected Map<String, ModelItemDTO> getDummyDataModel() {
        return DUMMY_DATAMODEL;
    }
}
