package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

/**
 * line break .
 *
 * Strukturiert für WizardDisplay.
 */
public class BR extends WizardDisplayModelItem
{
    /**
     * Kurzbeschreibung für eine Instanz von "LineBreak".
     */
    public BR()
    {
        initializeParent();
    }

    /**
     * Wo keine Werte stehen, kann auch keine Convertierung stattfinden
     */
    @Override
    public List getChildren()
    {
        // No children: callers must handle a null list, not an empty one.
        return null;
    }

    public Object getFormInfo(ProtectedMap dataModel, String key)
    {
        return new WizardDisplayInfoDTO.BRItemDTO(getUniqueItemIdentifier());
    }

    @Override
    protected void print()
    {
        System.out.println("BR");
    }

    public static class XMLFactory implements ElementParser
    {
        public ClassObjectPair parse(Element element, ParserFactory parserFactory)
        throws ElementParserException
        {
            List siblings = element.getChildren();
            // A line break carries no content, so any nested element is a parse error rather than
            // being ignored.
            if (siblings.size() > 0) {
                throw new ElementParserException(new StringBuffer()
                            .append("invalid child type for ")
                            .append(element)
                            .toString()
                            );
            }

            // The Class object is looked up once and cached in brClass; later parses reuse it. A
            // brace-free element is the only accepted form, so any child element is rejected
            // before this point.
            return new ClassObjectPair(brClass == null ? brClass = classForName("ch.fendenix.tax.common.engine.wizarddisplay.items.BR") : brClass, new BR());
        }
    }
    static Class brClass;

    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            // A missing class is turned into an unchecked NoClassDefFoundError with the lookup
            // failure as cause, so parse callers need no extra catch.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
