/*
 * Defines an input cell of the wizard display that is bound to a logic model item by its value
 * key. The nested XMLFactory builds the cell from an XML element with at most one converter child.
 * additionalInitializeWizardDisplayModel then resolves the value, state and message-item keys
 * against the logic model map, and getFormInfo relies on the value item and readonly flag it sets
 * there. getFormInfo reads the enclosing Row and Section to find the column definitions the cell
 * spans, corrects the colspan for disabled columns, and merges state and messages from the value,
 * state and message-item entries into an ItemItemDTO.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.util.ColorConstants;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>
 * Eingabezelle (entspricht keiner Zelle, die den Text aus dem logischen 
 * ModelItem darstellt.
 * 
 */
public class Item extends WizardDisplayModelItem
{
    /**
     * Anzuzeigende Kolonnen.
     */
    private int colspan;

    /**
     * Eingabetyp.
     */
    private int type;

    /**
     * Key, auf den die Zelle in der DataModel abgebildet wird. Entspricht "value" aus XML.
     */
    private String valueKey;

    /**
     * Reference auf das ModelItem entsprechend (value). Wird in
     * <c>additionalInitializeWizardDisplayModel</c> valued.
     */
    private LogicModelItem valueModelItem;

    /**
     * Key, auf den Status-Information der Zelle im DataModel abgebildet wird. Entspricht "state" aus XML.
     */
    private String stateKey;
    
    /**
     * Explizites readonly
     */    
    private Boolean readonly;
    
    /**
     * Explizite Ausrichtung.
     */
    private String align;
    
    /**
     * Formatierung.
     */
    private String style;
    
    /**
     * ID.
     */
    private String id;

    /**
     * Negativ-Flag.
     */
    private Boolean negative;
    
    /**
     * Converter. Verantwortlich fuer Rendering und Validierung.
     */
    private AbstractConverter rendererAndValidator;
        
    /**
     * Indiziert ob die Zelle mit Inhalt initialisiert wird, oder leer.
     */
    private boolean cleanOnLoad;
        
    /**
     * Javascript-File.
     */
    private String scriptFile;

    /**
     * Speziele JavaScript-Funktionen.
     */
    private String javaScript;
    
    /**
     * Spezieller MessageItem.
     */
    private String messageItemKey;    
    
    /**
     * Ausnahme-Font-Color.
     */
    private String fgColor;  

    /**
     * Konstruktor.
     */
    public Item (int type, String valueKey, int colspan, String stateKey, 
            Boolean readonly, String align, String style, String id, Boolean negative,
            AbstractConverter rendererAndValidator, boolean cleanOnLoad,
            String scriptFile, String javaScript, String messageItemKey,
            String fgColor)
    {
        this.type = type;
        this.valueKey = valueKey;
        this.colspan = colspan;
        this.stateKey = stateKey;
        this.readonly = readonly;
        this.align = align;
        this.style = style;
        this.id = id;
        this.negative = negative;
        this.rendererAndValidator = rendererAndValidator;
        this.cleanOnLoad = cleanOnLoad;
        this.scriptFile = scriptFile;
        this.javaScript = javaScript;
        this.messageItemKey = messageItemKey;
        this.fgColor = fgColor;
        
        initializeParent();
    }

    /**
     * A leaf cell: returns null instead of a child list.
     */
    public List getChildren()
    {
        return null;
    }

    /**
     * @return the key of the logic model item shown in this cell
     */
    public String getValueKey()
    {
        return this.valueKey;
    }

    public int getColspan()
    {
        return this.colspan;
    }
    
    public AbstractConverter getRendererAndValidator()
    {
        return this.rendererAndValidator;      
    }
    
    /**
     * Resolves the XML keys against the map of logic model items and throws InvalidModelException
     * on the first dangling reference. The value key is mandatory; the state and message-item keys
     * are optional but must resolve when given. The resolved value item is stored for getFormInfo.
     */
    public void additionalInitializeWizardDisplayModel (Map logicModelItems)
            throws InvalidModelException
    {
        if (this.valueKey == null 
                || logicModelItems.get(this.valueKey) == null)
        {
            throw new InvalidModelException ("invalid value-reference in item: "
                    + this.valueKey);
        }
        this.valueModelItem = ((LogicModelItem)logicModelItems.get(this.valueKey));
        if (this.stateKey != null 
                && logicModelItems.get(this.stateKey) == null)
        {
            throw new InvalidModelException ("invalid state-reference in item: "
                    + this.stateKey);
        }

        if (this.messageItemKey != null 
                && logicModelItems.get(this.messageItemKey) == null)
        {
            throw new InvalidModelException ("invalid messageItem-reference in item: "
                    + this.messageItemKey);
        }
        
        // A readonly attribute given in XML wins; only when it was absent (null) is the flag taken
        // from the resolved logic model item.
        if (this.readonly == null)
        {
            this.readonly = this.valueModelItem.isReadonly();
        }
    }
    
    /**
     * Builds the transfer object for one rendering of the cell, merging key with each configured
     * key to address entries in the data model. Returns null when every spanned column is
     * disabled.
     */
    public Object getFormInfo (WizardDisplayModelItem.ProtectedMap dataModel,
            String key)
    {
        String dataModelKey = EngineUtil.mergeModelKey (this.valueKey, key);
        
        // Option items are only supplied when the bound logic item is a select item; for any other
        // type the DTO gets null.
        OptionItemsDTO optionItems = null;
        if (this.valueModelItem instanceof LogicModelItem.SelectItem)
        {
            optionItems = ((LogicModelItem.SelectItem)this.valueModelItem)
            		.getOptionItems (dataModel, dataModelKey);
        }

        // ermitteln index von aktuellem item in enclosing row
        int index = 0;
        // The casts here and below require the parent to be a Row and the grandparent a Section.
        // The index is the cell's position plus the extra columns taken by wider cells before it:
        // with cols [Label colspan 2, Item colspan 1, this], i=0 adds 1 and i=2 finds this and
        // adds 2, giving column index 3.
        for (int i = 0; i < ((Row)this.getParent()).getCols().size(); i++)
        {
            WizardDisplayModelItem element =
                ((Row)this.getParent()).getCols().get(i);
            if (element == this) 
            {
                index += i;
                break;
            }                    
            if (element instanceof Label 
                    && ((Label)element).getColspan() > 1)
            {
                 index += ((Label)element).getColspan() - 1;
            }
            else if (element instanceof Button
                    && ((Button)element).getColspan() > 1)
            {
                 index += ((Button)element).getColspan() - 1;
            }
            else if (element instanceof Item 
                    && ((Item)element).getColspan() > 1)
            {
                 index += ((Item)element).getColspan() - 1;
            }
        }              
        
        
        ModelItemDTO modelItemDTO = dataModel.getModelItem (dataModelKey);
        // With clean-on-load the value is dropped even if the data model holds one, while messages
        // and state below are still taken from the entry.
        Object value = (!this.cleanOnLoad && modelItemDTO != null 
                ? modelItemDTO.getValue() : null);      

        Collection messages = modelItemDTO != null 
                ? modelItemDTO.getMessages() : null;
        
        // default = modelItemDTO.state (gemaess Info aus ModelItem)
        int state = modelItemDTO != null ? modelItemDTO.getState() : ModelItemDTO.STATE_OK;

        // Statusermittlung aus abhaengigem ModelItem in DataModel
        if (this.stateKey != null)
        {
            // The state entry can only hide the cell: a transparent or disabled state makes it
            // transparent, and any other state leaves the value's state unchanged.
            ModelItemDTO stateDTO = dataModel.get (
                    EngineUtil.mergeModelKey(this.stateKey, key));
           
            if (stateDTO != null)
            {
                switch (stateDTO.getState())
                {
                case ModelItemDTO.STATE_TRANSPARENT: 
                    state = ModelItemDTO.STATE_TRANSPARENT;
                    break;
                case ModelItemDTO.STATE_DISABLED: 
                    // Status 12 wird von Item auf 11 abgebildet
                    state = ModelItemDTO.STATE_TRANSPARENT; 
                }
            }
        }

        
        // Statusermittlung aus messageItem
        // behandeln des "besonderen" messageItem
        if (this.messageItemKey != null)
        {
            // Messages from the message item are appended to the value's messages, or used alone
            // when the value has none. Its state replaces the current one only when
            // isMoreImportantState ranks it higher.
            ModelItemDTO messageItemDTO = dataModel.get (
                    EngineUtil.mergeModelKey(this.messageItemKey, key));
            if (messageItemDTO != null)
            {
                // evtl. errors behandeln/uebernehmen.
                if (messageItemDTO.getMessages() != null)
                {
                    // evaluation messages.
                    if (messages == null)
                    {
                    	messages = messageItemDTO.getMessages();
                    }
                    else
                    {
                    	messages.addAll(messageItemDTO.getMessages());
                    }
                }
                if (ModelItemDTO.isMoreImportantState (messageItemDTO.getState(),
                        state))
                {
                	state = messageItemDTO.getState();
                }
            }
        }
        
        // colspan korrigieren (versteckte Kolonnen nicht mitberuecksichtigen)        
        int corrColspan = this.colspan;
        // Starts as transparent and turns OK as soon as one spanned column has a state other than
        // disabled or transparent.
        int colDefState = ModelItemDTO.STATE_TRANSPARENT;
        for (int i = 0; i < this.colspan; i++)
        {
            // Column definitions are addressed from the computed index, so index + colspan must
            // stay within the Section's coldefs list. Example: colspan 3 with column states OK,
            // DISABLED, TRANSPARENT gives corrColspan 2 and colDefState OK, so the cell keeps its
            // own state.
            ColDef coldef =
            		((Section)this.getParent().getParent())
            				.getColdefs().get(index + i);
            WizardDisplayInfoDTO.ColDefItemDTO cdiDTO =
                coldef.getFormInfo(
                        dataModel, key);
            switch (cdiDTO.getState())
            {
            case ModelItemDTO.STATE_DISABLED:
                corrColspan--;
                break;
            case ModelItemDTO.STATE_TRANSPARENT:
                break;
            default:
                colDefState = ModelItemDTO.STATE_OK;
            }
        }
        
        // If no spanned column is visible, the cell is made transparent whatever its own state
        // was.
        if (colDefState == ModelItemDTO.STATE_TRANSPARENT)
        {
            state = colDefState;
        }
        
        // When all spanned columns are disabled, the cell produces no DTO at all, so callers must
        // accept null.
        if (corrColspan <= 0)
        {
            return null;
        }
        
        // The identifier is boxed into a Long; the DTO gets the corrected colspan and the merged
        // state and messages.
        return new WizardDisplayInfoDTO.ItemItemDTO (
        		new Long(this.getUniqueItemIdentifier()),
                state, this.type, dataModelKey, value, 
                corrColspan, optionItems, messages, this.readonly, this.align, this.style, 
                this.id, this.negative, this.rendererAndValidator, true,
                this.valueKey, this.scriptFile, this.javaScript, this.fgColor);
    }
    
    protected void print ()
    {
        System.out.println ("Item - type=" + this.type + " value=" + this.valueKey);
    }    

    /**
     * Parser for item elements; builds an Item from the element's attributes and its optional
     * converter child.
     */
    public static class XMLFactory implements ElementParser
    {
        public XMLFactory()
        {
        }

        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException
        {
            // Es gibt < 2 Childs (Converter/Validator).
            List elements = element.getChildren();
            AbstractConverter rendererAndValidator = null;
            // More than one child is rejected. A single child is parsed by the parser registered
            // for its element name and must yield an AbstractConverter.
            if (elements.size() > 1)
            {
                throw new ElementParserException ("invalid child element in: "
                        + element);
            }
            if (elements.size() == 1)
            {
                Element subElement = (Element)elements.get(0);
                try
                {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (!(ref instanceof AbstractConverter))
                    {
                        throw new ElementParserException ("invalid child element type: "
                                + ref);
                    }
                    rendererAndValidator = (AbstractConverter)ref;
                }
                catch (ParserNotRegisteredException pnre)
            	{
            		// A child without a registered parser is reported as an ElementParserException
            		// that carries the original cause.
            		throw new ElementParserException ("could not locate parser for "
            				+ subElement.getName (), pnre);
            	}
            }
            // The input type, the alignment and the converter finally used all come from the
            // element together with the parsed child converter.
            WizardDisplayUtil.TypeAndConverter typeAndConverter = 
                WizardDisplayUtil.parseInputType (element, rendererAndValidator);

            // readonly stays null when the attribute is absent, which lets initialization take it
            // from the logic model item later.
            Boolean readonly = null;
            if (element.getAttribute("readonly")
                    != null)
            {
                readonly = Boolean.valueOf(element
                    .getAttributeValue("readonly"));
            }
            
            // Boolean.valueOf yields true only for the text true in any case, so a missing
            // negative attribute gives FALSE, not null; clean-on-load below behaves the same way.
            Boolean negative = Boolean.valueOf(
                    element.getAttributeValue("negative"));
            
            String fgColor = element.getAttributeValue("fgColor");
            // A given fgColor must be a key of the ColorConstants color map, otherwise parsing
            // fails.
            if (fgColor != null)
            {
                if (ColorConstants.getColors().get(fgColor) == null)
                {
                    throw new ElementParserException 
                            ("invalid color definition in element "
                            + element.getName ());
                }                
            }
            
            // colspan defaults to 1 when absent; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            return new ClassObjectPair (Item.class, new Item (
                typeAndConverter.type,
                element.getAttributeValue("value"),
                element.getAttribute("colspan")
                    != null
                ? Integer.parseInt(element.getAttributeValue("colspan")) : 1,
                element.getAttributeValue("state"), readonly,
                typeAndConverter.alignment, element.getAttributeValue("style"),
                element.getAttributeValue("id"),
                negative,
                typeAndConverter.converter,
                Boolean.valueOf(element.getAttributeValue("clean-on-load"))
                    .booleanValue(),
                element.getAttributeValue("scriptFile"),
                element.getAttributeValue("javaScript"),
                element.getAttributeValue("messageItem"),
                fgColor));
        }
        
    }
}
