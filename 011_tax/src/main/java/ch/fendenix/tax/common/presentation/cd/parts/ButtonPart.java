/*
 * Renders one button item either as a clickable icon label or as a push button, depending on
 * whether the item has an icon. init may be called repeatedly on the same part. Each call disposes
 * the widget of the other kind, reuses an existing widget of the same kind, refreshes text,
 * enablement and colors, and looks up the ButtonCommand registered for the item's URI. Both click
 * handlers run that command with the current item, so init must run before the widget can be
 * clicked.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

/**
 * Part to render buttons
 */
public class ButtonPart
    extends
        Composite
    implements
        IButtonPart
{
    private static final Logger log = Logger.getLogger(ButtonPart.class);

    private Button button;
    
    private Label label;

    /**
     * Looked up again on every init; stays null when no command is registered under the item's
     * URI.
     */
    private ButtonCommand cmd;
    
    /**
     * The latest item passed to init. The listeners read this field at click time, so they act on
     * the current item rather than the one present when the widget was created.
     */
    private IButtonItem buttonDTO;

    /**
     * @param parent
     */
    public ButtonPart(org.eclipse.swt.widgets.Composite parent) {
        // A single-column grid with zero margins, so the inner widget sits directly in the part
        // with no padding.
        super(parent, 0);
        // init later casts this layout data and sets its horizontal span, so it must remain a
        // GridData.
        setLayoutData(new GridData());
        GridLayout gl = new GridLayout(1,false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        setLayout(gl);
    }
    
    /**
     * Initializes button part based on the ButtonDTO.
     * @param item Button item
     */
    public void init(IButtonItem item) {
        buttonDTO = item;
        
        // An icon selects the label form; the button is disposed first so the part holds only one
        // widget at a time.
        if(item.getIcon() != null) {
            if(button != null) {
                button.dispose();
                button = null;
            }
            initLabel();
            
        } else {
            if(label != null) {
                label.dispose();
                label = null;
            }
            initButton();
        }

        // The span comes from the item, so the part can stretch over several cells of the parent
        // grid.
        GridData gd = (GridData) getLayoutData();
        gd.horizontalSpan = buttonDTO.getColspan();
        setBackground(buttonDTO.getBackgroundColor());
        
        
        // Resolving the command after the widgets are built works because the listeners read cmd
        // only when clicked.
        cmd = ButtonCommands.get(buttonDTO.getUri());
        if(cmd != null) {
            cmd.init(buttonDTO);
        } else {
            log.warn("Not registered ButtonCommand: " + buttonDTO.getUri());
        }
    }

    private void initButton() {
        // The widget and its listener are created only once; later init calls only refresh the
        // text and enablement below.
        if(button == null) {
            button = new Button(this, SWT.WRAP);
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    cmd.execute(buttonDTO);
                }
            });
            button.setFont(GuiUtil.getFontRegistry().get("font.normal")); //$NON-NLS-1$
            button.setBackground(GuiUtil.getColorRegistry().get("color.grey.light")); //$NON-NLS-1$
    
            button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
        }

        // Text is set on every init because the item's name key may differ between calls.
        button.setText(Messages.getString(buttonDTO.getNameKey(), button));
        
        button.setEnabled(buttonDTO.isEnabled());
    }

    private void initLabel() {
        if(label == null) {
            label = new Label(this, SWT.NONE);
            label.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent ev) {
                    // The command runs only when the item is enabled.
                    if (buttonDTO.isEnabled()) {
                        // Focus moves to the parent's next tab stop before the command runs.
                        getParent().traverse(SWT.TRAVERSE_TAB_NEXT);
                        cmd.execute(buttonDTO);
                    }
                }
            });
            label.setFont(GuiUtil.getFontRegistry().get("font.normal")); //$NON-NLS-1$
    
            label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
        }
        label.setImage(buttonDTO.getIcon());
        // The tooltip is set only when a name key exists; otherwise a reused label keeps its
        // earlier tooltip.
        if (buttonDTO.getNameKey() != null)
        {
            label.setToolTipText(Messages.getString(buttonDTO.getNameKey(), button));
        }
        label.setEnabled(buttonDTO.isEnabled());
        label.setBackground(buttonDTO.getBackgroundColor());
    }

}
