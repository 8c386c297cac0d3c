/*
 * Base class for the application's JFace actions. The label and tooltip come from the message key
 * given to the constructor and are looked up on each call, the id is the concrete class name, and
 * the optional shortcut and icons are set up once in the constructor. run(Object) lets callers
 * hand over context such as a table viewer, and by default ignores it and calls run().
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

/**
 * Basisklasse der Actions.
 */
public abstract class ActionBase extends Action {

    /**
     * Message key of the label, also returned by getNlsKey.
     */
    private String name = null;

    public ActionBase(String name) {
        this(name, null, null);
    }

    @SuppressWarnings("checkstyle:avoidinlineconditionals")
    public ActionBase(String name, String shortcut, String iconName) {
        this.name = name;
        // The class name is the id, so a window can place its own entries after an action in the
        // menu or the toolbar (insertAfter).
        setId(getClass().getName());
        if (shortcut != null && shortcut.length() > 0) {
            if (OsSupport.isMacOs()) {
                // Every "Ctrl" becomes "Command" before conversion; for example "Ctrl+S" becomes
                // "Command+S". Shortcuts without "Ctrl", such as "ARROW_RIGHT", are unchanged.
                shortcut = shortcut.replaceAll("Ctrl", "Command");
            }
            this.setAccelerator(convertAccelerator(shortcut));
        }

        if (iconName != null) {
            ImageRegistry imReg = GuiUtil.getImageRegistry();
            setImageDescriptor(imReg.getDescriptor(iconName));
            // The disabled icon is looked up under the icon name plus ".disabled", and it is set
            // only if the registry has it.
            ImageDescriptor disabled = imReg.getDescriptor(iconName + ".disabled");
            if (disabled != null) {
                setDisabledImageDescriptor(disabled);
            }
        }
    }

    public String getNlsKey() {
        return this.name;
    }

    @Override
    public String getText() {
        // The label is read on every call rather than stored in the constructor.
        return Messages.getString(name);
    }

    @Override
    public String getToolTipText() {
        return getText();
    }

    public void run(Object sourceData) {
        run();
    }
}
