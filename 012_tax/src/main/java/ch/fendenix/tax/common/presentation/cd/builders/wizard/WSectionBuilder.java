/*
 * Lays out one wizard section as a grid and fills it with child controls through shared static
 * builders. createControl gets or creates the section's composite together with its own
 * ControlReuseUtil, and brackets all child building between start and end on that util. It sets a
 * GridLayout with one column per coldef, builds the headers and then each row's cells, and finally
 * lays out the composite. Coldef widths are numbers or "*", stored as Integer.MAX_VALUE for a
 * flexible column. A header or cell width is the sum over its colspan, or null when any spanned
 * column is flexible.
 */
package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.ControlPanelHolder;
import ch.fendenix.tax.common.presentation.cd.builders.Director;
import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.common.AControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil.CompositeAndControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabelStyledText;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ButtonDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ColDefItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.HeaderItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowContent;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.SectionItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WSectionBuilder extends AControlBuilder
{
    private static final Logger log = Logger.getLogger(WSectionBuilder.class);

    /**
     * The director and child builders are static and shared by all section instances, so each
     * builder is re-initialised with init right before every use.
     */
    private static final Director director = new Director();
    private static final WSectionHeaderBuilder sectionHeaderBuilder = new WSectionHeaderBuilder();
    private static final WSeparatorBuilder separatorBuilder = new WSeparatorBuilder();
    private static final WLabelBuilder labelBuilder = new WLabelBuilder();
    private static final WButtonBuilder buttonBuilder = new WButtonBuilder();
    private static final WValueBuilder valueBuilder = new WValueBuilder();
    private static final WTableBuilder tableBuilder = new WTableBuilder();

    /**
     * BorderedLabelStyledText BorderedLabelStyledText displayed in this Section Control
     */
    private BorderedLabelStyledText label;
    /**
     * SectionItemDTO DTO for this Section
     */
    private SectionItemDTO sectionItemDTO;

    /**
     * Pairs the section composite with the section's own reuse util; buildControl builds every
     * child against it instead of against parent.
     */
    private ControlPanelHolder sectionHolder;
    /**
     * Composite plus nested ControlReuseUtil, stored in the outer controlReuseUtil under the
     * section's unique identifier.
     */
    private CompositeAndControlReuseUtil sectionCRU;

    /**
     * Width per grid column taken from the coldefs, with Integer.MAX_VALUE for "*"; set by
     * createColDefs and read by the header and row width calculations.
     */
    private int[] columns;

    /**
     * @param sectionItemDTO DTO for this Section
     */
    public void init(SectionItemDTO sectionItemDTO)
    {
        this.sectionItemDTO = sectionItemDTO;
        // All per-build state is reset, because one instance can build several sections in turn.
        this.label = null;
        this.sectionHolder = null;
        this.sectionCRU = null;
        this.columns = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Control getControl()
    {
        return label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl()
    {
        // Order matters: the composite and holder must exist before start, and columns must be
        // filled by createColDefs before headers and rows read it.
        createSectionCRU();
        sectionCRU.getControlReuseUtil().start();
        createColDefs();
        createHeaders();
        List listRows = sectionItemDTO.getRows();
        if (listRows != null)
        {
            for (Iterator itRows = listRows.iterator(); itRows.hasNext();)
            {
                RowItemDTO rowItemDTO = (RowItemDTO) itRows.next();
                // Widths are computed per row and indexed in step with cols; e.g. columns {100,
                // 50, *} with cells spanning 2 and 1 give [150, null].
                List gridRow = getGridRow(columns, rowItemDTO.getCols());
                List cols = rowItemDTO.getCols();
                if (cols != null)
                {
                    for (int i = 0; i < cols.size(); i++)
                    {
                        AbstractItemDTO element = (AbstractItemDTO) cols.get(i);
                        // A null width is passed on when the cell spans a flexible column, so the
                        // child gets no fixed width from the section.
                        Integer size = (gridRow.get(i) != null) ? (Integer) gridRow.get(i) : null;
                        createElement(element, size);
                    }
                }
            }
        }
        // Closes the reuse pass opened by start, after every child of this build has been looked
        // up or added.
        sectionCRU.getControlReuseUtil().end();
        // Relayout so that reused and newly added children are positioned after the content
        // changed.
        sectionCRU.getComposite().layout();
    }

    /**
     * Create ControlReuseUtil for this Section, this CRU is used for reuse of subcontrols of a Section Provides functions to get a Composite to use for
     * that
     */
    private void createSectionCRU()
    {
        // A section already built under this identifier is reused with its composite and inner
        // util. Only on the first build is a new composite created, styled and registered.
        this.sectionCRU = controlReuseUtil.getCompositeAndControlReuseUtil(sectionItemDTO.getUniqueItemIdentifier());
        if (this.sectionCRU == null)
        {
            this.sectionCRU = controlReuseUtil.addComposite(sectionItemDTO.getUniqueItemIdentifier(), new Composite(
                parent, SWT.NONE), new ControlReuseUtil());
            GridData gdSection = new GridData(GridData.FILL_HORIZONTAL);
            this.sectionCRU.getComposite().setLayoutData(gdSection);
            this.sectionCRU.getComposite().setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
            this.sectionHolder = new ControlPanelHolder(this.sectionCRU.getComposite(), this.sectionCRU
                .getControlReuseUtil());
            //Separator
            separatorBuilder.init();
            // The separator is built only with a new composite, so a reused section does not gain
            // another separator.
            buildControl(separatorBuilder);
        }
        else
        {
            // The holder is recreated on every call because init cleared it.
            this.sectionHolder = new ControlPanelHolder(this.sectionCRU.getComposite(), this.sectionCRU
                .getControlReuseUtil());
        }
    }

    /**
     * Create all cols of this Section
     */
    private void createColDefs()
    {
        // The layout is replaced on each call, so a changed column count also takes effect on a
        // reused composite.
        this.columns = getGridArray(sectionItemDTO.getColdefs());
        GridLayout layoutSection = new GridLayout(columns.length, false);
        layoutSection.horizontalSpacing = 2;
        layoutSection.verticalSpacing = 2;
        layoutSection.marginWidth = 0;
        this.sectionCRU.getComposite().setLayout(layoutSection);
        // An empty label for each column, reused under the key "SectionCol.<i>", carries that
        // column's width: a fixed widthHint, or grabExcessHorizontalSpace for a "*" column.
        for (int i = 0; i < columns.length; i++)
        {
            Label label = (Label) sectionCRU.getControlReuseUtil().getControl(
                new StringBuffer().append("SectionCol.").append(i).toString());
            if (label == null)
            {
                label = new Label(this.sectionCRU.getComposite(), SWT.WRAP);
                label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
                this.sectionCRU.getControlReuseUtil().addControl(
                    new StringBuffer().append("SectionCol.").append(i).toString(), label);
            }
            GridData gd = new GridData();
            if (columns[i] != Integer.MAX_VALUE)
            {
                gd.widthHint = columns[i];
            }
            else
            {
                gd.grabExcessHorizontalSpace = true;
            }
            label.setLayoutData(gd);
        }
    }

    /**
     * Create all headers of this section
     */
    private void createHeaders()
    {
        List listHeaders = sectionItemDTO.getHeaders();
        List gridHeaders = getGridHeader(columns, listHeaders);
        // listHeaders must not be null here; unlike the rows, it is not checked.
        for (int i = 0; i < listHeaders.size(); i++)
        {
            HeaderItemDTO header = (HeaderItemDTO) listHeaders.get(i);
            Integer width = (gridHeaders.get(i) != null) ? (Integer) gridHeaders.get(i) : null;
            sectionHeaderBuilder.init(header, width);
            buildControl(sectionHeaderBuilder);
        }
    }

    /**
     * Create a Element (Label, Value, Button, Table) for this Section
     *
     * @param element the abstract DTO to get information about the element to create
     * @param width the maximal width of that element
     */
    private void createElement(AbstractItemDTO element, Integer width)
    {
        // Dispatches on the DTO type, re-initialising the matching shared builder with the element
        // before building. Unknown types are only logged and produce no control.
        if (element instanceof LabelItemDTO)
        {
            LabelItemDTO labelItemDTO = (LabelItemDTO) element;
            labelBuilder.init(labelItemDTO, width);

            buildControl(labelBuilder);
        }
        else if (element instanceof ItemItemDTO)
        {
            ItemItemDTO itemItemDTO = (ItemItemDTO) element;
            valueBuilder.init(itemItemDTO, width);

            buildControl(valueBuilder);
        }
        else if (element instanceof ButtonDTO)
        {
            ButtonDTO buttonDTO = (ButtonDTO) element;
            // Buttons take no width from the grid.
            buttonBuilder.init(buttonDTO);

            buildControl(buttonBuilder);
        }
        else if (element instanceof TableItemDTO)
        {
            TableItemDTO tableItemDTO = (TableItemDTO) element;
            tableBuilder.init(tableItemDTO, width);

            buildControl(tableBuilder);
        }
        else
        {
            log.warn(new StringBuffer().append("unsupported displayitem: ").append(element.getClass()).toString());
        }
    }

    /**
     * Get the width of the Cols of the section from the coldefs of the DTO
     *
     * @return array with width of cols
     */
    private int[] getGridArray(List coldefs)
    {
        // Without coldefs the section has a single flexible column.
        if (coldefs == null)
        {
            return new int[] { Integer.MAX_VALUE };
        }
        int[] grid = new int[coldefs.size()];
        for (int i = 0; i < coldefs.size(); i++)
        {
            ColDefItemDTO coldef = (ColDefItemDTO) coldefs.get(i);
            // Any width other than "*" must parse as an int, or parseInt throws
            // NumberFormatException; e.g. ["120", "*"] gives {120, MAX_VALUE}.
            if (!"*".equals(coldef.getWidth()))
            {
                grid[i] = Integer.parseInt(coldef.getWidth());
                continue;
            }
            grid[i] = Integer.MAX_VALUE;
        }
        return grid;
    }

    /**
     * get the width of the Header of this Section
     *
     * @param grid The array with the cols
     * @param headers the headers for this section
     * @return the width of the headers
     */
    private List getGridHeader(int[] grid, List headers)
    {
        List gridHeader = new ArrayList();
        int length = 0;
        for (int iGrid = 0, iHeader = 0; iHeader < headers.size();)
        {
            HeaderItemDTO headerItemDTO = (HeaderItemDTO) headers.get(iHeader);
            length = 0;
            // A colspan below 1 consumes no column and yields width 0, not null.
            if (headerItemDTO.getColspan() >= 1)
            {
                for (int i = 0; i < headerItemDTO.getColspan(); i++)
                {
                    // Once a flexible column is spanned the sum stays MAX_VALUE, which also keeps
                    // it from overflowing; e.g. grid {100, *, 40} with colspans 1 and 2 gives
                    // [100, null].
                    if ((length == Integer.MAX_VALUE) || (grid[iGrid] == Integer.MAX_VALUE))
                    {
                        length = Integer.MAX_VALUE;
                    }
                    else
                    {
                        length += grid[iGrid];
                    }
                    // iGrid carries over from header to header, so the colspans must not add up
                    // past columns.length, or grid[iGrid] throws ArrayIndexOutOfBoundsException.
                    iGrid++;
                }
            }
            gridHeader.add((length == Integer.MAX_VALUE) ? null : new Integer(length));
            iHeader++;
        }
        return gridHeader;
    }

    /**
     * get the width of the Row of this Section
     *
     * @param grid The array with the cols
     * @param cols the Cols for this row
     * @return the width of the Row
     */
    private List getGridRow(int[] grid, List cols)
    {
        List gridRow = new ArrayList();
        // A null cols list yields an empty list.
        for (int iGrid = 0, iRow = 0; cols != null && iRow < cols.size();)
        {
            AbstractItemDTO element = (AbstractItemDTO) cols.get(iRow);
            int length = 0;
            // Only RowContent cells carry a colspan; any other element is logged, consumes no
            // column and gets width 0.
            if (element instanceof RowContent)
            {
                RowContent labelItemDTO = (RowContent) element;
                if (labelItemDTO.getColspan() >= 1)
                {
                    for (int i = 0; i < labelItemDTO.getColspan(); i++)
                    {
                        if ((length == Integer.MAX_VALUE) || (grid[iGrid] == Integer.MAX_VALUE))
                        {
                            length = Integer.MAX_VALUE;
                        }
                        else
                        {
                            length += grid[iGrid];
                        }
                        iGrid++;
                    }
                }
            }
            else
            {
                log.warn(new StringBuffer().append("unsupported displayitem: ").append(element.getClass()).toString());
            }
            gridRow.add((length == Integer.MAX_VALUE) ? null : new Integer(length));
            iRow++;
        }
        return gridRow;
    }

    /**
     * build the Control which the IControlBuilder creates
     *
     * @param builder the builder to use for creating the control
     */
    private void buildControl(IControlBuilder builder)
    {
        // Children are built against sectionHolder, meaning the section composite and its own
        // reuse util.
        director.init(builder, this.sectionHolder);
        director.createControl();
    }
}
