/*
 * Checks an item's value against a regular expression and turns a mismatch into a warning. A
 * nested parser lets a model file declare the check as an element, building the validator from
 * that element's pattern attribute.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * The &lt;regex pattern=".."/&gt; validator of the old model schema, which ValidatorTest uses. The
 * engine no longer has it (format checks of texts are done by the converters' input patterns), so
 * the test adds it the way an application adds its own elements: through
 * ApplicationConfig.getAdditionalXmlParsers(). A text that does not match the whole pattern gets a
 * warning (state 2).
 */
public class RegexValidator implements Validator {

    public final static String defaultWarningKey = "warning.regex.default";

    private Pattern pattern;

    public RegexValidator(String pattern) {
        // Compiled once, when the element is parsed, so a malformed pattern throws while the model
        // is read and not during validation.
        this.pattern = Pattern.compile(pattern);
    }

    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
    }

    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        // matches() must cover the whole text, not just a part of it. A null value is never
        // checked, and any other value is tested through its toString, so numbers are matched in
        // their string form.
        if (modelItemDTO.getValue() != null && !pattern.matcher(modelItemDTO.getValue().toString()).matches()) {
            return modelItemDTO.clone(ModelItemDTO.STATE_WARNING, defaultWarningKey, null, MessageItemDTO.TYPE_WARNING);
        }
        // A matching or null value returns the very same item, not a copy.
        return modelItemDTO;
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
            return new ClassObjectPair(RegexValidator.class, new RegexValidator(element.getAttributeValue("pattern")));
        }
    }
}
