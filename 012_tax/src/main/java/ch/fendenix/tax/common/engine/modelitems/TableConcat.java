/*
 * Keeps a per-row string that joins the values of a referenced column with a separator, maintained
 * step by step from change events rather than rebuilt from all rows. Registering on the reference
 * during initialization is what makes those changes arrive in dataChanged. dataChanged takes the
 * stored string, removes the old value as a whole entry with one adjacent separator, appends the
 * new value and stores the result through the superclass, because this class's own setValue
 * ignores its input. XMLFactory builds an instance from the attributes name, pKey, ref and
 * separator and accepts only validator children.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * used as a column within a table, this LogicModelItem offers a per-row concatenation of values extracted from a
 * one-to-many relation.
 */
public class TableConcat extends LogicModelItem {

    /**
     * Source of the values being joined; its change events drive every update of this item.
     */
    private Reference relRef;
    private String separator;

    /**
     * creates a new concatenation within a {@link Table}.
     */
    public TableConcat(final String name, final String persistenceKeyTemplate, final Reference relRef,
        final String separator) {
        super(name, null, persistenceKeyTemplate, true, "false", false);
        this.relRef = relRef;
        // A missing separator becomes the empty string, so the length checks below never see null
        // and values are then joined with nothing between them.
        this.separator = separator == null ? "" : separator;
    }

    /**
     * registers as a listener on the reference, being the values we want to concatenate.
     */
    @Override
    public void additionalInitializeReferences(final Map logicModel) throws InvalidModelException {
        this.relRef.registerListenerOnReference(logicModel, this, true);
    }

    /**
     * setValue is ignored, as the value is computed from the referenced values.
     */
    public void setValue(final ProtectedMap dataModel, final String dataModelKey,
        final ModelItemDTO modelItemDTO, final String changedEventsOnlyOutsideOfThisTable) {
    }

    /**
     * whenever a referenced value has changed, we receive that as an event and update our concatenation.<br>
     * the old value is removed from the concatenation (together with its separator) and the new value is appended.
     * 
     * @see LogicModelItem#dataChanged(ProtectedMap, String, ModelItemDTO, ModelItemDTO, String)
     */
    public void dataChanged(final ProtectedMap dataModel, final String dataModelKey,
        final ModelItemDTO oldValue, final ModelItemDTO newValue, final String changedEventsOnlyOutsideOfThisTable) {
        final String mergedKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
        // Events whose merged key starts with the given prefix are dropped, leaving the stored
        // string untouched.
        if (changedEventsOnlyOutsideOfThisTable != null && mergedKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
            return;
        }
        // Begins from the row's current concatenation; an absent entry or null value starts an
        // empty buffer.
        final ModelItemDTO oldSum = dataModel.get(mergedKey);
        final StringBuffer result = new StringBuffer();
        if (oldSum != null && oldSum.getValue() != null) {
            result.append(oldSum.getValue().toString());
        }

        if (oldValue != null && oldValue.getValue() != null) {
            final String old = oldValue.getValue().toString();
            // Removes the first occurrence of the old text that forms a whole entry between
            // separators; an identical value of another row may be the one removed.
            final int pos = indexOfEntry(result, old);
            // Example with separator ", " and buffer "a, b, c" when "b" changes: pos is 3,
            // deleting 3..4 leaves "a, , c", then the separator before pos (1..3) goes, giving "a,
            // c"; if no entry is found pos is -1 and nothing is removed.
            if (pos > -1) {
                result.delete(pos, pos + old.length());
            }
            if (this.separator.length() > 0) {
                // When the entry was first, the separator that followed it is removed instead: "a,
                // b" minus "a" becomes ", b" and then "b"; a lone entry leaves an empty buffer, so
                // nothing more is deleted.
                if (pos == 0 && result.length() >= this.separator.length()) {
                    result.delete(pos, this.separator.length());
                }
                else if (pos - this.separator.length() > -1) {
                    result.delete(pos - this.separator.length(), pos);
                }
            }
        }
        if (newValue != null && newValue.getValue() != null) {
            // No separator is added in front of the first value, so the string never starts with
            // one.
            if (result.length() > 0 && this.separator.length() > 0) {
                result.append(this.separator);
            }
            result.append(newValue.getValue().toString());
        }
        // The stored value is always a String, possibly empty once the last entry is removed.
        super.setValue(dataModel, mergedKey, new ModelItemDTO(result.toString()), changedEventsOnlyOutsideOfThisTable);
    }

    /**
     * With an empty separator this is a plain indexOf; otherwise only a match bounded by the
     * buffer start or a separator on the left, and the buffer end or a separator on the right, is
     * accepted. Example with "," and buffer "ab,b" for "b": the match at 1 fails because "a"
     * precedes it, and the match at 3 is accepted.
     */
    private int indexOfEntry(final StringBuffer buf, final String old) {
        final int sepLen = this.separator.length();
        int pos = buf.indexOf(old);
        if (sepLen == 0) {
            return pos;
        }
        while (pos > -1) {
            final int end = pos + old.length();
            final boolean startOk = pos == 0
                || (pos >= sepLen && buf.substring(pos - sepLen, pos).equals(this.separator));
            final boolean endOk = end == buf.length()
                || (end + sepLen <= buf.length() && buf.substring(end, end + sepLen).equals(this.separator));
            if (startOk && endOk) {
                return pos;
            }
            // If old is empty, indexOf keeps returning the buffer length, so without this check
            // the loop would never end.
            if (pos >= buf.length()) {
                return -1;
            }
            // Searching from pos + 1 also finds overlapping occurrences.
            pos = buf.indexOf(old, pos + 1);
        }
        return -1;
    }

    /**
     * Any child element that does not yield a Validator, or that has no registered parser, makes
     * the whole parse fail.
     */
    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(final Element element, final ParserFactory factory) throws ElementParserException {
            final List validators = new ArrayList();
            final List elements = element.getChildren();
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element) i.next();
                try {
                    String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);
                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();
                    if (ref instanceof Validator) {
                        validators.add(ref);
                    }
                    else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                }
                catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // A missing separator attribute arrives here as null and the constructor turns it into
            // an empty string.
            final TableConcat result = new TableConcat(element.getAttributeValue("name"), element
                .getAttributeValue("pKey"), new Reference(element.getAttributeValue("ref"), true), element
                .getAttributeValue("separator"));

            // The validators are attached only after construction, because the constructor has no
            // parameter for them.
            i = validators.iterator();
            while (i.hasNext()) {
                result.addValidator((Validator) i.next());
            }
            return new ClassObjectPair(TableConcat.class, result);
        }
    }
}
