/*
 * Validates user input in the wizard and expert views and sends accepted values to the session.
 * Each entry point either walks a form's item tree, collecting items that are empty or in the
 * missing-value state, or checks one typed value. Values are converted by the item's or column's
 * renderer validator, or by a type-based fallback, and doSuccess or doFailure writes the outcome
 * back into the DTO. Changes go to the session as a map from data-model key to ModelItemDTO. If
 * the response carries delete warnings, a dialog asks the user, and on OK the same changes are
 * sent again with the third flag set to true.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.DeleteWarningDialog;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

/**
 * Diese Klasse ist fuer Actions gedacht, die eine Validierung durchfuehren.
 */
public class ValidateAction extends Action {

    public void execute(ExpertDisplayInfoDTO formItemDTO) {
        // Null only when getItems() returns null; in that case the null map is passed to
        // expertUpdate as is.
        Map changes = validateRecursiveExpert(formItemDTO.getItems());

        String dmk = TaxmeController.getInstance().getFormAccessKey();
        // The last argument is true here, while the single-value expertUpdate path passes false.
        ExpertDisplayInfoDTO di = TaxmeController.getInstance().getTmoSession().expertUpdate(
            changes, true, false, dmk, TaxmeController.getInstance().getLocale(), true);

        // A null response is treated like one without warnings, so nothing more happens.
        Collection deleteWarnings = di != null
            ? di.getDeleteWarnings()
            : null;

        if (deleteWarnings != null && deleteWarnings.size() > 0) {
            DeleteWarningDialog dialog =
                new DeleteWarningDialog(Display.getCurrent().getActiveShell(), deleteWarnings);
            dialog.open();
            // Only OK triggers the second call; any other answer leaves the first update as it is,
            // whereas the map-based expertUpdate reloads the display info on cancel.
            int returnCode = dialog.getReturnCode();
            if (returnCode == IDialogConstants.OK_ID) {
                //nochmal rechnen mit der Aufforderung zum clearen der Loeschfelder
                TaxmeController.getInstance().getTmoSession().expertUpdate(
                    changes, true, true, dmk, TaxmeController.getInstance().getLocale(), true);
            }
        }

    }

    /**
     * Returns a map from data-model key to ModelItemDTO for every editable value item that is
     * empty or in the missing-value state, descending into table print rows and value items nested
     * in them. Null input gives null, and an empty list gives an empty map.
     */
    private Map validateRecursiveExpert(List children) {
        if (children == null) return null;
        Map result = new HashMap();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            ExpertDisplayInfoDTO.ItemDTO element = (ExpertDisplayInfoDTO.ItemDTO) iter.next();
            if (element instanceof ExpertDisplayInfoDTO.ValueItemDTO) {
                ExpertDisplayInfoDTO.ValueItemDTO iDTO = (ExpertDisplayInfoDTO.ValueItemDTO) element;
                // Precondition: each non-read-only value item carries a model item, since getValue
                // is called on it without a null check.
                ModelItemDTO modelItem = iDTO.getModelItem();

                // nur leere Werte oder Werte mit Status 3 werden validiert
                if (iDTO.isReadonly()
                    || (modelItem.getValue() != null && modelItem.getState() != ModelItemDTO.STATE_MISSINGVALUE)) {
                    continue;
                }

                // Only empty values are revalidated, with an empty string; a missing-value item
                // that already has a value is sent unchanged apart from being marked touched.
                if (modelItem.getValue() == null) {
                    validateItem("", iDTO, true);
                }

                // Alle veraenderten Werte muessen uebertragen werden
                if (!modelItem.isTouched()) {
                    modelItem.setTouched();
                }

                result.put(iDTO.getDataModelKey(), modelItem);
            } else if (element instanceof ExpertDisplayInfoDTO.TableDTO) {
                ExpertDisplayInfoDTO.TableDTO table = (ExpertDisplayInfoDTO.TableDTO) element;
                // Only print rows are visited, and every row is matched against the table's full
                // column list.
                Iterator it = table.getPrintRows().iterator();
                while (it.hasNext()) {
                    ExpertDisplayInfoDTO.TableDTO.RowDTO row =
                        (ExpertDisplayInfoDTO.TableDTO.RowDTO) it.next();
                    // i is reset for each row and incremented for every entry, cell or not, so it
                    // stays aligned with the column list; for example, the third entry of a row
                    // uses column index 2.
                    int i = 0;
                    Iterator it2 = row.getValues().iterator();
                    while (it2.hasNext()) {
                        Object item = it2.next();
                        if (item instanceof ExpertDisplayInfoDTO.TableDTO.CellDTO) {
                            ExpertDisplayInfoDTO.TableDTO.CellDTO cell =
                                (ExpertDisplayInfoDTO.TableDTO.CellDTO) item;
                            if (cell instanceof ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) {
                                ExpertDisplayInfoDTO.TableDTO.ValueCellDTO value =
                                    (ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) cell;
                                ModelItemDTO modelItem = value.getModelItem();
                                if (modelItem != null
                                    && (modelItem.getValue() == null || modelItem.getState()
                                    == ModelItemDTO.STATE_MISSINGVALUE)) {

                                    // The column supplies the validator and the type used to
                                    // validate this cell.
                                    ExpertDisplayInfoDTO.TableDTO.ColumnDTO col =
                                        (ExpertDisplayInfoDTO.TableDTO.ColumnDTO) table
                                            .getAllColumns().get(i);

                                    if (modelItem.getValue() == null) {
                                        validateItem("", value, col, true);
                                    }

                                    // Alle veraenderten Werte muessen
                                    // uebertragen werden
                                    if (!modelItem.isTouched()) {
                                        modelItem.setTouched();
                                    }
                                    // The model item is read from the cell again at this point, so
                                    // a model item stored by validateItem is the one sent.
                                    result.put(value.getDataModelKey(), value.getModelItem());
                                }
                            }
                        } else if (item instanceof ExpertDisplayInfoDTO.ValueItemDTO) {
                            // Value items nested inside table rows are validated and added to the
                            // changes.
                            Map nested = validateRecursiveExpert(Collections.singletonList(item));
                            // The list passed in is never null, so the nested map is never null
                            // either; it is empty when the item is read-only or already filled.
                            if (nested != null) result.putAll(nested);
                        }
                        i++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Wizard counterpart of the expert form validation: gathers empty or missing-value items,
     * wraps each current value in a new touched ModelItemDTO, and sends them in one update keyed
     * by the controller's data-model key. Nothing is sent if no item qualifies.
     */
    public void execute(WizardDisplayInfoDTO.FormItemDTO formItemDTO) {
        // validateRecursive returns null for null children, so getChildren() must not be null here
        // or items.size() fails.
        List items = validateRecursive(formItemDTO.getChildren());
        if (items.size() > 0) {
            Map changes = new HashMap();
            Iterator i = items.iterator();
            while (i.hasNext()) {
                WizardDisplayInfoDTO.ItemItemDTO itemDTO =
                    (WizardDisplayInfoDTO.ItemItemDTO) i.next();
                // Wraps the value that validateItem may just have stored on the item.
                ModelItemDTO newValue = new ModelItemDTO(itemDTO.getValue());
                newValue.setTouched();
                changes.put(itemDTO.getDataModelKey(), newValue);
            }

            String dmk = TaxmeController.getInstance().getDataModelKey();
            WizardDisplayInfoDTO wizardDisplayDTO = TaxmeController.getInstance().getTmoSession().update(
                changes, true, false, dmk);

            Collection deleteWarnings =
                wizardDisplayDTO != null
                    ? wizardDisplayDTO.getDeleteWarnings()
                    : null;

            if (deleteWarnings != null && deleteWarnings.size() > 0) {
                DeleteWarningDialog dialog =
                    new DeleteWarningDialog(Display.getCurrent().getActiveShell(), deleteWarnings);
                dialog.open();
                int returnCode = dialog.getReturnCode();

                if (returnCode == IDialogConstants.OK_ID) {
                    //nochmal rechnen mit der Aufforderung zum clearen der Loeschfelder
                    TaxmeController.getInstance().getTmoSession().update(
                        changes, true, true, dmk);
                }

            }
        }
    }

    /**
     * Flattens the wizard tree depth-first. Tables and sections recurse into their rows and rows
     * into their columns, while ItemItemDTOs that are empty or in the missing-value state are
     * collected in document order. Other element types are ignored.
     */
    private List validateRecursive(List children) {
        if (children == null) return null;
        List result = new ArrayList();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            WizardDisplayInfoDTO.AbstractItemDTO element =
                (WizardDisplayInfoDTO.AbstractItemDTO) iter.next();
            if (element instanceof WizardDisplayInfoDTO.ItemItemDTO) {
                WizardDisplayInfoDTO.ItemItemDTO iDTO = (WizardDisplayInfoDTO.ItemItemDTO) element;

                // Status 3 wird wie "nicht ausgefuellt" behandelt
                if (!(iDTO.getValue() == null
                    || iDTO.getState() == ModelItemDTO.STATE_MISSINGVALUE)) {
                    continue;
                }

                // An empty item gets an empty-string validation, which may store a converted value
                // or null on the DTO; missing-value items keep their value.
                if (iDTO.getValue() == null) {
                    validateItem("", iDTO, true);
                }

                result.add(iDTO);
            } else if (element instanceof WizardDisplayInfoDTO.TableItemDTO) {
                List l = validateRecursive(((WizardDisplayInfoDTO.TableItemDTO) element).getRows());
                if (l != null) result.addAll(l);
            } else if (element instanceof WizardDisplayInfoDTO.SectionItemDTO) {
                List l = validateRecursive(((WizardDisplayInfoDTO.SectionItemDTO) element).getRows());
                if (l != null) result.addAll(l);
            } else if (element instanceof WizardDisplayInfoDTO.RowItemDTO) {
                List l = validateRecursive(((WizardDisplayInfoDTO.RowItemDTO) element).getCols());
                if (l != null) result.addAll(l);
            }
        }
        return result;
    }

    /**
     * Validates one edited wizard value. On success it is sent and the controller updates the
     * screen; on failure the session is not contacted and refresh shows the error state stored by
     * doFailure.
     */
    public void execute(String value, WizardDisplayInfoDTO.ItemItemDTO itemDTO) {
        if (validateItem(value, itemDTO, true)) {
            executeWithoutScreenUpdate(itemDTO);
            TaxmeController.getInstance().update();
        } else {
            TaxmeController.getInstance().refresh();
        }
    }

    /**
     * Sends a one-entry change map; unlike the expert path, the view is not reset when the user
     * cancels the delete warning.
     */
    private void executeWithoutScreenUpdate(WizardDisplayInfoDTO.ItemItemDTO itemDTO) {
        ModelItemDTO newValue = new ModelItemDTO(itemDTO.getValue());
        newValue.setTouched();

        Map changes = new HashMap();
        changes.put(itemDTO.getDataModelKey(), newValue);

        String dmk = TaxmeController.getInstance().getDataModelKey();
        WizardDisplayInfoDTO wizardDisplayDTO = TaxmeController.getInstance().getTmoSession().update(
            changes, true, false, dmk);

        Collection deleteWarnings = wizardDisplayDTO != null ? wizardDisplayDTO.getDeleteWarnings() : null;

        if (deleteWarnings != null && deleteWarnings.size() > 0) {
            DeleteWarningDialog dialog =
                new DeleteWarningDialog(Display.getCurrent().getActiveShell(), deleteWarnings);
            dialog.open();
            int returnCode = dialog.getReturnCode();
            if (returnCode == IDialogConstants.OK_ID) {
                //nochmal rechnen mit der Aufforderung zum clearen der Loeschfelder
                TaxmeController.getInstance().getTmoSession().update(
                    changes, true, true, dmk);
            }
        }

    }

    /**
     * Returns true and stores the converted value when input is accepted. With a renderer
     * validator, getObject decides and a ConvertException becomes an error message. Without one,
     * blank non-boolean input is accepted as null, hidden fields are length-checked, and any other
     * type returns false without touching the DTO.
     */
    private boolean validateItem(
        String value,
        WizardDisplayInfoDTO.ItemItemDTO itemDTO,
        boolean preValidation) {

        // Leading and trailing blanks never reach conversion or the length check; for example, "
        // 12 " is handled as "12".
        if (value != null) value = value.trim();

        if (itemDTO.getRendererAndInputValidator() != null) {
            try {
                Object result =
                    itemDTO.getRendererAndInputValidator().getObject(
                        value,
                        itemDTO.getOptionItems());
                return doSuccess(itemDTO, result, preValidation);

            } catch (AbstractConverter.ConvertException e) {
                MessageItemDTO message =
                    new MessageItemDTO(
                        e.getMessage(),
                        e.getMaxLength(),
                        MessageItemDTO.TYPE_ERROR);

                return doFailure(itemDTO, message, value);
            }
        } // else
        int type = itemDTO.getType();

        if (value != null) value = value.trim();

        // Boolean items skip this shortcut, so blank boolean input without a validator falls
        // through and returns false.
        if (type != WizardDisplayInfoDTO.TYPE_BOOLEAN
            && (value == null || value.length() == 0)) {
            return doSuccess(itemDTO, null, preValidation);
        }

        if (type == WizardDisplayInfoDTO.TYPE_HIDDEN) {
            // Example: with a maxlength of 10, an 11-character value fails with error.format.text
            // and the limit as its parameter, while exactly 10 characters pass.
            if (value.length() > itemDTO.getMaxlength()) {
                MessageItemDTO message =
                    new MessageItemDTO(
                        "error.format.text",
                        new Integer(itemDTO.getMaxlength()),
                        MessageItemDTO.TYPE_ERROR);
                return doFailure(itemDTO, message, value);
            }
            return doSuccess(itemDTO, value, preValidation);
        }
        // Reached for boolean items and for any type other than hidden when there is no validator.
        return false;
    }

    /**
     * With preValidation false, only true is returned; every call in this class passes true.
     */
    private boolean doSuccess(
        WizardDisplayInfoDTO.ItemItemDTO itemDTO,
        Object value,
        boolean preValidation) {
        if (preValidation) itemDTO.setValue(value);
        return true;
    }

    /**
     * Replaces earlier messages with this one, derives error or warning state from the message
     * type, and keeps the trimmed raw input on the item so it is shown again. It always returns
     * false so callers can return it directly.
     */
    private boolean doFailure(
        WizardDisplayInfoDTO.ItemItemDTO itemDTO,
        MessageItemDTO message,
        String value) {

        if (itemDTO.getMessages() != null) itemDTO.getMessages().clear();
        itemDTO.addMessage(message);
        if (message.getType() == MessageItemDTO.TYPE_ERROR) {
            itemDTO.setState(ModelItemDTO.STATE_ERROR);
        } else {
            itemDTO.setState(ModelItemDTO.STATE_WARNING);
        }
        itemDTO.setValue(value);
        return false;
    }

    //=== Expert
    // ================================================================================

    public void execute(String value, ExpertDisplayInfoDTO.ValueItemDTO itemDTO) {
        // On success, sends the value that validateItem has just stored in the item's new model
        // item, under the item's data-model key.
        if (validateItem(value, itemDTO, true))
            expertUpdate(
                itemDTO.getDataModelKey(),
                itemDTO.getModelItem().getValue());
        else
            TaxmeController.getInstance().refresh();
    }

    /**
     * Validates one edited table cell and sends it. For the row flagged as empty, an unchanged
     * value is ignored, and on success the prefilled, untouched cells of that row are marked
     * touched and sent along with it.
     */
    public void execute(
        String value,
        ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cellDTO,
        ExpertDisplayInfoDTO.TableDTO.RowDTO row,
        ExpertDisplayInfoDTO.TableDTO.ColumnDTO columnDTO) {

        Object oldVal =
            cellDTO.getModelItem() == null ? null : cellDTO.getModelItem().getValue();
        // equals is false when oldVal is null or not an equal String, so such edits go on to
        // validation.
        if (row.isEmptyRow() && value.equals(oldVal)) {
            return; // kein update wenn Wert unveraendert und Clear-Row
        }

        if (validateItem(value, cellDTO, columnDTO, true)) {
            Map changes = new HashMap();
            if (row.isEmptyRow()) {
                // vorbelegte, unberuehrte Zellen der leeren Zeile mitschicken
                Iterator it = row.getValues().iterator();
                while (it.hasNext()) {
                    Object elem = it.next();
                    if (elem instanceof ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) {
                        ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cell =
                            (ExpertDisplayInfoDTO.TableDTO.ValueCellDTO) elem;
                        // Reference comparison skips the edited cell, which is added after the
                        // loop.
                        if (cell != cellDTO) {
                            ModelItemDTO mi = cell.getModelItem();
                            // Cells that are already touched or have no value are left out.
                            if (mi != null && !mi.isTouched() && mi.getValue() != null) {
                                mi.setTouched();
                                changes.put(cell.getDataModelKey(), mi);
                            }
                        }
                    }
                }
            }
            // Sends the model item that validateItem has just placed on the cell.
            changes.put(cellDTO.getDataModelKey(), cellDTO.getModelItem());
            expertUpdate(changes);
        } else {
            TaxmeController.getInstance().refresh();
        }
    }

    /**
     * Wraps one value in a touched ModelItemDTO and delegates to the map variant.
     */
    private void expertUpdate(String dmk, Object newValue) {
        ModelItemDTO mi = new ModelItemDTO(newValue);
        mi.setTouched();

        Map changes = new HashMap();

        changes.put(dmk, mi);

        expertUpdate(changes);
    }

    /**
     * Sends the changes with the form access key and locale, then installs the resulting display
     * info in the controller in every case, including when it is null. On a delete warning, OK
     * repeats the call with the third flag true, and any other answer discards the edit by
     * reloading the display info in input mode.
     */
    private void expertUpdate(Map changes) {
        TaxmeController ctrl = TaxmeController.getInstance();

        String fak = ctrl.getFormAccessKey();
        ExpertDisplayInfoDTO edi = ctrl.getTmoSession().expertUpdate(
            changes, true, false, fak, ctrl.getLocale(), false);

        if (edi != null) {
            Collection deleteWarnings = edi.getDeleteWarnings();
            if (deleteWarnings != null && deleteWarnings.size() > 0) {
                DeleteWarningDialog dialog =
                    new DeleteWarningDialog(ctrl.getShell(), deleteWarnings);
                dialog.open();
                int returnCode = dialog.getReturnCode();
                if (returnCode == IDialogConstants.OK_ID) {
                    //nochmal rechnen mit der Aufforderung zum clearen der Loeschfelder
                    edi = TaxmeController.getInstance().getTmoSession().expertUpdate(
                        changes, true, true, fak, ctrl.getLocale(), false);
                } else {
                    //alles zuruecksetzen
                    edi = ctrl.getExpertDisplayInfoDTO(fak, ExpertDisplayInfoDTO.MODE_INPUT);
                }
            }
        }

        ctrl.setExpertDisplayInfo(edi, fak);
    }

    /**
     * Same decision order as the wizard version. Here, success stores a new touched ModelItemDTO
     * on the item, and without a validator non-blank text is accepted only for type 100, with no
     * length check.
     */
    private boolean validateItem(
        String value,
        ExpertDisplayInfoDTO.ValueItemDTO itemDTO,
        boolean preValidation) {

        if (value != null) value = value.trim();

        if (itemDTO.getRendererAndInputValidator() != null) {
            try {
                Object result =
                    itemDTO.getRendererAndInputValidator().getObject(
                        value,
                        itemDTO.getOptionItems());
                return doSuccess(itemDTO, result, preValidation);

            } catch (AbstractConverter.ConvertException e) {
                MessageItemDTO message =
                    new MessageItemDTO(
                        e.getMessage(),
                        e.getMaxLength(),
                        MessageItemDTO.TYPE_ERROR);

                return doFailure(itemDTO, message, value);
            }
        } // else
        int type = itemDTO.getType();

        if (value != null) value = value.trim();

        if (type != ExpertDisplayInfoDTO.TYPE_BOOLEAN
            && (value == null || value.length() == 0)) {
            return doSuccess(itemDTO, null, preValidation);
        }

        if (type == 100) {
            // The trimmed string is stored unconverted.
            return doSuccess(itemDTO, value, preValidation);
        }
        return false;
    }

    /**
     * Cell variant: the validator and type come from the column, and the option items come from
     * the cell.
     */
    private boolean validateItem(
        String value,
        ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cellDTO,
        ExpertDisplayInfoDTO.TableDTO.ColumnDTO columnDTO,
        boolean preValidation) {

        if (value != null) value = value.trim();

        if (columnDTO.getRendererAndInputValidator() != null) {
            try {
                Object result =
                    columnDTO.getRendererAndInputValidator().getObject(
                        value,
                        cellDTO.getOptionItems());
                return doSuccess(cellDTO, result, preValidation);

            } catch (AbstractConverter.ConvertException e) {
                MessageItemDTO message =
                    new MessageItemDTO(
                        e.getMessage(),
                        e.getMaxLength(),
                        MessageItemDTO.TYPE_ERROR);

                return doFailure(cellDTO, message, value);
            }
        } // else
        int type = columnDTO.getType();

        if (value != null) value = value.trim();

        if (type != ExpertDisplayInfoDTO.TYPE_BOOLEAN
            && (value == null || value.length() == 0)) {
            return doSuccess(cellDTO, null, preValidation);
        }

        if (type == 100) {
            return doSuccess(cellDTO, value, preValidation);
        }
        return false;
    }

    /**
     * The new model item replaces the item's previous one, so earlier state and messages are no
     * longer attached to it.
     */
    private boolean doSuccess(
        ExpertDisplayInfoDTO.ValueItemDTO itemDTO,
        Object value,
        boolean preValidation) {

        ModelItemDTO newModelItem = new ModelItemDTO(value);
        newModelItem.setTouched();
        if (preValidation) itemDTO.setModelItem(newModelItem);
        return true;
    }

    private boolean doSuccess(
        ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cellDTO,
        Object value,
        boolean preValidation) {

        ModelItemDTO newModelItem = new ModelItemDTO(value);
        newModelItem.setTouched();
        if (preValidation) cellDTO.setModelItem(newModelItem);

        return true;
    }

    /**
     * Builds a one-message list and a state from the message type. A new model item is created if
     * none exists; otherwise the existing one is cloned with the raw value, state and messages.
     * Returns false.
     */
    private boolean doFailure(
        ExpertDisplayInfoDTO.ValueItemDTO valueDTO,
        MessageItemDTO message,
        String value) {
        List messages = new ArrayList();
        messages.add(message);
        int state =
            message.getType() == MessageItemDTO.TYPE_ERROR
                ? ModelItemDTO.STATE_ERROR
                : ModelItemDTO.STATE_WARNING;
        if (valueDTO.getModelItem() == null)
            valueDTO.setModelItem(new ModelItemDTO(value, state, messages));
        else
            valueDTO.setModelItem(valueDTO.getModelItem().clone(value, state, messages));

        return false;
    }

    /**
     * Same as the value-item variant, applied to the cell's model item.
     */
    private boolean doFailure(
        ExpertDisplayInfoDTO.TableDTO.ValueCellDTO cellDTO,
        MessageItemDTO message,
        String value) {
        List messages = new ArrayList();
        messages.add(message);
        int state =
            message.getType() == MessageItemDTO.TYPE_ERROR
                ? ModelItemDTO.STATE_ERROR
                : ModelItemDTO.STATE_WARNING;

        if (cellDTO.getModelItem() == null)
            cellDTO.setModelItem(new ModelItemDTO(value, state, messages));
        else
            cellDTO.setModelItem(cellDTO.getModelItem().clone(value, state, messages));

        return false;
    }

}
