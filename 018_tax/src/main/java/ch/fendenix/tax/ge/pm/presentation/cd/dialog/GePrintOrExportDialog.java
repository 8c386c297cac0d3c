/*
 * Builds the dialog for printing or electronically submitting the tax return. The top row has two
 * icon panels, each with one release checkbox: one prints all forms and one prepares electronic
 * submission. Both are enabled only when the session's data model is in the OK or warning state.
 * Below them is a two-column grid of checkboxes for single forms, with extra forms left out.
 * createDialogArea refills the inherited lists buttonsAlle and buttonsEinzeln. okPressed reads
 * buttonsAlle and sets skipPrint before calling super.okPressed, so buildPrintAction sees which
 * path the user chose.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintAllAction;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.dialog.PrintDialog;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.action.GeEnvoiElectroniqueAction;
import ch.fendenix.tax.ge.pm.utils.GeConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Ge-specific {@link PrintDialog dialog} for printing and for exporting the tax return.
 */
public final class GePrintOrExportDialog extends PrintDialog {
    /**
     * Minimum number of rows in the single-form grid: the left column takes at least this many
     * items before the right column starts.
     */
    private static final int SINGLE_PRINT_BTN_PER_COL = 9;

    /**
     * Set by okPressed and read by buildPrintAction. True means the electronic submission action
     * ran for this OK press, so no print action is built.
     */
    private boolean skipPrint = false;

    public GePrintOrExportDialog(final Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.translate("title.shell.print.dialog"));
    }

    /**
     * Lays out the icon and the translated header in a two-column grid. The hidden label fills the
     * first cell of the next row, so the next child added by the caller (the release checkbox)
     * lands in the second column, under the header text rather than under the icon.
     */
    private Composite createIconPanel(final Composite parent, final String icon, final String msgKey) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        final GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 15;
        panel.setLayout(layout);
        final Label printIconLbl = new Label(panel, SWT.NONE);
        printIconLbl.setImage(GuiUtil.getImageRegistry().get(icon));
        final Label printLbl = new Label(panel, SWT.NONE);
        printLbl.setText(Messages.translate(msgKey));
        printLbl.setFont(GuiUtil.getFontRegistry().get("font.header.form"));
        final Label emptyLbl = new Label(panel, SWT.NONE);
        emptyLbl.setVisible(false);
        return panel;
    }

    /**
     * The action object is stored as the widget data, so okPressed can later find the submission
     * action by its type. Disabled checkboxes still carry their action.
     */
    private Button createReleaseButton(final Composite parent, final String btnMsgKey, final Object action, final boolean releaseAllowed) {
        final Button btn = new Button(parent, SWT.CHECK);
        btn.setText(Messages.translate(btnMsgKey));
        btn.setEnabled(releaseAllowed);
        btn.addSelectionListener(new PrintAllSelectionListener(this));
        btn.setData(action);
        return btn;
    }

    /*
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org
     * .eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        setTitle(Messages.translate("title.print.dialog"));
        setMessage(Messages.translate("label.print.message"));
        // Cleared first so the list holds only the buttons created in this call.
        buttonsAlle.clear();
        final TaxmeController ctrl = TaxmeController.getInstance();
        final DvbTaxSession session = ctrl.getTmoCdSession();
        final int stateStek = session.getDataModelState();
        // Releasing is allowed only in data model states STATE_OK or STATE_WARNING. In every other state both release
        // buttons are disabled and the warning below is shown.
        final boolean releaseAllowed = stateStek == ModelItemDTO.STATE_OK || stateStek == ModelItemDTO.STATE_WARNING;

        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 30;
        layout.marginHeight = 30;
        layout.marginRight = 50;
        panel.setLayout(layout);

        final Composite printPanel = createIconPanel(panel, "icon.print", "label.print.alleformulare");
        final Composite uploadPanel = createIconPanel(panel, "icon.upload", "label.print.upload");

        // Print-all is added before upload. okPressed scans the list in this order but only acts
        // on the GeEnvoiElectroniqueAction, so the PrintAllAction checkbox never stops the scan.
        buttonsAlle.add(createReleaseButton(printPanel, "label.print.button.alleformulare", new PrintAllAction(), releaseAllowed));
        buttonsAlle.add(createReleaseButton(uploadPanel, "label.print.upload.button.prepare", new GeEnvoiElectroniqueAction(getShell()), releaseAllowed));

        // A column for the buttons and one for the icon:
        final Label emptyLbl = new Label(uploadPanel, SWT.NONE);
        emptyLbl.setVisible(false);

        // add foire aux questions link on right panel
        final Link uploadFAQLink = new Link(uploadPanel, SWT.NONE);
        uploadFAQLink.setText(Messages.translate("label.upload.faqlink"));
        final SelectionListener listener = new SelectionListener() {
            @Override
            public void widgetDefaultSelected(final SelectionEvent event) {
                widgetSelected(event);
            }

            @Override
            public void widgetSelected(final SelectionEvent event) {
                // The dialog is closed before the help opens. The help action receives event.text,
                // which for an SWT Link is the target of the clicked anchor.
                close();
                final HelpMainhelpAction help = new HelpMainhelpAction(event.text);
                help.run();
            }
        };
        uploadFAQLink.addSelectionListener(listener);

        final Composite singlePrintPanel = new Composite(panel, SWT.NONE);
        final GridLayout singlePrintPanelLayout = new GridLayout(2, false);
        singlePrintPanelLayout.horizontalSpacing = 50;
        singlePrintPanel.setLayout(singlePrintPanelLayout);

        final Label singlePrintLbl = new Label(singlePrintPanel, SWT.NONE);
        singlePrintLbl.setFont(GuiUtil.getFontRegistry().getItalic("font.header.section"));
        singlePrintLbl.setText(Messages.translate("label.print.einzelformulare"));
        singlePrintLbl.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, false, false, 2, 1));

        final List<ExpertDisplayInfoDTO.NavigationDTO> navItems = ctrl.getTmoCdSession().getExpertNavigationItems();
        // Extra forms get no checkbox, and all grid indices below refer to this filtered list, not
        // to navItems.
        final List<ExpertDisplayInfoDTO.NavigationDTO> filteredNavItems = new ArrayList<>(navItems.size());
        for (ExpertDisplayInfoDTO.NavigationDTO navigationDTO : navItems) {
            if (!navigationDTO.isExtraForm()) {
                filteredNavItems.add(navigationDTO);
            }
        }
        buttonsEinzeln.clear();

        boolean firstCol = true;
        int total = 0;
        // The grid is filled row by row, left cell then right cell, with i counting cells. Even i
        // gives left index i/2, odd i gives perCol + i/2 (9, or half the items rounded up if that
        // is more). Example with 11 items: row 0 holds items 0 and 9, row 1 holds 1 and 10, and
        // from row 2 on the right cell is a hidden placeholder.
        final int perCol = Math.max(SINGLE_PRINT_BTN_PER_COL, (filteredNavItems.size() + 1) / 2);
        // The loop stops on the count of placed items, not on i, so no trailing placeholder is
        // made after the last item. With 11 items the last cell created is i = 16 (left item 8),
        // and that row has only one cell.
        for (int i = 0; total < filteredNavItems.size(); i++) {
            final int effectiveIndex = firstCol ? i / 2 : i / 2 + perCol;
            // Left indices stay in range because perCol is at least half the items rounded up, so
            // the loop ends before i / 2 can reach the list size.
            assert !firstCol || effectiveIndex < filteredNavItems.size();
            assert buttonsEinzeln.size() <= filteredNavItems.size();
            if (effectiveIndex >= filteredNavItems.size()) {
                Label emptyLblSinglePrintPanel = new Label(singlePrintPanel, SWT.NONE);
                emptyLblSinglePrintPanel.setVisible(false);
            } else {
                total++;
                final ExpertDisplayInfoDTO.NavigationDTO navigationDTO = filteredNavItems.get(effectiveIndex);
                final Button buttonEinzeln = new Button(singlePrintPanel, SWT.CHECK);
                buttonEinzeln.setData(navigationDTO);
                buttonEinzeln.setText(Messages.translate("nav.expert." + navigationDTO.getFormName()));
                buttonEinzeln.setFont(GuiUtil.getFontRegistry().getItalic("font.normal"));
                final int state = navigationDTO.getState();
                // Each single-form checkbox is enabled by that form's own state, independently of
                // the overall releaseAllowed flag.
                buttonEinzeln.setEnabled(state == ModelItemDTO.STATE_OK || state == ModelItemDTO.STATE_WARNING);
                // A left item goes in at its item index and a right item is appended, so
                // buttonsEinzeln ends up in list order and not in the order the cells were made.
                // The left inserts stay in range because right items are only added once every
                // left index below them exists, which holds while the right column starts at perCol and
                // the left column is filled first.
                buttonsEinzeln.add(firstCol ? effectiveIndex : buttonsEinzeln.size(), buttonEinzeln);
            }
            firstCol = !firstCol;
        }
        assert buttonsEinzeln.size() == filteredNavItems.size();

        // The warning is the fourth child of the two-column panel, so it sits in the second column
        // beside the single-form grid.
        if (!releaseAllowed) {
            final Label warningLbl = new Label(panel, SWT.WRAP);
            final GridData gdData = new GridData(SWT.CENTER, SWT.BOTTOM, false, false);
            gdData.widthHint = 250;
            warningLbl.setLayoutData(gdData);
            warningLbl.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
            warningLbl.setForeground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
            warningLbl.setText(Messages.translate("label.print.warnung.nicht.gruen"));
        }

        return panel;
    }

    /*
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // Reset on every OK press, so an earlier submission does not suppress a later print.
        skipPrint = false;
        GeEnvoiElectroniqueAction action = null;
        // Finds the selected release checkbox that carries the submission action. A selected
        // print-all checkbox alone leaves action null and the normal print path runs.
        for (Button button : buttonsAlle) {
            if (button.getSelection() && button.getData() instanceof GeEnvoiElectroniqueAction) {
                action = (GeEnvoiElectroniqueAction) button.getData();
                break;
            }
        }
        if (action != null) {
            // The flag is set only after run returns. If run throws, skipPrint stays false and
            // super.okPressed is not reached.
            action.run();
            skipPrint = true;
        }
        super.okPressed();
    }

    /**
     * @see ch.fendenix.tax.common.presentation.cd.dialog.PrintDialog#buildPrintAction()
     */
    @Override
    protected PrintableAction buildPrintAction() {
        // Returns null instead of a print action when the submission ran for this OK press.
        if (skipPrint) {
            return null;
        }
        // Delegates the choice of forms to the inherited dialog logic; a null result from there is
        // passed on unchanged.
        final PrintableAction printAction = super.buildPrintAction();
        if (printAction == null) {
            return null;
        }
        // The wrapper passes the form keys through as they are. It only adjusts the configuration,
        // running it through GeConstants.initPrintConfiguration on each call to getConfiguration.
        return new PrintableAction() {

            @Override
            public List<FormKey> getFormKeys() {
                return printAction.getFormKeys();
            }

            @Override
            public FormRendererConfiguration getConfiguration() {
                return GeConstants.initPrintConfiguration(printAction.getConfiguration());
            }
        };
    }
}
