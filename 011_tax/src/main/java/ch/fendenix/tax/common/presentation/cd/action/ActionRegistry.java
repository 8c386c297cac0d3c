/*
 * Holds a single shared registry of actions: two ordered lists, one for printing and one for
 * documents, plus a map from string ids to actions. The constructor seeds the print list with a
 * print-all action and registers the print and table add, edit and delete actions under the id
 * constants. Other code can add more entries through the add and register methods.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;

/**
 * The ActionRegistry holds the print, document and registered actions.
 */
public class ActionRegistry {

    public static final String PRINT = "print";
    public static final String INIT = "init";
    public static final String TREUHAND = "treuhand";
    public static final String DOCUMENTS = "documents";

    public static final String TABLE_ADD = "table.add";
    public static final String TABLE_EDIT = "table.edit";
    public static final String TABLE_DELETE = "table.delete";

    /**
     * Created eagerly when the class loads, so the constructor's registrations exist before the
     * first getInstance call.
     */
    private static final ActionRegistry instance = new ActionRegistry();

    private List/* <Action> */printActions = new ArrayList();

    private List/* <Action> */documentActions = new ArrayList();
    private Map/* <String, Action> */actions = new HashMap();

    private ActionRegistry() {
        printActions.add(new PrintAllAction());
        registerAction(PRINT, new FilePrintAction());
        registerAction(TABLE_ADD, new ButtonAddAction());
        registerAction(TABLE_EDIT, new ButtonEditAction());
        registerAction(TABLE_DELETE, new ButtonDeleteAction());
    }

    public static ActionRegistry getInstance() {
        return instance;
    }

    public void addPrintAction(Action action) {
        printActions.add(action);
    }

    public List/* <Action> */getPrintActions() {
        // Returns the field itself, so callers see later additions and changes they make affect
        // the registry.
        return printActions;
    }

    public void addDocumentAction(Action action) {
        documentActions.add(action);
    }

    public List/* <Action> */getDocumentActions() {
        return documentActions;
    }

    public Action getAction(String id) {
        // Yields null for an id that was never registered.
        return (Action) actions.get(id);
    }

    public void registerAction(String id, Action action) {
        // Registering again under an existing id replaces the earlier action.
        actions.put(id, action);
    }
}
