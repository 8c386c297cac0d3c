/*
 * Builds the input widget for a value item and wires it into short help, tools and message
 * handling. createValuePart either reuses the part registered under the item UID or creates one
 * chosen by the item type, then refreshes it from the item, stores the item's short-help key on
 * the control, applies bounds and registers each of the item's messages against the control. The
 * focus listener, and the double-click listener when tools are enabled, read the key from the
 * control at event time, so a reused control reports the key of the item it last showed.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.items.expert.AExpertItem;
import ch.fendenix.tax.common.presentation.cd.parts.CheckboxPart;
import ch.fendenix.tax.common.presentation.cd.parts.ComboboxPart;
import ch.fendenix.tax.common.presentation.cd.parts.HiddenPart;
import ch.fendenix.tax.common.presentation.cd.parts.HighlightFocusElementListener;
import ch.fendenix.tax.common.presentation.cd.parts.IValuePart;
import ch.fendenix.tax.common.presentation.cd.parts.RadioGroupPart;
import ch.fendenix.tax.common.presentation.cd.parts.TabPart;
import ch.fendenix.tax.common.presentation.cd.parts.TextPart;
import ch.fendenix.tax.common.presentation.cd.resourcetools.manager.ToolCommunication;
import ch.fendenix.tax.common.presentation.cd.util.MessageControlMapper;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class ValueBuilder extends AControlBuilder {

    /**
     * Key under which the short-help key is stored on the control; its presence also marks that
     * the listeners were already attached.
     */
    private static final String DATA_KEY_SHORTHELP = "shortHelpKey";

    private IValueItem valueDTO;

    private Control control;

    /**
     * Read from configuration once per builder instance; decides whether the double-click tool
     * listener is attached.
     */
    private final boolean toolsEnabled = TaxmeConfig.getBoolean("ToolsEnabled");
    
    //-----------------------------------------------------------------------------
    
    public void init(final IValueItem valueDTO) {
        this.valueDTO = valueDTO;
        
        control = null;
    }
    
    //-----------------------------------------------------------------------------
    
    public void createControl() {
        control = createValuePart(valueDTO);
    }
    
    //-----------------------------------------------------------------------------
    
    protected Control createValuePart(final IValueItem item) {
        IValuePart control = (IValuePart) controlReuseUtil.getControl(item.getUID());
        if (control == null) {
            // Any type other than the four listed cases gets a hidden part, so an item always
            // receives some control.
            switch (item.getType()) {
            case IValueItem.TYPE_TEXT:
                control = new TextPart(parent);
                break;
            
            case IValueItem.TYPE_RADIOGROUP:
                control = new RadioGroupPart(parent);
                break;
            
            case IValueItem.TYPE_COMBOBOX:
                control = new ComboboxPart(parent);
                break;
                
            case IValueItem.TYPE_CHECKBOX:
                control = new CheckboxPart(parent);
                break;

            default:
                    control = new HiddenPart(parent);
            }

            controlReuseUtil.addControl(item.getUID(), (Control) control);

            if (item.isMoveToForeground()) {
                ((Control) control).moveAbove(null);
            }
            
            //Listener for highlighting expertElement
            if (item instanceof AExpertItem) {
                ((Control) control).addFocusListener(new HighlightFocusElementListener());
            }
        }
        control.init(item);

        final Control ctrl = (Control) control;
        // The data is null only before the first refresh of a new control, because it is set to a
        // non-null string further down; this keeps the listeners from being added again on reuse.
        if (ctrl.getData(DATA_KEY_SHORTHELP) == null) {
            ctrl.addFocusListener(new FocusAdapter() {
                public void focusGained(final FocusEvent ev) {
                    TabPart part = TaxmeController.getInstance().getApp().getTabPart();
                    part.setFieldShortHelpKey((String) ctrl.getData(DATA_KEY_SHORTHELP));
                }
            });
            if (toolsEnabled) {
                ctrl.addMouseListener(new MouseAdapter() {
                    public void mouseDoubleClick(final MouseEvent ev) {
                        if (ev.button == 1) { // left button
                            String key = (String) ctrl.getData(DATA_KEY_SHORTHELP);
                            // Passes the control's current key, which is the empty string when the
                            // item has none.
                            ToolCommunication.getInstance().manageShortHelpMappingOnControls(TaxmeController.getInstance().getApp(), key); 
                        }
                    }
                });
            }
        }
        String shortHelpKey = item.getShortHelpKey();
        // Stored as empty rather than null so the marker check above treats the control as already
        // wired.
        if (shortHelpKey == null) {
            shortHelpKey = "";
        }
        ctrl.setData(DATA_KEY_SHORTHELP, shortHelpKey);

        final Rectangle bounds = item.getBounds();
        if (bounds != null) {
            ((Control) control).setBounds(bounds);
        }

        final Collection msgs = item.getMessages();
        // Each message is mapped to this control, so several messages can point to one control; a
        // null or empty collection registers nothing.
        if (msgs != null && !msgs.isEmpty()) {
            Iterator iter = msgs.iterator();
            while (iter.hasNext()) {
                MessageItemDTO msg = (MessageItemDTO) iter.next();
                MessageControlMapper.getInstance().put(msg, (Control) control);
            }
        }

        return (Control) control;
    }

    //-----------------------------------------------------------------------------

    @Override
    public Control getControl() {
        return control;
    }

    //-----------------------------------------------------------------------------

    @Override
    public List getTabOrder() {
        return Collections.singletonList(control);
    }

}
