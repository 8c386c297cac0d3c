/*
 * Combines several Table items into one read-only table DTO whose rows are the nested tables'
 * rows, appended in XML order. XMLFactory collects table children and an optional help.
 * getFormInfo renders each nested table with the same key, concatenates their rows, and keeps the
 * most important state among tables that produced rows. The merged DTO has no empty row, is not
 * editable and never marks subnavigation.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class TableMerge extends WizardDisplayModelItem {

    /**
     * Tables in XML order, or null when the element had no table children.
     */
    private List nestedTables;

    private String name;

    private String header;

    private Help help;

    private int colspan;

    private int rowspan;

    private String align;


    public TableMerge(List pNestedTables, String pName, String pHeader, Help pHelp, int pColspan,
                      int pRowspan, String pAlign) {

        nestedTables = pNestedTables;
        name = pName;
        header = pHeader;
        help = pHelp;
        colspan = pColspan;
        rowspan = pRowspan;
        align = pAlign;
    }


    /**
     * Returns the nested tables, or null when there are none.
     */
    public List getChildren() {
        return nestedTables;
    }


    public String getName() {

        return name;
    }


    @Override
    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap pDataModel, String pKey) {

        // Stays null unless some nested table yields rows; each such table overwrites it, so the
        // last one's column definitions head the merged table.
        List columnDTOs = null;
        List rowDTOs = new ArrayList();
        // Starts at STATE_OK, and a nested table's state replaces it only when
        // isMoreImportantState ranks it higher. A table that returns null, for example one hidden
        // by a disabled state item, or one with no rows, adds neither rows nor state.
        int state = ModelItemDTO.STATE_OK;
        String newName = EngineUtil.mergeModelKey(getName(), pKey);

        Iterator i = nestedTables.iterator();
        while (i.hasNext()) {
            // The cast holds because the parser accepts only Table and Help children and keeps
            // help apart.
            Table eti = (Table) i.next();
            WizardDisplayInfoDTO.TableItemDTO tDTO = (WizardDisplayInfoDTO.TableItemDTO) eti
                    .getFormInfo(pDataModel, pKey);
            if (tDTO != null && tDTO.getRows() != null) {
                rowDTOs.addAll(tDTO.getRows());
                if (ModelItemDTO.isMoreImportantState(tDTO.getState(), state)) {
                    state = tDTO.getState();
                }
                columnDTOs = tDTO.getColdefs();
            }
        }

        WizardDisplayInfoDTO.HelpItemDTO helpDTO = null;
        if (help != null) {
            Object formInfo = help.getFormInfo(pDataModel, pKey);
            if (formInfo != null) {
                helpDTO = (WizardDisplayInfoDTO.HelpItemDTO) formInfo;
            }
        }

        WizardDisplayInfoDTO.TableItemDTO result = new WizardDisplayInfoDTO.TableItemDTO
                (getUniqueItemIdentifier(), state, newName, header, columnDTOs, rowDTOs, helpDTO,
                        false, false, null, align, colspan, rowspan, true);
        return result;

    }


    public static class XMLFactory implements ElementParser {

        @Override
        public ClassObjectPair parse(Element pElement, ParserFactory pFactory) throws
                ElementParserException {

            // The table list stays null until the first table child appears, and any child other
            // than help or table fails the parse.
            List elements = pElement.getChildren();
            List nestedTables = null;
            Help pHelp = null;
            Iterator iter = elements.iterator();

            while (iter.hasNext()) {
                Element subElement = (Element) iter.next();

                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = pFactory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, pFactory);
                    Object ref = cop.getObject();
                    if (ref instanceof Help) {
                        pHelp = (Help) ref;
                    } else if (ref instanceof Table) {
                        if (nestedTables == null) {
                            nestedTables = new ArrayList();
                        }
                        nestedTables.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement
                            .getName(), pnre);
                }
            }

            //retrieve help...
            if (pElement.getAttribute("help") != null) {
                pHelp = new Help(pElement.getAttributeValue("help"));
            }

            // Defaults: colspan and rowspan 1, align fill.
            return new ClassObjectPair(TableMerge.class, new TableMerge(nestedTables, pElement.getAttributeValue
                    ("name"), pElement.getAttributeValue("header"), pHelp, WizardDisplayUtil
                    .getInt(pElement.getAttributeValue("colspan"), 1), WizardDisplayUtil.getInt
                    (pElement.getAttributeValue("rowspan"), 1), WizardDisplayUtil.getString
                    (pElement.getAttributeValue("align"), "fill")));
        }

    }

}
