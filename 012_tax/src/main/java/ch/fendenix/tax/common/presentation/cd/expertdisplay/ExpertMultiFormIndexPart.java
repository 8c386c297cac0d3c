/*
 * Builds a four-column index of the rows that belong to the selected navigation entry, followed by
 * an optional row for adding a new entry. setContent picks out the selected items. createRows adds
 * a header, one row per editable or deleteable sub-item, and a closing text line. createRow fills
 * the four columns: delete icon, state icon, description and a strip of form icons that addForm
 * builds. Clicking a form or add icon passes that item's access key to the controller. Deleting
 * asks for confirmation, then removes the table entry through the session and asks the controller
 * to update. Form icons are loaded into this part's own image registry, which the dispose listener
 * frees.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.common.util.StringUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class ExpertMultiFormIndexPart extends Composite {
        
    /**
     * These icons come from the global registry at class load and are shared by all instances, so
     * this part never disposes them.
     */
    private static final Image IMG_DELETE = GuiUtil.getImageRegistry().get("icon.button.delete");
    private static final Image IMG_ADD = GuiUtil.getImageRegistry().get("icon.button.add");
    private static final Image IMG_OK = GuiUtil.getImageRegistry().get("icon.state.ok");
    private static final Image IMG_WARNING = GuiUtil.getImageRegistry().get("icon.state.warning");
    private static final Image IMG_MISSING = GuiUtil.getImageRegistry().get("icon.state.missingvalue");
    private static final Image IMG_ERROR = GuiUtil.getImageRegistry().get("icon.state.error");
    
    /**
     * Colours used as form-cell backgrounds by state; COL_MISSING and COL_WHITE read the same
     * white key.
     */
    private final static Color COL_OK = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREEN);
    private final static Color COL_WARNING = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_YELLOW);
    private final static Color COL_MISSING = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
    private final static Color COL_TRANSP = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY);
    private final static Color COL_ERROR = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED);
    private final static Color COL_WHITE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
    private final static Color COL_GREY_LIGHT = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT);
    
    /**
     * Holds only the form icons that readImage loads; the shared static icons are not kept here.
     */
    private final ImageRegistry imageRegistry = new ImageRegistry();

    public ExpertMultiFormIndexPart(org.eclipse.swt.widgets.Composite parent) {
        super(parent, SWT.NONE);
        // Each row adds four cells: delete, state, description and forms. The header has four
        // labels, and the new-entry and closing rows span all four columns, so the grid stays
        // aligned.
        setLayout(new GridLayout(4, false));
        setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
        // The index is built anew on every navigation: its form icons go with it.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                imageRegistry.dispose();
            }
        });
    }

    /**
     * Rows are appended for each selected navigation item. The new-entry item is overwritten on
     * each match, so only the last selected item's value is used, even if that value is null. The
     * new-entry row goes after all rows, and layout() places the newly created children.
     */
    public void setContent(ExpertDisplayInfoDTO expertInfoDTO) {
        ExpertDisplayInfoDTO.NavigationDTO newEntry = null;
        
        for (Iterator iter = expertInfoDTO.getNavigationItems().iterator(); iter.hasNext();) {
            ExpertDisplayInfoDTO.NavigationDTO element = (ExpertDisplayInfoDTO.NavigationDTO)iter.next();
            if (element.isSelected()) {
                createRows(element.getSubItems());
                newEntry =  element.getNewEntryItem();
            }            
        }
        if (newEntry != null) {
            addNewEntry(newEntry);
        }
        layout();
    }

    /**
     * Labels are created in column order, so each header lands above its column.
     */
    private void createHeaderLine() {
        Label header = createHeaderLabel();
        header.setText(Messages.getString("label.multiform.header.delete", header));
        header = createHeaderLabel();
        header.setText(Messages.getString("label.multiform.header.state", header));
        header = createHeaderLabel();
        header.setText(Messages.getString("label.multiform.header.desc", header));
        header = createHeaderLabel();
        header.setText(Messages.getString("label.multiform.header.forms", header));
    }
    
    private Label createHeaderLabel() {
        Label label = new Label(this, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gd);
        label.setBackground(COL_GREY_LIGHT);
        label.setFont(GuiUtil.getFontRegistry().get("font.header.table"));
        return label;
    }

    /**
     * A white composite spans all four columns and holds the add icon and, when a description key
     * exists, a description label next to it.
     */
    private void addNewEntry(ExpertDisplayInfoDTO.NavigationDTO newEntry) {
        Composite c = new Composite(this, SWT.NONE);
        c.setBackground(COL_WHITE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 4;
        c.setLayoutData(gd);
        final GridLayout containerLayout = new GridLayout(2, false);
        c.setLayout(containerLayout);
        
        Label b = new Label(c, SWT.NONE);
        b.setImage(IMG_ADD);
        // The key is copied into a final local so the anonymous listener can capture it; it is
        // read now, not when the icon is clicked.
        final String fak = newEntry.getAccessKey();
        
        b.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent ev) {
                TaxmeController.getInstance().setFormAccessKey(fak);
            }
        });
        
        if (newEntry.getDescriptionKey() != null) {
            Label desc = new Label(c, SWT.NONE);
            String msg =
                    ExpertDisplayInfoDTO.getLabelText(newEntry.getDescriptionKey(), newEntry
                        .getDesciptionAddOns(), TaxmeController.getInstance().getLocalisationHelper());
            // The label text comes from getLabelText and is converted with htmlToText before
            // display, because a Label shows plain text.
            msg = StringUtil.htmlToText(msg);
            desc.setText(msg);
            desc.setBackground(COL_WHITE);
            desc.setFont(GuiUtil.getFontRegistry().get("font.normal"));
        }
    }

    /**
     * The first pass only decides whether any sub-item gets a row, so the header appears only
     * above real rows. The second pass builds those rows. When forms is null, or no item is
     * editable or deleteable, rowFound stays false: no header is drawn and the closing label shows
     * the no-entry message.
     */
    private void createRows(List forms) {
        boolean rowFound = false;
        if (forms != null) {
            Iterator it = forms.iterator();
            while (it.hasNext()) {
                ExpertDisplayInfoDTO.NavigationDTO subItem = (ExpertDisplayInfoDTO.NavigationDTO) it.next();
                if (subItem.isEditable() || subItem.isDeleteable()) {
                    rowFound  = true;
                }
            }
            
            if (rowFound) {
                createHeaderLine();
            }
            
            for (Iterator rowIt = forms.iterator(); rowIt.hasNext();) {
                ExpertDisplayInfoDTO.NavigationDTO element = (ExpertDisplayInfoDTO.NavigationDTO)rowIt.next();
                // nur bearbeitbare oder loeschbare Eintraege erhalten eine Zeile
                if (element.isEditable() || element.isDeleteable()) {
                    createRow(element);
                }
            }
        }
        
        // This closing label spans all four columns. It carries the editing explanation when rows
        // exist and the no-entry text otherwise.
        Label l = new Label(this, SWT.NONE);
        l.setFont(GuiUtil.getFontRegistry().get("font.normal"));
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 4;
        l.setLayoutData(gd);
        l.setBackground(COL_WHITE);
        if (rowFound) {
            l.setText(Messages.getString("label.expert.erklaerung.bearbeiten", l));
        } else {
            l.setText(Messages.getString("label.kein.eintrag", l));
        }
    }

    /**
     * Each call adds exactly four composites to this grid. The delete cell is created even for
     * items that cannot be deleted, leaving an empty grey cell so later columns do not shift.
     */
    private void createRow(final ExpertDisplayInfoDTO.NavigationDTO element) {
        Composite c = new Composite(this, SWT.NONE);
        c.setLayoutData(new GridData(GridData.FILL_BOTH));
        c.setLayout(new GridLayout(1, false));
        c.setBackground(COL_GREY_LIGHT);
        if (element.isDeleteable()) {
            Label b = new Label(c, SWT.NONE);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.horizontalAlignment = SWT.CENTER;
            gd.verticalAlignment = SWT.CENTER;
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            b.setLayoutData(gd);
            b.setImage(IMG_DELETE);
            b.setToolTipText(Messages.getString("label.button.delete", b));
            b.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent ev) {
                    // The delete runs only if the user answers yes. It removes the entry
                    // identified by getTableEntryDMK through the session and then calls update so
                    // the display reflects the change.
                    if (DialogUtil.showYesNoDialog(Messages.getString("message.askTableRowDelete"))) {
                        TaxmeController.getInstance().getTmoSession().delete(element.getTableEntryDMK());
                        TaxmeController.getInstance().update();
                    }
                }
            });
        }
        
        c = new Composite(this, SWT.NONE);
        c.setLayoutData(new GridData(GridData.FILL_BOTH));
        c.setLayout(new GridLayout(1, false));
        c.setBackground(COL_GREY_LIGHT);
        Label state = new Label(c, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.CENTER;
        gd.verticalAlignment = GridData.CENTER;
        state.setLayoutData(gd);
        state.setBackground(COL_GREY_LIGHT);
        // STATE_TRANSPARENT and any unknown state fall to the default and show the OK icon here,
        // unlike the form-cell colours below.
        switch (element.getState()) {
        case ModelItemDTO.STATE_OK:
            state.setImage(IMG_OK);
            break;
        case ModelItemDTO.STATE_MISSINGVALUE:
            state.setImage(IMG_MISSING);
            break;
        case ModelItemDTO.STATE_WARNING:
            state.setImage(IMG_WARNING);
            break;
        case ModelItemDTO.STATE_ERROR:
            state.setImage(IMG_ERROR);
            break;
        default:
            state.setImage(IMG_OK);
            break;
        }

        Composite desc = new Composite(this, SWT.NONE);
        desc.setLayout(new GridLayout(1, false));
        desc.setLayoutData(new GridData(GridData.FILL_BOTH));
        desc.setBackground(COL_GREY_LIGHT);
        // The name label is created even when the description key is null, so the cell always has
        // a child; it stays empty in that case.
        Label name = new Label(desc, SWT.NONE);
        name.setBackground(COL_GREY_LIGHT);
        name.setFont(GuiUtil.getFontRegistry().get("font.normal"));
        
        if (element.getDescriptionKey() != null) {
            String msg =
                    ExpertDisplayInfoDTO.getLabelText(element.getDescriptionKey(), element.getDesciptionAddOns(),
                        TaxmeController.getInstance().getLocalisationHelper());
            msg = StringUtil.htmlToText(msg);
            name.setText(msg);
        }
        
        Composite forms = new Composite(this, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        forms.setLayoutData(gd);
        forms.setBackground(COL_GREY_LIGHT);
        // One column per sub-item, so all form icons line up in a single row; at least one for an
        // entry shown as its own form.
        GridLayout fl = new GridLayout(Math.max(1, element.getSubItemsCount()), false);
        forms.setLayout(fl);
        
        // An entry without sub-items is shown as a single form icon of its own, so its row still
        // offers a way to open it.
        if (element.getSubItems() == null || element.getSubItems().isEmpty()) {
            addForm(forms, element);
        } else {       
            Iterator it = element.getSubItems().iterator();
            while (it.hasNext()) {
                final ExpertDisplayInfoDTO.NavigationDTO form = (ExpertDisplayInfoDTO.NavigationDTO) it.next();
                addForm(forms, form);
            }
        }
    }

    /**
     * Each form gets one cell in the strip, coloured by its state. All margins are zero except a
     * left margin of 6, so a band of the state colour shows beside the icon.
     */
    private void addForm(Composite forms, final ExpertDisplayInfoDTO.NavigationDTO form) {
        Composite formComp = new Composite(forms, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginRight = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 6;
        formComp.setLayout(layout);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.CENTER;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        formComp.setLayoutData(gd);
        // Unlike the state-icon switch, STATE_TRANSPARENT gets grey here; any unknown state falls
        // back to green.
        switch (form.getState()) {
        case ModelItemDTO.STATE_OK:
            formComp.setBackground(COL_OK);
            break;
        case ModelItemDTO.STATE_MISSINGVALUE:
            formComp.setBackground(COL_MISSING);
            break;
        case ModelItemDTO.STATE_WARNING:
            formComp.setBackground(COL_WARNING);
            break;
        case ModelItemDTO.STATE_ERROR:
            formComp.setBackground(COL_ERROR);
            break;
        case ModelItemDTO.STATE_TRANSPARENT:
            formComp.setBackground(COL_TRANSP);
            break;
        default:
            formComp.setBackground(COL_OK);
            break;
        }
        // Icon
        Label fb = new Label(formComp, SWT.NONE);
        // With no icon name, or when readImage returns null, the label has no image, yet its
        // tooltip and click handler are still attached.
        Image img = form.getIconName() != null ? readImage(form.getIconName()) : null;
        if (img != null) {
            fb.setImage(img);
        }
        
        if (form.getDescriptionKey() != null) {
            String msg =
                    ExpertDisplayInfoDTO.getLabelText(form.getDescriptionKey(), form.getDesciptionAddOns(),
                        TaxmeController.getInstance().getLocalisationHelper());
            msg = StringUtil.htmlToText(msg);
            fb.setToolTipText(msg);
        }
        // form is final, so its access key is read when the icon is clicked.
        fb.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent ev) {
                TaxmeController.getInstance().setFormAccessKey(form.getAccessKey());
            }
        });
    }

    /**
     * Images are cached in this part's own registry, keyed by name, and disposed with the part.
     */
    private Image readImage(String name) {
        return GuiUtil.getImage(TaxmeController.getInstance().getFormSource(), name, imageRegistry);
    }
}
