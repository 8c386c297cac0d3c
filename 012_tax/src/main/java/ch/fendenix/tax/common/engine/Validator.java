/*
 * Validation rule contract: initializeReferences gets the whole logic model and the owning item
 * and may throw InvalidModelException, and validate maps the DTO at a data model key to a result
 * DTO.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

public interface Validator
{
    public void initializeReferences(Map<String, LogicModelItem> logicModel,
                                     LogicModelItem logicModelItem) throws InvalidModelException;


    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel,
                                 String dataModelKey,
                                 ModelItemDTO itemDTO);
}
