/*
 * Renders one section of a wizard page from column definitions, headers, an optional help item and
 * rows, where rows may be plain Rows or RowIterators that expand table entries. The XMLFactory
 * parses each child element and sorts it into one of these groups. Initialization checks that the
 * state and readonly references name existing model items. getFormInfo renders every group to DTOs
 * under the context key, turns empty groups into null, and returns a SectionItemDTO unless the
 * state item marks the section disabled. The readonly setting is either a fixed flag or the key of
 * a model item whose value is read on each call.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Describes a part of a XML wizard display element.
 */
public class Section extends WizardDisplayModelItem {
    
    /**
     * Column definitions; their count also sets the colspan of a RowIterator's empty-table label.
     */
    private List coldefs;
    
    private List headers;
    
    private Help help;
    
    private List rows;
    
    /**
     * Key of the model item whose state decides whether the section is shown.
     */
    private String stateKey;
    
    /**
     * Fixed read-only flag; it stays null when readonlyItemKey is used instead.
     */
    private Boolean readonly;
    private String readonlyItemKey;
    
    /**
     * Constructor.
     */
    public Section( List coldefs, List headers, Help help, List rows, String stateKey, String readonly ) {
        
        this.coldefs = coldefs;
        this.headers = headers;
        this.help = help;
        this.rows = rows;
        this.stateKey = stateKey;
        
        // Null, empty and "false" in any case give FALSE, and "TRUE" gives TRUE; any other text is
        // kept as a model item key.
        if( readonly == null || readonly.length() == 0 || readonly.equalsIgnoreCase( "false" ) ) {
            this.readonly = Boolean.FALSE;
        }
        else if( readonly.equalsIgnoreCase( "true" ) ) {
            this.readonly = Boolean.TRUE;
        }
        else {
            readonlyItemKey = readonly;
        }
        
        this.initializeParent();
    }
    
    /**
     * Returns the a list of children of the section.
     */
    public List getChildren() {
        
        // Children are listed as column definitions, then headers, help and rows.
        List children = new ArrayList();

        if (coldefs != null) {
            children.addAll(coldefs);
        }

        if (headers != null) {
            children.addAll(headers);
        }

        if (help != null) {
            children.add(help);
        }

        if (rows != null) {
            children.addAll(rows);
        }

        // A section with no children reports null, not an empty list.
        if (children.size()==0) children = null;

        return children;
    }
    
    public List<ColDef> getColdefs() {
        return this.coldefs;
    }
    
    public List getHeaders() {
        return this.headers;
    }
    
    public List getRows() {
        return this.rows ;
    }
    
    public void additionalInitializeWizardDisplayModel(Map logicModelItems) 
    throws InvalidModelException {
        if (stateKey != null) {
            // Only the existence of the referenced item is checked, not its type.
            if (logicModelItems.get(stateKey) == null)
                throw new InvalidModelException(
                    "invalid state-reference in Section " + this.getParent());
        }
        
        if( readonlyItemKey != null ) {
            
            Object o = logicModelItems.get( readonlyItemKey );
            if( o == null ) {
                throw new InvalidModelException(
                    "invalid readonly-reference in Section " + this.getParent() + " : " + readonlyItemKey );
            }
        }
    }
    
    /**
     * Returns, if the section is active,  a SectionItemDTO instance describing the section in this 
     * Wizard. Otherwise, returns null.
     */
    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String key) {
        
        List coldefsDTO = null;

        if (this.getColdefs() != null) {
            coldefsDTO = new ArrayList();
            for (Iterator iter = this.getColdefs().iterator(); iter.hasNext();) {
                ColDef element = (ColDef) iter.next();
                
                
                Object di = element.getFormInfo(dataModel, key);
                // Column definitions in the disabled state are left out of the DTO.
                if (di != null && ((WizardDisplayInfoDTO.ColDefItemDTO)di).getState() != ModelItemDTO.STATE_DISABLED) {
                    coldefsDTO.add(di);
                }
                
            }

            if (coldefsDTO.size()==0) coldefsDTO=null;
        }
        
        List headerDTOs = null;
        
        if (this.getHeaders() != null) {
            headerDTOs = new ArrayList();
            for (Iterator iter = this.getHeaders().iterator(); iter.hasNext();) {
                Header element = (Header) iter.next();
                Object di = element.getFormInfo(dataModel, key);
                if (di != null) headerDTOs.add(di);
            }
            
            if (headerDTOs.size()==0) headerDTOs=null;
        }
        
        List rowDTOs = null;

        if (this.getRows() != null) {
            
            rowDTOs = new ArrayList();
            
            for (Iterator iter = this.getRows().iterator(); iter.hasNext();) {
                Object element = iter.next();

                if (element instanceof Row) {
                    Object di = ((Row) element).getFormInfo(dataModel, key);
                    if (di != null) rowDTOs.add(di);
                }

                if (element instanceof RowIterator) {
                    Object o = ((RowIterator) element).getFormInfo(dataModel, key);
                    
                    // A RowIterator returns null when its table has no value; only List results
                    // are merged, so its rows join the section's rows at its position.
                    if (o instanceof List) {
                        rowDTOs.addAll((List) o);
                    }
                }
            }

            if (rowDTOs.size()==0) rowDTOs=null;
        }
        
        WizardDisplayInfoDTO.HelpItemDTO helpDTO = null;
        if (this.help != null) {
            Object o = this.help.getFormInfo(dataModel, key);
            if (o != null) {
                helpDTO = (WizardDisplayInfoDTO.HelpItemDTO) o;
            }
        }
        
        WizardDisplayInfoDTO.SectionItemDTO result = null; 
        // The default state is that of the item at the context key, read with getWithoutTouch
        // rather than get.
        int state = dataModel.getWithoutTouch(key).getState();


        if (stateKey != null) {

            // The state item is resolved relative to the context key, and a missing item counts as
            // disabled.
            ModelItemDTO stateMi = dataModel.get(
                EngineUtil.mergeModelKey(stateKey, key));

            if (stateMi == null) {
                state = ModelItemDTO.STATE_DISABLED;
            } else {
                state = stateMi.getState();
            }
            
            // an unconfigured section is not displayed
            if (state == ModelItemDTO.STATE_DISABLED) {
                // A null result occurs only when stateKey is set; without it, a section whose own
                // state is disabled is still returned.
                return null;
            }
        }

        boolean ro = false;

        if( readonly != null ) {
            // A fixed flag takes precedence, and readonlyItemKey is consulted only when no flag
            // was parsed.
            ro = readonly.booleanValue(); 
        }
        else if( readonlyItemKey != null ) {

            ModelItemDTO roMi = dataModel.get(
                EngineUtil.mergeModelKey(readonlyItemKey, key));

            if( roMi != null && roMi.getValue() != null ) {

                Object value = roMi.getValue();
                if( value instanceof Boolean ) {
                    ro = ((Boolean) roMi.getValue()).booleanValue();
                }
                else {
                    // Values that are not Boolean are parsed from their text, so only "true" in
                    // any case gives true and "yes" gives false; a missing item or value leaves
                    // the section writable.
                    ro = Boolean.valueOf( value.toString() ).booleanValue();
                }
            }
        }
        
        result = new WizardDisplayInfoDTO.SectionItemDTO(
            this.getUniqueItemIdentifier(),
            state,
            coldefsDTO,
            headerDTOs,
            helpDTO,
            rowDTOs,
            ro);

        return result;
    }

    /**
     * A factory for Section instances.
     */
    public static class XMLFactory implements ElementParser {
        
        public ClassObjectPair parse(Element element,
                                     ParserFactory factory)
        throws ElementParserException {
            
            List elements = element.getChildren();
            // The group lists are created only when the element has children; otherwise they stay
            // null.
            List coldefs = (elements.size() > 0) ? new ArrayList() : null;
            List headers = (elements.size() > 0) ? new ArrayList() : null;
            List rows = (elements.size() > 0) ? new ArrayList() : null;
            Help help = null;
            
            Iterator i = elements.iterator();
            
            while (i.hasNext()) {
                Element e = (Element) i.next();
                
                try {
                    String elementName = e.getName();
                    ElementParser parser = factory.getParser(elementName);
                    ClassObjectPair cop = parser.parse(e, factory);
                    Object o = cop.getObject();
                    
                    if (o instanceof ColDef) {
                        coldefs.add(o);
                        continue;
                    }
                    
                    if (o instanceof Header) {
                        headers.add(o);
                        continue;
                    }
                    
                    if (o instanceof Help) {
                        // A later Help child replaces an earlier one.
                        help = (Help) o;
                        continue;
                    }
                    
                    if (o instanceof Row || o instanceof RowIterator) {
                        rows.add(o);
                        continue;
                    }
                    
                    throw new ElementParserException(
                        "invalid child element type: " + o);
                }
                catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException(
                        "could not locate parser for " +
                        e.getName(), pnre);
                }
            }
            
            // A help attribute overrides any Help child element.
            if (element.getAttribute("help") != null) {
                help = new Help(element.getAttributeValue("help"));
            }
            
            // Missing state or readonly attributes become null; null readonly makes the section
            // writable.
            return new ClassObjectPair(Section.class,
                        new Section(coldefs, headers, help, rows,
                            element.getAttributeValue("state" ), element.getAttributeValue( "readonly" ) ));
        }
    }
}
