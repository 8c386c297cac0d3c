/*
 * Shows the navigation tree as a scrollable column of toggle buttons, each inside a bordered
 * composite coloured by the item's state. setContent rebuilds the tree through createNavGroup
 * between ControlReuseUtil's start and end. Composites are looked up by each item's unique
 * identifier, so repeated calls update existing buttons instead of creating new ones. Sub-items
 * are nested inside their parent's composite, always for top-level items and for deeper items only
 * when they are selected. Clicking a button runs openForm, which validates the open form first and
 * switches only if validation produced no new messages.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.common.util.StringUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ExpertNavigationPart extends ScrolledComposite {

    /**
     * Caches the navigation icons that readImage loads.
     */
    private ImageRegistry imageRegistry = new ImageRegistry();
    /**
     * Between start and end, createNavGroup looks up and registers item composites here by unique
     * item identifier.
     */
    private ControlReuseUtil controlReuseUtil = new ControlReuseUtil();

    /**
     * Content of the scroller; top-level item composites are its children.
     */
    private Composite data;

    public ExpertNavigationPart(Composite parent) {
        super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        data = new Composite(this, SWT.NONE);
        setContent(data);
        // Together with setMinSize in setContent, these make the content fill the viewport and
        // show scrollbars only when the content exceeds that size.
        setExpandHorizontal(true);
        setExpandVertical(true);
        GridLayout gl = new GridLayout(1, false);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        data.setLayout(gl);
        data.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT));
        setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT));
    }

    /**
     * A null item list is treated as empty. Redraw is off while the controls are updated, to avoid
     * showing intermediate states.
     */
    public void setContent(ExpertDisplayInfoDTO expDisplay) {
        List newItems = expDisplay.getNavigationItems();
        if (newItems == null) {
            newItems = Collections.EMPTY_LIST;
        }
        setRedraw(false);

        controlReuseUtil.start();
        try {
            createNavGroup(newItems, data, 0);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            e.printStackTrace();
        }
        controlReuseUtil.end();        
        data.layout();
        // The minimum size is recomputed after each update so the scrollbars match the new
        // content.
        setMinSize(data.computeSize(SWT.DEFAULT, SWT.DEFAULT));        
        setRedraw(true);
    }

    private void createNavGroup(List navItems, Composite parent, int level)
            throws LocalizationHelper.LocalizationHelperException {        
        LocalizationHelper loc = TaxmeController.getInstance().getLocalisationHelper();
        // i counts every item, including skipped ones, because the increment sits outside the if.
        // For example, the third item gets "3" even when the second is disabled.
        int i = 1;
        for (Iterator it = navItems.iterator(); it.hasNext();) {
            ExpertDisplayInfoDTO.NavigationDTO nav = (ExpertDisplayInfoDTO.NavigationDTO) it.next();
                 
            // Disabled items and extra forms get no button and no composite, and their sub-items
            // are not visited.
            if (nav.getState() != ModelItemDTO.STATE_DISABLED && ! nav.isExtraForm()) {
            
                Composite c = (Composite) controlReuseUtil.getControl(nav.getUniqueItemIdentifier());
                if (c == null) {
                    c = new Composite(parent, SWT.BORDER);                    
                    controlReuseUtil.addControl(nav.getUniqueItemIdentifier(), c);
    
                    GridLayout gl = new GridLayout(1, true);
                    gl.horizontalSpacing = 0;
                    gl.verticalSpacing = 0;
                    gl.marginHeight = 0;
                    gl.marginWidth = 0;
                    gl.marginLeft = 0;
                    gl.marginRight = 0;
                    c.setLayout(gl);
                    c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    // The button is the composite's first child; the reuse path below relies on
                    // getChildren()[0] being this button.
                    final Button button = new Button(c, SWT.TOGGLE);
                    button.setAlignment(SWT.CENTER);
                    button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    
                    button.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent ev) {
                            // A toggle button flips its state on click, so the selection is forced
                            // back to true to keep the clicked item pressed. The access key is
                            // read from the button data, which each setContent overwrites, so a
                            // reused button opens its current item.
                            button.setSelection(true);
                            openForm((String) button.getData());
                        }
                    });
                }
                GridLayout gl = (GridLayout) c.getLayout();            
                // The size includes skipped items, so a group is indented whenever its list has
                // more than one entry.
                if (navItems.size() > 1) {
                    gl.marginLeft = 6;
                } else { 
                    gl.marginLeft = 0;                    
                }
                c.setLayout(gl);            
                Button button = (Button) c.getChildren()[0];
                button.setData(nav.getAccessKey());            
                button.setSelection(nav.isSelected());
                button.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT));
                
                if (nav.getIconName() == null || nav.getIconName().length() == 0) {
                    // Buttons without an icon get a translated text built from "nav.expert." plus
                    // the form name, with the item's position as the argument.
                    String msg = loc.translate("nav.expert." + nav.getFormName(), new Object[] { String.valueOf(i) });
                    button.setText(msg);            
                    button.setFont(GuiUtil.getFontRegistry().get("font.navigation"));
                } else {
                    Image img = readImage(nav.getIconName());
                    if (img != null) {
                        button.setImage(img);
                    }
                }
                
                if (nav.getDescriptionKey() != null) {
                    String msg =
                            ExpertDisplayInfoDTO.getLabelText(nav.getDescriptionKey(), nav.getDesciptionAddOns(),
                                    loc);
                    msg = StringUtil.htmlToText(msg);
                    button.setToolTipText(msg);
                }
     
                // STATE_TRANSPARENT and unknown states leave color null, so the background is not
                // set and a reused composite keeps whatever colour it had before.
                String color = null;
                switch (nav.getState()) {
                case ModelItemDTO.STATE_OK:
                    color = GuiUtil.COLOR_GREEN;
                    break;
                case ModelItemDTO.STATE_MISSINGVALUE:
                    color = GuiUtil.COLOR_WHITE;
                    break;
                case ModelItemDTO.STATE_WARNING:
                    color = GuiUtil.COLOR_YELLOW;
                    break;
                case ModelItemDTO.STATE_ERROR:
                    color = GuiUtil.COLOR_RED;
                    break;
                default:
                    break;
                }
                if (color != null) {
                    c.setBackground(GuiUtil.getColorRegistry().get(color));
                }
        
                List subItems = nav.getSubItems();
                // Top-level items always show their sub-items; deeper items show theirs only while
                // selected. The recursion adds the children inside c, one level deeper.
                if (level == 0 || nav.isSelected()) {
                    if (subItems != null && ! subItems.isEmpty()) {
                        createNavGroup(subItems, c, level + 1);                   
                    }
                }
                c.layout();
            }            
            i++;
        }
    }

    /**
     * This runs under a busy cursor. When a form is already open, it is validated first, and the
     * switch is cancelled if validation left new messages on that form. With no form open, the key
     * is set directly.
     */
    private static void openForm(final String accessKey) {
        Runnable r = new Runnable() {
            public void run() {
                TaxmeController ctrl = TaxmeController.getInstance();
                if (ctrl.getFormAccessKey() != null) {
                    // Vor dem Wechsel wird automatisch noch validiert; bei neuen Meldungen wird nicht gewechselt
                    ValidateAction validateAction = new ValidateAction();
                    validateAction.execute(ctrl.getExpertDisplayInfoDTO());
                    if (ctrl.hasCurrentExpertFormNewMessages()) {
                        return;
                    }
                }            
                TaxmeController.getInstance().setFormAccessKey(accessKey);
            }
        };                
        BusyIndicator.showWhile(Display.getCurrent(), r);       
    }

    private Image readImage(String name) {
        return GuiUtil.getImage(TaxmeController.getInstance().getFormSource(), name, imageRegistry);
    }
}
