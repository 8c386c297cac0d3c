package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;

/**
 * ActionRegistry.
 */
public class ActionRegistry {

    public static final String PRINT = "print";
    public static final String INIT = "init";

    public static final String TREUHAND = "treuhand";
    public static final String DOCUMENTS = "documents";

    public static final String LAWS = "laws";

    public static final String TABLE_ADD = "table.add";
    public static final String TABLE_EDIT = "table.edit";
    public static final String TABLE_DELETE = "table.delete";
    public static final String TABLE_ROW_CLICK = "table.row.click";

    /**
     * Eagerly created singleton; the constructor fills the default actions before any caller can
     * register its own.
     */
    private static final ActionRegistry instance = new ActionRegistry();

    /**
     * Raw, unsynchronized lists returned directly to callers, so changes made by a caller change
     * the registry.
     */
    private List<Action> printActions = new ArrayList<Action>();
    private List<Action> documentActions = new ArrayList<Action>();
    private List<Action> lawActions = new ArrayList<Action>();

    private Map actions = new HashMap();

    /**
     * Menus of the application (key: message key of the menu label, value: its actions), shown
     * in the menu bar in the order they were created.
     */
    private Map<String, List<Action>> customMenus = new LinkedHashMap<String, List<Action>>();

    private ActionRegistry() {
        // PrintAllAction is always the first print action; addPrintAction appends after it.
        printActions.add(new PrintAllAction());

        registerAction(PRINT, new FilePrintAction());

        registerAction(TABLE_ADD, new ButtonAddAction());
        registerAction(TABLE_EDIT, new ButtonEditAction());
        registerAction(TABLE_DELETE, new ButtonDeleteAction());
    }

    public static ActionRegistry getInstance() {
        return instance;
    }

    /**
     * addPrintAction.
     */
    public void addPrintAction(Action action) {
        printActions.add(action);
    }

    /**
     * getPrintActions.
     */
    public List<Action> getPrintActions() {
        return printActions;
    }

    /**
     * addDocumentAction.
     */
    public void addDocumentAction(Action action) {
        documentActions.add(action);
    }

    /**
     * getDocumentActions.
     */
    public List<Action> getDocumentActions() {
        return documentActions;
    }

    /**
     * addLawActions.
     */
    public void addLawActions(Action action) {
        lawActions.add(action);
    }

    /**
     * getLawActions.
     */
    public List<Action> getLawActions() {
        return lawActions;
    }

    /**
     * Creates a menu of the application; the id is the message key of its label. Creating an
     * existing menu again keeps its actions.
     */
    public void createCustomMenu(String id) {
        if (!customMenus.containsKey(id)) {
            customMenus.put(id, new ArrayList<Action>());
        }
    }

    /**
     * Adds an action to a menu of the application, which is created if it does not exist yet.
     */
    public void addCustomMenuAction(String id, Action action) {
        createCustomMenu(id);
        customMenus.get(id).add(action);
    }

    /**
     * The menus of the application with their actions, in the order they were created.
     */
    public Map<String, List<Action>> getCustomMenus() {
        return customMenus;
    }

    public Action getAction(String id) {
        // Returns null for an unknown id.
        return (Action) actions.get(id);
    }

    public void registerAction(String id, Action action) {
        // A second registration with the same id replaces the earlier action.
        actions.put(id, action);
    }
}
