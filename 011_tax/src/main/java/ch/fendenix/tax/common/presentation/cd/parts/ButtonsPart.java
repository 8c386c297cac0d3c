/*
 * Base composite for panels of action buttons. createButton builds a push button wired to an
 * ActionBase, so a click runs the action with the button's NLS key as its argument. A shared
 * static focus listener is attached to every created button. An image from the action is created
 * per button and disposed with that button. Size hints are applied only if the subclass has set a
 * GridLayout before creating the buttons.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * Abstract composite providing some helper method
 */
public abstract class ButtonsPart extends Composite {

    /**
     * One static instance is shared by every ButtonsPart and all of their buttons.
     */
    protected static ScrollingFocusListener focusListener = new ScrollingFocusListener();
    
    /**
     * @param parent
     */
    public ButtonsPart(org.eclipse.swt.widgets.Composite parent) {
        this(parent, SWT.NONE);
    }

    /**
     * @param parent
     * @param style
     */
    public ButtonsPart(org.eclipse.swt.widgets.Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Creates button for the given action with a fixed width
     * 
     * @param action Action
     * @return button
     */
    protected Button createButton(final ActionBase action) {
        // The default width hint is 120 pixels on macOS and 100 elsewhere.
        return createButton(action, OsSupport.isMacOs() 
            ? 120 
            : 100); 
    }
    
    /**
     * Creates button.
     * 
     * @param action
     * @param width Witdh hint for the GridData
     * @return button
     */
    protected Button createButton(final ActionBase action, int width) {
        
        final Button button = new Button(this, SWT.PUSH);
        
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The action receives the button's data, which is set below to the action's NLS
                // key. The data is read at click time, so the later setData is already in effect.
                action.run(button.getData());
            }
        });
        
        button.addFocusListener(focusListener);

        button.setFont(GuiUtil.getFontRegistry().get("font.normal")); //$NON-NLS-1$
        
        if(action.getImageDescriptor() != null) {
            // Each button gets its own Image from the descriptor. The dispose listener frees it
            // together with the button, because SWT images hold OS resources that are not released
            // automatically.
            final Image img = action.getImageDescriptor().createImage();
            button.setImage(img);
            button.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent ev) {
                    // The check keeps an image that was already disposed elsewhere from being
                    // disposed twice.
                    if (!img.isDisposed()) {
                        img.dispose();
                    }
                }
            });
        }
        button.setText(Messages.getString(action.getNlsKey(), button));
        button.setToolTipText(action.getDescription());
        button.setData(action.getNlsKey());
        
        // Layout data is set only under a GridLayout, so the layout must be assigned before this
        // call; otherwise the width and height hints are not applied.
        if(getLayout() instanceof GridLayout) {
            GridData gd = new GridData();
            // A negative width leaves the hint at its default, so the layout sizes the button;
            // width -1, for example, skips the hint.
            if(width >= 0) {
                gd.widthHint = width;
            }
            
            if(OsSupport.isWindowsOs()) {
                // Buttons on Windows get a fixed 20-pixel height hint.
                gd.heightHint = 20;
            }
            
            button.setLayoutData(gd);
        }
        
        return button;
    }
}
