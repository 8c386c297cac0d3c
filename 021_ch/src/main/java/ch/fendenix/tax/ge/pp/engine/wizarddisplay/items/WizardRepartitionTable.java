/*
 * Wizard table whose columns are partly built from repartition data instead of being declared
 * statically. XMLFactory reads the XML element and turns each child into help, header add-ons,
 * column definitions, columns, a data resource or a comparator. It then fills in defaults from
 * attributes. When a DataResource child is present, it appends two columns for each repartition
 * item returned by RepartitionUtil. Finally it copies column alignment onto the definitions and
 * builds the table, of which the superclass keeps only the arguments passed to it.
 */
package ch.fendenix.tax.ge.pp.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.comparators.WizardTableComparatorProvider;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Col;
import ch.fendenix.tax.common.engine.wizarddisplay.items.ColDef;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Help;
import ch.fendenix.tax.common.engine.wizarddisplay.items.LabelAddOn;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Table;
import ch.fendenix.tax.common.engine.wizarddisplay.items.WizardDisplayUtil;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.dto.convert.Float2Converter;
import ch.fendenix.tax.ge.pp.utils.RepartitionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Repräsentation der Tabelle mit der Liste der Repartition
 *
 */
public class WizardRepartitionTable extends Table {

    /**
     * Header key prefix. For an item "A" the value column gets
     * "title.col.recapitulation.repartition.A" and the share column gets
     * "title.col.recapitulation.repartition.Part".
     */
    private static final String HEADER_PREFIX = "title.col.recapitulation.repartition.";

    public WizardRepartitionTable(String name, String header, List<LabelAddOn> headerAddOns, String stateKey, List<ColDef> coldefs, Help help, List<Col> cols,
                                  String sort, boolean editable, boolean addRowEnabled, boolean deleteRowEnabled, String excludeKey, String align, int colspan,
                                  int rowspan, boolean readonly, String viewId, int rowsPerPage, boolean filter, boolean statusFilter, boolean showPrintRow,
                                  String buttonPlusText, String noEntryText, WizardTableComparatorProvider comparator) {
        // The framework's wizard table has no header add-ons, paging, filters, print row, button
        // texts or comparator: those arguments are not passed on.
        super(name, header, stateKey, coldefs, help, cols, sort, editable, addRowEnabled, deleteRowEnabled, excludeKey, align, colspan, rowspan,
                readonly);
        // viewId is set separately because the superclass constructor takes no such argument.
        setViewId(viewId);
    }

    /**
     * Parser registered for the XML element; it returns the built table paired with its class.
     */
    public static class XMLFactory implements ElementParser {
        
        @Nonnull
        @Override
		@SuppressWarnings({
			"unchecked",
			"rawtypes",
			"rawuse"
		})
        public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory) throws ElementParserException {
            DataResource dataResource = null;
            
            List<Element> elements = element.getChildren();
            
            List<ColDef> coldefs = new ArrayList<>();
            List<Col> cols = new ArrayList<>();
            List<LabelAddOn> labelAddOns = new ArrayList<>();
            Help help = null;
            WizardTableComparatorProvider comparator = null;
            
            // Each child is parsed by the parser registered under its element name. A later Help,
            // DataResource or comparator child replaces an earlier one, and a child of any other
            // type aborts parsing. The order of the instanceof checks decides the match for an
            // object of several types.
            for (Element subElement : elements) {
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof Help) {
                        help = (Help) ref;
                    } else if (ref instanceof LabelAddOn) {
                        labelAddOns.add((LabelAddOn) ref);
                    } else if (ref instanceof ColDef) {
                        coldefs.add((ColDef) ref);
                    } else if (ref instanceof Col) {
                        cols.add((Col) ref);
                    } else if (ref instanceof DataResource) {
                        dataResource = (DataResource) ref;
                    } else if (ref instanceof WizardTableComparatorProvider) {
                        comparator = (WizardTableComparatorProvider) ref;
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // A child with no registered parser becomes an ElementParserException that
                    // keeps the original exception as its cause.
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // The header-add-on attribute is used only when no add-on children were given, and an
            // empty list is passed on as null.
            if (labelAddOns.size() == 0 && element.getAttribute("header-add-on") != null) {
                labelAddOns.add(new LabelAddOn(element.getAttributeValue("header-add-on"), null, null, null));
            }
            if (labelAddOns.size() == 0) {
                labelAddOns = null;
            }
            
            // The help attribute replaces any Help child.
            if (element.getAttribute("help") != null) {
                help = new Help(element.getAttributeValue("help"));
            }
            
            int rowsPerPage = 0;
            if (element.getAttribute("rows-per-page") != null) {
                // A non-numeric value makes Integer.parseInt throw NumberFormatException.
                rowsPerPage = Integer.parseInt(element.getAttribute("rows-per-page"));
            }
            
            if (dataResource != null) {   
                String listname = element.getAttributeValue("list-name");
                String listParam = element.getAttributeValue("list-name-param");

                // Wir überarbeiten die Wizard-Items, da es keine statischen COL gibt auf denen man arbeiten kann
                List<ColDef> newColdefs = new ArrayList<>();
                List<Col> newCols = new ArrayList<>();
                
                // Columns are generated in the iteration order of this map's keys.
                Map<String, Object> repartitionItems = RepartitionUtil.getRepartitionItemsAsLogicModelNames(dataResource, listname, listParam,null);

                for (String nom : repartitionItems.keySet()) {

                    String stateKey = element.getAttributeValue("state-item-prefix") + nom;                    

					// @formatter:off                    
                    ColDef colDefCommune    = new ColDef("100", stateKey, HEADER_PREFIX + nom);
					// The value column (width "100") gets a header per item, and the share column
					// (width "50") gets the shared "Part" header. Both use the same state key.
					ColDef colDefPart 		= new ColDef("50",  stateKey, HEADER_PREFIX + "Part");

                    // One converter per item, shared by its two columns.
                    Float2Converter converter = new Float2Converter(14, false);

                    // With table name "t" and item "A", the columns are named "t.A" and "t.APart".
                    Col colCommune 	  = new Col(0, element.getAttributeValue("name") + "." + nom,       true, "right", null, false, (AbstractConverter) converter, null, null);
                    Col colPart 	  = new Col(0, element.getAttributeValue("name") + "." + nom + "Part",true, "right", null, false, (AbstractConverter) converter, null, null);
					// @formatter:on

                    newColdefs.add(colDefCommune);
                    newColdefs.add(colDefPart);

                    newCols.add(colCommune);
                    newCols.add(colPart);
                }
                
                // Generated columns go after the statically declared ones, keeping definitions and
                // columns at matching indexes.
                coldefs.addAll(newColdefs);
                cols.addAll(newCols);
            }

            // Each column's alignment is copied to the definition at the same index. Extra
            // definitions keep their own alignment, and extra columns are not matched to any
            // definition.
            for (int i = 0; i < cols.size(); i++) {
                if (coldefs.size() > i) {
                    coldefs.get(i).setAlign(cols.get(i).getAlign());
                }
            }
            
            // Defaults when an attribute is absent: not editable, rows can be added and deleted,
            // align "fill", colspan and rowspan 1, not read-only. Empty definition and column
            // lists are passed as null.
            WizardRepartitionTable result = new WizardRepartitionTable(
                element.getAttributeValue("name"),
                element.getAttributeValue("header"),
                labelAddOns,
                element.getAttributeValue("state"),
                coldefs.size() > 0 ? coldefs : null,
                help,
                cols.size() > 0 ? cols : null, 
                element.getAttributeValue("sort"),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("editable"), false),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("add-rows"), true),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("delete-rows"), true),
                element.getAttributeValue("exclude-ref"),
                WizardDisplayUtil.getString(element.getAttributeValue("align"), "fill"),
                WizardDisplayUtil.getInt(element.getAttributeValue("colspan"), 1),
                WizardDisplayUtil.getInt(element.getAttributeValue("rowspan"), 1),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("readonly"), false),
                element.getAttributeValue("viewId"),
                rowsPerPage,
                WizardDisplayUtil.getBoolean(element.getAttributeValue("filter"), false),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("statusFilter"), false),
                WizardDisplayUtil.getBoolean(element.getAttributeValue("showPrintRow"), false),
                element.getAttributeValue("button-plus-text"),
                element.getAttributeValue("no-entry-text"),
                comparator);
            
            return new ClassObjectPair(WizardRepartitionTable.class, result);
        }
    }
}
