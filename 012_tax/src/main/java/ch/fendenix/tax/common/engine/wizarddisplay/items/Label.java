/*
 * Defines a read-only text cell of the wizard display, optionally extended by LabelAddOn objects
 * and hidden by one or more state keys. XMLFactory builds the label from an element whose children
 * must all be add-ons. additionalInitializeWizardDisplayModel checks the state keys and passes the
 * logic model map on to each add-on. getFormInfo collects the add-ons' DTOs and then takes one of
 * two paths: inside a Form it ranks the states of the referenced entries, while inside a Row it
 * mirrors Item, computing the column index, correcting the colspan for disabled columns and
 * returning null when none remain.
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
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <p>
 * Ready only Text-Zelle.
 * 
 */
public class Label extends WizardDisplayModelItem
{
    /**
     * Anzuzeigende Kolonnen.
     */
    private int colspan;

    /**
     * Anzuzeigender Text.
     */
    private String name;

    /**
     * Liste der Keys, die den Status in der DataModel referenzieren.
     */
    private List stateKeyList;
    
    /**
     * Explizite Ausrichtung.
     */
    private String align;
    
    /**
     * Formatierung.
     */
    private String style;
    
    /**
     * Label-Erweiterungen (LabelAddOn).
     */
    private List labelAddOns;

    /**
     * Ausnahme-Font-Color.
     */
    private String fgColor;      
    
    /**
     * Konstruktor.
     */
    public Label (String name, int colspan, String stateKeys, String align, String style, List labelAddOns,
            String fgColor)
    {
        this.name = name;
        this.colspan = colspan;
        // The comma-separated state attribute is split and trimmed, so "a, b" gives [a, b].
        // StringTokenizer skips empty tokens, so "a,,b" also gives two keys. A null or empty
        // string leaves the list null, which every later loop checks.
        if (stateKeys != null && stateKeys.length() > 0)
        {
            this.stateKeyList = new ArrayList();
            StringTokenizer st = new StringTokenizer (stateKeys, ",");
            while (st.hasMoreTokens ())
            {
                this.stateKeyList.add (st.nextToken ().trim ());
            }            
        }
        this.align = align;
        this.style = style;
        this.labelAddOns = labelAddOns;
        this.fgColor = fgColor;

        initializeParent ();
    }

    public List getChildren()
    {
        // Ein Label hat keine Childs.
        return null;
    }

    public int getColspan()
    {
        return this.colspan;
    }
    
    /**
     * Throws on the first state key that has no logic model item, before any add-on is
     * initialized; after that, each add-on validates its own references in list order.
     */
    public void additionalInitializeWizardDisplayModel (Map logicModelItems)
            throws InvalidModelException
    {
        if (this.stateKeyList != null)
        {    
            Iterator i = this.stateKeyList.iterator ();
            while (i.hasNext ())
            {
                Object key = i.next();
                if (logicModelItems.get (key) == null)
                {
                    throw new InvalidModelException ("invalid state-reference in label (key="
                            + key + ")");
                }
            }
        }
        if (this.labelAddOns != null)
        {            
            Iterator iter = labelAddOns.iterator ();
            while (iter.hasNext())
            {
                LabelAddOn element = (LabelAddOn) iter.next();
                element.additionalInitializeWizardDisplayModel(logicModelItems);
            }
        }
    }
    
    public Object getFormInfo (WizardDisplayModelItem.ProtectedMap dataModel,
            String key)
    {
        // Add-ons that return null are skipped. If none remain, the list is replaced by null, so
        // the DTO gets either null or a non-empty list.
        List labelAddOnDTOs = new ArrayList();
        if (this.labelAddOns != null)
        {        
            Iterator iter = labelAddOns.iterator ();
            while (iter.hasNext())
            {
                LabelAddOn element = (LabelAddOn) iter.next();
                Object formInfo = element.getFormInfo(dataModel, key);
                if (formInfo != null)
                {
                    labelAddOnDTOs.add (formInfo);
                }
            }
        }
            
        if (labelAddOnDTOs.size() == 0)
        {
            labelAddOnDTOs = null;
        }
        
        // Inside a Form the label is not tied to column definitions, so it returns here with its
        // declared colspan.
        if (this.getParent () instanceof Form)
        {
            int state = ModelItemDTO.STATE_OK;
            // Statusermittlung aus abhaengigen ModelItems im DataModel
            if (this.stateKeyList != null)
            {
                Iterator i = this.stateKeyList.iterator ();
                while (i.hasNext ())
                {
                    // A missing entry sets the state to disabled outright. An existing entry
                    // replaces the current state only when hasMoreImportantState says it outranks
                    // it.
                    ModelItemDTO miDTO = dataModel.get (
                            EngineUtil.mergeModelKey(i.next ().toString(), key));
                    // fehlendes ModelItem -> Status 12
                    if (miDTO == null)
                    {
                        state = ModelItemDTO.STATE_DISABLED;
                    }
                    else if (miDTO.hasMoreImportantState (state))
                    {
                        state = miDTO.getState();
                    }
                }
            }
            return new WizardDisplayInfoDTO.LabelItemDTO 
                (this.getUniqueItemIdentifier(), state, this.name, this.colspan, this.align, this.style, 
                        labelAddOnDTOs, this.fgColor);
        }
        
        // ermitteln index von aktuellem item in enclosing row
        int index = 0;
        // On this path the parent must be a Row inside a Section. The index adds the extra columns
        // of wider Label, Button or Item cells before this one to its position: with cols [Item
        // colspan 3, this], i=0 adds 2 and i=1 finds this, giving index 3.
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
                 index = index + ((Label)element).getColspan() - 1;
            }
            if (element instanceof Button
                    && ((Button)element).getColspan() > 1)
            {
                 index = index + ((Button)element).getColspan() - 1;
            }
            if (element instanceof Item 
                    && ((Item)element).getColspan() > 1)
            {
                 index = index + ((Item)element).getColspan() - 1;
            }
        }              
        
        int state = ModelItemDTO.STATE_OK;
        // Statusermittlung aus abhaengigen ModelItems im DataModel
        if (this.stateKeyList != null)
        {
            Iterator i = this.stateKeyList.iterator ();
            while (i.hasNext ())
            {
                // Entries missing from the data model are ignored on this path. A transparent or
                // disabled entry makes the label transparent, and since no other state is ever
                // written here, one hiding key is enough.
                ModelItemDTO miDTO = dataModel.get (
                        EngineUtil.mergeModelKey(i.next ().toString(), 
                                key));
                if (miDTO != null)
                {
                    switch (miDTO.getState())
                    {
                    case ModelItemDTO.STATE_TRANSPARENT:
                    {
                        state = ModelItemDTO.STATE_TRANSPARENT;
                    }
                    break;
                    case ModelItemDTO.STATE_DISABLED:
                    {
                        state = ModelItemDTO.STATE_TRANSPARENT;
                    }
                    }
                }
            }
        }
        
        // colspan korrigieren (versteckte Kolonnen nicht mitberuecksichtigen)        
        int corrColspan = this.colspan;
        // Same column check as in Item: each spanned ColDef that is disabled shrinks the colspan,
        // and if none is visible the label becomes transparent. For example, colspan 2 over
        // DISABLED and TRANSPARENT columns gives corrColspan 1 and a transparent state.
        int colDefState = ModelItemDTO.STATE_TRANSPARENT;
        for (int i = 0; i < this.colspan; i++)
        {
            ColDef coldef =
            		((Section)this.getParent().getParent())
            				.getColdefs().get(index + i);
            WizardDisplayInfoDTO.ColDefItemDTO cdiDTO =
                coldef.getFormInfo(dataModel, key);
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
        
        if (colDefState == ModelItemDTO.STATE_TRANSPARENT)
        {
            state = colDefState;
        }
        
        // When every spanned column is disabled, no DTO is produced.
        if (corrColspan <= 0)
        {
            return null;
        }
        
        return new WizardDisplayInfoDTO.LabelItemDTO (this.getUniqueItemIdentifier(), state, this.name,
                corrColspan, this.align, this.style, labelAddOnDTOs, this.fgColor);
    }

    protected void print()
    {
        System.out.println("Label - name=" + this.name);
    }
    
    public static class XMLFactory implements ElementParser
    {
        public XMLFactory()
        {
        }

        /**
         * Each child element is parsed with the parser registered for its name and must produce a
         * LabelAddOn; the first failure aborts parsing.
         */
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException
        {
            // Es gibt >= 0 Childs (LabelAddOn).
            List elements = element.getChildren();
            List labelAddOns = new ArrayList ();
            Iterator i = elements.iterator();
            while (i.hasNext ())
            {
                Element subElement = (Element)i.next ();
                try
                {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (!(ref instanceof LabelAddOn))
                    {
                        throw new ElementParserException(
                                "invalid child element type: "
                                        + ref);
                    }
                    labelAddOns.add (ref);
                }
                catch (ParserNotRegisteredException pnre)
                {
                    throw new ElementParserException(
                            "could not locate parser for "
                                    + subElement.getName(), pnre);
                }
            }
            
            // No add-ons are stored as null rather than an empty list, which matches the null
            // checks in the label's methods.
            if (labelAddOns.size () == 0)
            {
                labelAddOns = null;
            }
            
            // Alignment defaults to left when the attribute is absent.
            String align = "left";
            if (element.getAttribute ("align") != null)
            {
                align = element.getAttributeValue ("align");
            }
            
            // A given fgColor must exist in the GUI color registry, a different lookup from the
            // one Item uses.
            String fgColor = element.getAttributeValue("fgColor");
            if (fgColor != null)
            {
                if (GuiUtil.getColorRegistry ().get (fgColor) == null)
                {
                    throw new ElementParserException 
                            ("invalid color definition in element "
                            + element.getName ());
                }                
            }

            
            // colspan defaults to 1, and the state attribute is passed raw for the constructor to
            // split.
            ClassObjectPair result = new ClassObjectPair(Label.class, new
					Label(element.getAttributeValue("name"),
							element.getAttribute("colspan") != null
							? Integer.parseInt(element
							.getAttributeValue("colspan"))
							: 1,
							element.getAttributeValue("state"),
							align,
							element.getAttributeValue("style"), labelAddOns, fgColor));
            return result;
        }        
    }
}
