/*
 * Describes one column of a table grid: its width, header, optional alignment and an optional data
 * model key whose state controls the column. Initialization checks that the state key exists in
 * the logic model map. getFormInfo reads that state for the current key, or reports STATE_OK when
 * no key is set. Col and Button read these states to disable or drop columns. XMLFactory builds it
 * from a childless element, defaulting width to "*".
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ColDef extends WizardDisplayModelItem {
    private String width;

    /**
     * Optional; null means the column is always reported as STATE_OK.
     */
    private String stateKey;

    private String header;

    /**
     * Never set by XMLFactory; it stays null unless setAlign is called.
     */
    private String align;

    public ColDef(String width, String stateKey, String header) {
        super();
        this.width = width;
        this.stateKey = stateKey;
        this.header = header;
        initializeParent();
    }

    public List getChildren() {
        return null;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void additionalInitializeWizardDisplayModel(Map logicModelItems)
            throws InvalidModelException {
        // only check if it is set
        if (stateKey != null
                && logicModelItems.get(stateKey) == null) {
            throw new InvalidModelException(
                    "invalid state-reference in ColDef");
        }
    }

    public WizardDisplayInfoDTO.ColDefItemDTO getFormInfo(ProtectedMap dataModel, String key) {
        if (stateKey == null) {
            return new WizardDisplayInfoDTO.ColDefItemDTO(getUniqueItemIdentifier(),
                    ModelItemDTO.STATE_OK, width, header, align);
        } else {
            // Merges the state key with the caller's key so each table instance reads its own
            // state entry.
            int state = dataModel
                    .getWithoutTouch(
                            EngineUtil.mergeModelKey(stateKey, key))
                    .getState();
            return new WizardDisplayInfoDTO.ColDefItemDTO(getUniqueItemIdentifier(), state,
                    width, header, align);
        }
    }

    protected void print() {
        System.out.println("ColDef - Width=" + width + " state=" + stateKey);
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            if (elements.size() > 0) {
                throw new ElementParserException(
                        "invalid child element in: " + element);
            }

            // A missing width attribute becomes "*", while state and header may be null.
            return new ClassObjectPair(ColDef.class, new ColDef(
                    element.getAttribute("width") != null ? element
                            .getAttributeValue("width") : "*", element
                    .getAttributeValue("state"), element
                    .getAttributeValue("header")));
        }

    }

}
