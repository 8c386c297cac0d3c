/*
 * Bundles a named model with its logic, wizard display and expert display parts, and passes each
 * initialization step to the part it concerns. Only initializeLogicModel checks anything itself:
 * it rejects a missing or empty name before the logic model is touched. XMLFactory assembles an
 * instance from one XML element, whose children are parsed by element name and sorted into the
 * three parts by the type of object they return.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ModelRoot {
    private String name = null;
    private LogicModel logicModel = null;
    private WizardDisplayModel wizardDisplayModel = null;
    private ExpertDisplayModel expertDisplayModel = null;

    public ModelRoot(String name, LogicModel logicModel, WizardDisplayModel wizardDisplayModel,
                     ExpertDisplayModel expertDisplayModel) {
        this.name = name;
        this.logicModel = logicModel;
        this.wizardDisplayModel = wizardDisplayModel;
        this.expertDisplayModel = expertDisplayModel;
    }

    public String getName() {
        return name;
    }

    public LogicModel getLogicModel() {
        return logicModel;
    }

    public WizardDisplayModel getWizardDisplayModel() {
        return wizardDisplayModel;
    }

    public ExpertDisplayModel getExpertDisplayModel() {
        return expertDisplayModel;
    }

    public void initializeLogicModel(Map logicModelItems, List persistenceReadDTOs, boolean verbose)
                              throws InvalidModelException {
        // A null or empty name aborts before any logic model item is initialized, so this call
        // then leaves logicModelItems unchanged.
        if ((name == null) || (name.length() == 0)) {
            throw new InvalidModelException("No name specified for TMO model!");
        }

        logicModel.initializeLogicModel(logicModelItems, persistenceReadDTOs, verbose);
    }

    public void initializeReferences(Map lm)
                              throws InvalidModelException {
        logicModel.initializeReferences(lm);
    }

    public void initializeWizardDisplayModel(Map logicModelItems, Map wizardDisplayModelItems)
                                      throws InvalidModelException {
        wizardDisplayModel.initializeWizardDisplayModel(logicModelItems, wizardDisplayModelItems);
    }

    public void initializeExpertDisplayModel(Map logicModelItems)
                                      throws InvalidModelException {
        expertDisplayModel.initializeExpertDisplayModel(logicModelItems);
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                              throws ElementParserException {
            List elements = element.getChildren();
            LogicModel logicModel = null;
            WizardDisplayModel wizardDisplayModel = null;
            ExpertDisplayModel expertDisplayModel = null;

            // Each child replaces the earlier object of its type, so when one kind of element
            // repeats, the last one wins. A kind that never appears stays null and is passed to
            // the constructor as null.
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element) i.next();
                ClassObjectPair cop = null;
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    cop = parser.parse(subElement, factory);
                } catch (ParserNotRegisteredException pnre) {
                    // An element name without a registered parser is rethrown as
                    // ElementParserException carrying the original cause.
                    throw new ElementParserException("could not locate parser for " +
                                                     subElement.getName(), pnre);
                }

                Object ref = cop.getObject();
                if (ref instanceof LogicModel) {
                    logicModel = (LogicModel) ref;
                } else if (ref instanceof WizardDisplayModel) {
                    wizardDisplayModel = (WizardDisplayModel) ref;
                } else if (ref instanceof ExpertDisplayModel) {
                    expertDisplayModel = (ExpertDisplayModel) ref;
                } else {
                    // A child that parses to any other type aborts the whole parse.
                    throw new ElementParserException("invalid child element type: " + ref);
                }
            }

            // The name comes from the element's name attribute and is null when that attribute is
            // absent. It is only checked later, in initializeLogicModel.
            return new ClassObjectPair(ModelRoot.class,
                                       new ModelRoot(element.getAttributeValue("name"), logicModel,
                                                     wizardDisplayModel, expertDisplayModel));
        }
    }
}
