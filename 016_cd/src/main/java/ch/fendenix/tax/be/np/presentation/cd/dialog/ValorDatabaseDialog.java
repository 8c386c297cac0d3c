/*
 * Searches the valor list by description, optionally limited to one type, and writes the chosen
 * number into the data model. The search runs only when the search button is pressed; typing in
 * the field makes that button the default, so Enter starts it. OK starts out disabled and is
 * enabled after a search that finds results or when a row is selected; a double-click on a
 * selected row confirms directly. On OK, one session update sets the number under the value key
 * and "doSearch" under the command key.
 */
package ch.fendenix.tax.be.np.presentation.cd.dialog;

import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link TaxmeTitleAreaDialog} to search the valor database depending on filter attributes.
 * Can be opened in the context of a specific button from the gui.
 */
public class ValorDatabaseDialog extends TaxmeTitleAreaDialog {

    // translation keys
    private static final String SEARCH_RESULT = "label.valordatabase.searchresult";

    private static final String NO_SEARCH_RESULT = "label.valordatabase.nosearchresult";

    // filter by specific type
    private int type;

    // datamodelkey of the valorNumber
    private String valorNumberDMK;

    // datamodelkey of the command
    private String commandDmk;

    /**
     * Fetched from the controller singleton in the constructor and used for the shell title,
     * dialog title and message.
     */
    private LocalizationHelper locHelper;

    // widgets
    private Button searchAction;

    private Text searchText;

    private Label searchResultTitel;

    private Table searchResultTable;

    private TableViewer searchResultViewer;

    /**
     * Gives the full valor map, which is read again on every search.
     */
    private DataResourceImpl dataResource = new DataResourceImpl();

    /**
     * Constructor
     * 
     * @param parentShell
     * @param type
     * @param valorNumberDMK
     * @param commandDmk
     */
    public ValorDatabaseDialog(final Shell parentShell, final int type,
            final String valorNumberDMK, final String commandDmk) {
        super(parentShell);
        // The type must be one of the TYPE_ constants of the button command; TYPE_ALL turns the
        // type filter off.
        this.type = type;
        this.valorNumberDMK = valorNumberDMK;
        this.commandDmk = commandDmk;
        locHelper = TaxmeController.getInstance().getLocalisationHelper();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(final Composite parent) {
        try {
            // If any translation throws, the stack trace is printed, no content is built and the
            // method returns null.
            getShell().setText(
                    locHelper.translate("title.shell.valor.search", null));
            setTitle(locHelper.translate("title.valor.search.dialog", null));
            setMessage(locHelper.translate("label.valor.search.dialog", null));
            Composite composite = (Composite) super.createDialogArea(parent);
            createContent(composite);
            return composite;
        } catch (final LocalizationHelper.LocalizationHelperException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * creates the content of the dialog area of this dialog.
     * 
     * @param parent the parent this composite is added to.
     */
    private void createContent(final Composite parent) {

        GridData gridData;

        // area composite
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 20;
        layout.marginLeft = 20;
        layout.marginBottom = 20;
        layout.marginRight = 20;
        panel.setLayout(layout);
        panel.setLayoutData(new GridData());

        // search text
        this.searchText = new Text(panel, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 300;
        searchText.setLayoutData(gridData);
        // Typing makes the search button the default, so Enter runs a search instead of pressing
        // OK.
        searchText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                getShell().setDefaultButton(searchAction);
            }
        });

        this.searchAction = new Button(panel, SWT.NONE);
        this.searchAction.setText(Messages.getString(
                "label.button.valordatabase.search", this.searchAction));
        this.searchAction.addSelectionListener(new SelectionListener() {

            public void widgetSelected(final SelectionEvent arg0) {
                // The label is reset to the normal result title first and replaced below only if
                // nothing is found.
                searchResultTitel.setText(Messages
                        .getString(SEARCH_RESULT));
                /* search filtered valor */
                List result = new ArrayList();
                Iterator i = null;
                // Every value in the map is cast to ValorDTO, so the map must hold only that type.
                for (i = dataResource.get("valor", null, null).values()
                        .iterator(); i.hasNext();) {
                    ValorDTO vDTO = (ValorDTO) i.next();
                    // Skips entries of another type unless TYPE_ALL was given, comparing against
                    // the entry's type as an int.
                    if (type != ValorDatabaseButtonCommand.TYPE_ALL && vDTO.getType().intValue() != type) {
                        continue;
                    }
                    String s = searchText.getText().toLowerCase();
                    // A query of two or more characters matches anywhere in the description, a
                    // shorter one only at its start. The two length tests exclude each other, so
                    // no entry is added twice. An empty query matches every description. Example:
                    // "ag" finds "Muster AG", but "a" finds only descriptions starting with "a".
                    if (s.length() > 1
                            && vDTO.getBezeichnung().toLowerCase().indexOf(s) >= 0) {
                        result.add(vDTO);
                    }
                    if (s.length() <= 1
                            && vDTO.getBezeichnung().toLowerCase()
                                    .startsWith(s)) {
                        result.add(vDTO);
                    }
                }
                if (result.size() > 0) {
                    // OK stays disabled while the input is replaced and the first row is selected,
                    // then it is enabled and made the default, so Enter confirms the first hit.
                    getButton(OK).setEnabled(false);
                    searchResultViewer.setInput(result);
                    searchResultTable.deselectAll();
                    searchResultTable.setFocus();
                    searchResultTable.setSelection(0);
                    // make OK_Button enabled
                    getButton(OK).setEnabled(true);
                    // set OK_Button as DefaultButton for this shell
                    getShell().setDefaultButton(getButton(OK));
                } else {
                    // With no hits, focus goes back to the search field so the user can change the
                    // query.
                    searchText.setFocus();
                    searchResultTitel.setText(Messages
                            .getString(NO_SEARCH_RESULT));
                }
            }

            public void widgetDefaultSelected(final SelectionEvent arg0) {
                // do nothing
            }
        });

        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.widthHint = 400;
        // Empty label used only as a vertical spacer; its GridData is also passed to the result
        // label below.
        new Label(panel, SWT.NONE).setLayoutData(gridData);

        // searchresult Label
        this.searchResultTitel = new Label(panel, SWT.NONE);
        this.searchResultTitel.setText(Messages
                .getString(SEARCH_RESULT, this.searchResultTitel));
        this.searchResultTitel.setLayoutData(gridData);

        // searchresult table
        this.searchResultTable = new Table(panel, SWT.FULL_SELECTION
                | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.widthHint = 400;
        gridData.heightHint = 200;
        this.searchResultTable.setLayoutData(gridData);
        this.searchResultTable.setBackground(GuiUtil.getColorRegistry().get(
                GuiUtil.COLOR_WHITE));
        this.searchResultTable.setLinesVisible(true);
        this.searchResultTable.setEnabled(true);

        TableColumn colNumber = new TableColumn(searchResultTable, SWT.LEFT);
        colNumber.setWidth(100);
        TableColumn colText = new TableColumn(searchResultTable, SWT.LEFT);
        colText.setWidth(300);

        this.searchResultViewer = new TableViewer(this.searchResultTable);
        this.searchResultViewer
                .setContentProvider(new IStructuredContentProvider() {

                    public Object[] getElements(final Object rows) {
                        if (rows instanceof List) {
                            return ((List) rows).toArray();
                        }

                        return null;
                    }

                    public void dispose() {
                        // do nothing
                    }

                    public void inputChanged(final Viewer arg0,
                            final Object arg1, final Object arg2) {
                        // do nothing
                    }
                });

        searchResultViewer.setLabelProvider(new ITableLabelProvider() {

            public Image getColumnImage(final Object row, final int col) {
                return null;
            }

            public String getColumnText(final Object row, final int col) {
                // Column 0 shows the valor number, which okPressed later parses back from the
                // table item; column 1 shows the description.
                if (row instanceof ValorDTO) {
                    ValorDTO vDTO = (ValorDTO) row;
                    switch (col) {
                    case 0:
                        return vDTO.getNummer().toString();
                    case 1:
                        return vDTO.getBezeichnung();
                    default:
                        break;
                    }
                }
                return "";
            }

            public void addListener(final ILabelProviderListener arg0) {
                // do nothing
            }

            public void dispose() {
                // do nothing
            }

            public boolean isLabelProperty(final Object arg0, final String arg1) {
                return false;
            }

            public void removeListener(final ILabelProviderListener arg0) {
                // do nothing
            }
        });

        // Hash lookup lets the viewer find rows by element quickly; this depends on the elements
        // having consistent equals and hashCode.
        searchResultViewer.setUseHashlookup(true);

        searchResultTable.addSelectionListener(new SelectionListener() {
            // Choosing a row by hand also enables OK and makes it the default button.
            public void widgetSelected(SelectionEvent arg0) {
                // make OK_Button enabled
                getButton(OK).setEnabled(true);
                // set OK_Button as DefaultButton for this shell
                getShell().setDefaultButton(getButton(OK));
            }

            public void widgetDefaultSelected(SelectionEvent arg0) {
                // do nothing
            }
        });

        searchResultTable.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent arg0) {
                // A double-click confirms only when a row is selected, so a double-click on empty
                // space does nothing.
                if (searchResultTable.getSelection().length > 0) {
                    okPressed();
                }
            }

            public void mouseDown(MouseEvent arg0) {
                // do nothing
            }

            public void mouseUp(MouseEvent arg0) {
                // do nothing
            }
        });

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // OK exists only after the superclass has created the buttons, and stays disabled until a
        // search or selection enables it.
        super.createButtonsForButtonBar(parent);
        getButton(OK).setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        if (searchResultTable.getSelection().length > 0) {
            TableItem[] tis = searchResultTable.getSelection();
            // The text of column 0 is the valor number, so it must parse as a Long; with no
            // selection nothing is written.
            Long newNumber = Long.valueOf(tis[0].getText());
            Map changes = new HashMap();
            changes.put(valorNumberDMK, new ModelItemDTO(newNumber));
            // The command key is set to "doSearch" in the same update as the number, so both
            // changes reach the session in one call under the controller's current data model key.
            changes.put(commandDmk, new ModelItemDTO("doSearch"));
            String dmk = TaxmeController.getInstance().getDataModelKey();
            TaxmeController.getInstance().getTmoSession()
                    .update(changes, true, true, dmk);
            TaxmeController.getInstance().update();
        }
        // The dialog closes whether or not anything was written.
        super.okPressed();
    }

    /**
     * {@link ButtonCommand} executing the valorDatabaseDialog.
     */
    public static class ValorDatabaseButtonCommand implements ButtonCommand {

        /**
         * Type codes compared with each entry's type in the search; TYPE_ALL (0) means no type
         * filter.
         */
        public static final int TYPE_SHARE = 1;

        public static final int TYPE_BOND = 2;

        public static final int TYPE_ALL = 0;

        private int type;

        /**
         * Constructor
         * 
         * @param type
         */
        public ValorDatabaseButtonCommand(final int type) {
            // Kept so every dialog opened by this command uses the same type filter.
            this.type = type;
        }

        /*
         * (non-Javadoc)
         * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#init(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
         */
        public void init(final IButtonItem buttonDTO) {
            // do nothing
        }

        /*
         * (non-Javadoc)
         * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#execute(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
         */
        public void execute(IButtonItem buttonDTO) {
            // The button's value key receives the chosen number and its command key receives the
            // search command.
            ValorDatabaseDialog vdd = new ValorDatabaseDialog(
                    TaxmeController.getInstance().getShell(), type, buttonDTO
                            .getValueDmk(), buttonDTO.getCommandDmk());
            vdd.open();
        }
    }

}
