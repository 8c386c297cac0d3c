/*
 * Toolbar contribution that shows a read-only drop-down of font sizes. The choices are read from
 * configuration, and the size stored under font.size is preselected and applied. Picking a size
 * sets it in GuiUtil, rebuilds the application and refreshes the view. Both fill methods build the
 * drop-down through createAddressBox, and each call replaces the combo kept in addressBox.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.regex.Pattern;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FontSizeContributionItem extends ContributionItem
{
    /**
     * Despite its name, this holds the font size drop-down, and it stays null until a fill method
     * has run.
     */
    protected Combo addressBox;
    protected ToolItem item;
    protected CoolItem coolItem;

    @Override
    public void fill(ToolBar parent, int index)
    {
        // A separator tool item can host an arbitrary control, which is how the combo gets into
        // the toolbar.
        item = new ToolItem(parent, SWT.SEPARATOR);

        Control box = createAddressBox(parent);
        item.setControl(box);
        // The hosting item is fixed at 500 pixels wide regardless of the combo's own size.
        item.setWidth(500);
    }

    private Control createAddressBox(Composite parent)
    {
        Composite top = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        top.setLayout(layout);

        addressBox = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The combo itself is always drawn in Arial 12, independent of the font size it selects.
        Font f = new Font(Display.getCurrent(), new FontData[] { new FontData("Arial", 12, SWT.NONE)});
        addressBox.setFont(f);

        addressBox.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent event) {
            }

            public void widgetSelected(SelectionEvent event) {
                String selectedSizeString = ((Combo) event.widget).getText();
                // parseInt throws NumberFormatException if a configured choice is not a plain
                // integer, and in that case the font size is left unchanged.
                int selectedSize = Integer.parseInt(selectedSizeString);
                GuiUtil.setFontSize(selectedSize);
                // The application is rebuilt before update so that the refreshed view uses the new
                // size.
                TaxmeController.getInstance().getApp().rebuild();
                TaxmeController.getInstance().update();
            }
        });

        addressBox.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, true));

        int lastSelectedSize = TaxmeConfig.getInt("font.size");
        // A stored value of 0 falls back to size 8.
        if (lastSelectedSize == 0) {
            lastSelectedSize = 8;
        }
        // The stored size is applied when the box is built, even before the user picks anything.
        GuiUtil.setFontSize(lastSelectedSize);

        String choices = TaxmeConfig.getString("window.show.fontsize.choices");
        // With choices "8, 10, 12", removing spaces gives "8,10,12", and splitting on commas gives
        // the items 8, 10 and 12.
        choices = choices.replaceAll(" ", "");
        Pattern pattern = Pattern.compile(",");
        String[] items = pattern.split(choices);

        for (int i = 0; i < items.length; i++)
        {
            String string = items[i];
            addressBox.add(string);
            // A stored size that matches no choice leaves the combo with no selection, although
            // that size is still applied.
            if (string.equals(String.valueOf(lastSelectedSize))) {
                addressBox.select(i);
            }
        }

        return top;
    }

    /**
     * Builds the box directly in the given parent, and the tool item field stays unset on this
     * path.
     */
    public void fill(Composite parent)
    {
        createAddressBox(parent);
    }

    /**
     * Calls before a fill method has built the combo are ignored.
     */
    public void setText(String text)
    {
        if (addressBox != null)
            addressBox.setText(text);
    }
}
