/*
 * A clickable wizard display item that carries a URI, a label and optional data model keys, and
 * turns them into a ButtonDTO for the form. Its data model keys are merged with the caller's key
 * at render time. When the button sits in a Row, it works out which column it starts at and
 * shrinks its colspan by every column whose ColDef reports STATE_DISABLED. It returns null when
 * every spanned column is disabled. The nested XMLFactory checks the XML attributes and builds the
 * instance.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

import org.jdom.Element;

public class Button extends WizardDisplayModelItem {
    /**
     * dmk and dmkValue are data model keys that are only merged with the runtime key when
     * non-empty. uri and name are always non-empty when built by XMLFactory.
     */
    private String uri, name, dmk, dmkValue, target;

    /**
     * Number of grid columns the button covers; XMLFactory defaults it to 1.
     */
    private int colspan;

    /**
     * Null means the XML gave no size, and the null is passed through to the DTO unchanged.
     */
    private Integer width, height;

    private boolean transparentIfView;

    public Button(String uri, String name, String dmk, String dmkValue,
                  String target, int colspan, boolean transparentIfView, Integer width, Integer height) {
        super();
        initializeParent();
        this.uri = uri;
        this.name = name;
        this.dmk = dmk;
        this.target = target;
        this.colspan = colspan;
        this.transparentIfView = transparentIfView;
        this.width = width;
        this.height = height;
        this.dmkValue = dmkValue;
    }

    public List getChildren() {
        return null;
    }

    public int getColspan() {
        return this.colspan;
    }

    public Object getFormInfo(ProtectedMap dataModel, String key) {
        // pass key to the DataModelKeys
        String dmkKey = this.dmk;
        // An empty or null key is passed on as is, so the DTO gets no merged key.
        if (dmkKey != null && dmkKey.length() > 0) {
            dmkKey = EngineUtil.mergeModelKey(this.dmk, key);
        }

        String dmkValueKey = this.dmkValue;
        if (dmkValueKey != null && dmkValueKey.length() > 0) {
            dmkValueKey = EngineUtil.mergeModelKey(this.dmkValue, key);
        }

        // placed directly in a form or in the rows of a table, not in a row
        if (this.getParent() instanceof Form || this.getParent() instanceof Table) {
            return new WizardDisplayInfoDTO.ButtonDTO(getUniqueItemIdentifier(),
                    this.uri, this.name, dmkKey, dmkValueKey, this.target, this.colspan,
                    this.transparentIfView, this.width, this.height);
        } else {
            // get the "real" index where this item starts
            int index = 0;
            // The column position counts grid columns, not list entries: each earlier Label,
            // Button or Item with colspan n adds n-1. For example, cols [Label colspan 3, Item
            // colspan 1, this] give 2 + 0 + 2 = index 4. The else branch assumes the parent is a
            // Row.
            for (int i = 0; i < ((Row) this.getParent()).getCols().size(); i++) {
                WizardDisplayModelItem element = ((Row) this
                        .getParent()).getCols().get(i);
                if (element == this) {
                    index += i;
                    break;
                } else {
                    if ((element instanceof Label)
                            && (((Label) element).getColspan() > 1)) {
                        index += (((Label) element).getColspan() - 1);
                    }
                    if ((element instanceof Button)
                            && (((Button) element).getColspan() > 1)) {
                        index += (((Button) element).getColspan() - 1);
                    }
                    if ((element instanceof Item)
                            && (((Item) element).getColspan() > 1)) {
                        index += (((Item) element).getColspan() - 1);
                    }
                }
            }

            // reduce the colspan by every spanned column in state 12
            int corrColspan = this.colspan;
            // Checks each ColDef from index to index+colspan-1 in the grandparent Section, so that
            // Section must have at least that many coldefs. For example, colspan 2 at index 4,
            // with coldef 4 disabled and coldef 5 OK, gives corrColspan 1.
            for (int i = 0; i < this.colspan; i++) {
                ColDef coldef = ((Section) this.getParent().getParent())
                        .getColdefs().get(index + i);
                Object o = coldef.getFormInfo(dataModel, key);
                WizardDisplayInfoDTO.ColDefItemDTO cdiDTO = (WizardDisplayInfoDTO.ColDefItemDTO) o;
                if (cdiDTO.getState() == ModelItemDTO.STATE_DISABLED) {
                    corrColspan--;
                }
            }
            // If every spanned column is disabled, null is returned and the button is left out of
            // the form.
            if (corrColspan <= 0) {
                return null;
            } else {
                return new WizardDisplayInfoDTO.ButtonDTO(
                        getUniqueItemIdentifier(), this.uri, this.name, dmkKey, dmkValueKey,
                        this.target, corrColspan, this.transparentIfView, this.width,
                        this.height);
            }
        }
    }

    protected void print() {
        System.out.println("Button");
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            if (elements.size() > 0) {
                throw new ElementParserException("invalid child type for "
                        + element);
            }

            // analyze fields
            // url
            String uri = element.getAttributeValue("URI");
            // URI and name are required; a missing or empty value aborts parsing.
            if (uri == null || uri.length() == 0) {
                throw new ElementParserException("missing URI argument for "
                        + element);
            }

            // text-label
            String name = element.getAttributeValue("name");
            if (name == null || name.length() == 0) {
                throw new ElementParserException("missing name argument for "
                        + element);
            }

            // colspan, transparency and size
            int colspan = 1;
            // The local is named transparentIfEdit but holds the transparent-if-view attribute,
            // which defaults to false.
            boolean transparentIfEdit = false;
            if (element.getAttribute("colspan") != null) {
                // A non-numeric colspan throws NumberFormatException from Integer.parseInt, not
                // ElementParserException. The same holds for width and height.
                colspan = Integer.parseInt(element.getAttributeValue("colspan"));
            }
            if (element.getAttribute("transparent-if-view") != null) {
                transparentIfEdit = Boolean.valueOf(
                        element.getAttributeValue("transparent-if-view")).booleanValue();
            }
            Integer width = null;
            Integer height = null;
            if (element.getAttribute("width") != null) {
                width = Integer.valueOf(element.getAttributeValue("width"));
            }
            if (element.getAttribute("height") != null) {
                height = Integer.valueOf(element.getAttributeValue("height"));
            }

            // dmk, dmkValue and target are optional and may be null here.
            return new ClassObjectPair(Button.class, new Button(uri, name,
                    element.getAttributeValue("dmk"), element
                    .getAttributeValue("dmkValue"), element
                    .getAttributeValue("target"), colspan, transparentIfEdit,
                    width, height));
        }
    }

}
