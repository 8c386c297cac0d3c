/*
 * Builds a tax calculation model from one XML string, caches it, and runs every data-model
 * operation against it: updates, recalculation, defaults, deletes, wizard and expert display info,
 * and 2D barcodes. Construction registers a parser for each XML element name, builds the model
 * root through XMLObjectConstructor, then initialises the logic model, references, wizard display
 * model and expert display model in that order, filling the shared item maps. Each public
 * operation wraps the caller's data model map in a ProtectedMap and lets the model items write
 * through it. It then drains queued async updates and returns changed values and undo information
 * in a result DTO. The update and expertUpdate variants use that undo information to roll the data
 * model back when errors or delete warnings appear, and createEngine keeps every engine in a
 * static map under its model root name.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.lib.resource.construct.xml.ParserAlreadyRegisteredException;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.common.engine.calcitems.CFStartOrEndOfYear;
import ch.fendenix.tax.common.engine.calcitems.Coalesce;
import ch.fendenix.tax.common.engine.calcitems.CutCopy;
import ch.fendenix.tax.common.engine.calcitems.EqualsNullAsZero;
import ch.fendenix.tax.common.engine.calcitems.Event;
import ch.fendenix.tax.common.engine.calcitems.Floor;
import ch.fendenix.tax.common.engine.calcitems.GenericCompare;
import ch.fendenix.tax.common.engine.calcitems.InRange;
import ch.fendenix.tax.common.engine.calcitems.MinOrMaxValue;
import ch.fendenix.tax.common.engine.calcitems.Modulo;
import ch.fendenix.tax.common.engine.calcitems.NotEqualsWithNullAsZero;
import ch.fendenix.tax.common.engine.calcitems.Paste;
import ch.fendenix.tax.common.engine.calcitems.SelectNotNullValue;
import ch.fendenix.tax.common.engine.calcitems.Substring;
import ch.fendenix.tax.common.engine.calcitems.ValueIfNotEqual;
import ch.fendenix.tax.common.engine.modelitems.TableMax;
import ch.fendenix.tax.common.engine.util.CompareUtil;
import ch.fendenix.tax.common.engine.validators.DisabledIfNullOrZero;
import ch.fendenix.tax.common.engine.validators.GenericCompareValidator;
import ch.fendenix.tax.common.engine.validators.IfThenElse;
import ch.fendenix.tax.common.engine.validators.InputSameValidator;
import ch.fendenix.tax.common.engine.wizarddisplay.items.FormHeaderTemplateAddOn;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Include;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Link;
import ch.fendenix.tax.common.engine.util.ExpertModelVisitor;
import ch.fendenix.tax.common.engine.util.LogicModelVisitor;
import ch.fendenix.tax.common.engine.util.WizardModelVisitor;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ResourceChangeListener;
import ch.fendenix.lib.resource.construct.xml.ResourceLocator;
import ch.fendenix.lib.resource.construct.xml.ResourceNotFoundException;
import ch.fendenix.lib.resource.construct.xml.XMLObjectConstructor;
import ch.fendenix.tax.common.engine.calcitems.AND;
import ch.fendenix.tax.common.engine.calcitems.Abs;
import ch.fendenix.tax.common.engine.calcitems.AbsRef;
import ch.fendenix.tax.common.engine.calcitems.Concat;
import ch.fendenix.tax.common.engine.calcitems.Constant;
import ch.fendenix.tax.common.engine.calcitems.Divide;
import ch.fendenix.tax.common.engine.calcitems.Equals;
import ch.fendenix.tax.common.engine.calcitems.Greater;
import ch.fendenix.tax.common.engine.calcitems.GreaterWithNullAsZero;
import ch.fendenix.tax.common.engine.calcitems.IsNull;
import ch.fendenix.tax.common.engine.calcitems.IsNullOrZero;
import ch.fendenix.tax.common.engine.calcitems.Length;
import ch.fendenix.tax.common.engine.calcitems.MaxValue;
import ch.fendenix.tax.common.engine.calcitems.MinValue;
import ch.fendenix.tax.common.engine.calcitems.Minus;
import ch.fendenix.tax.common.engine.calcitems.Multiply;
import ch.fendenix.tax.common.engine.calcitems.NOT;
import ch.fendenix.tax.common.engine.calcitems.NotEquals;
import ch.fendenix.tax.common.engine.calcitems.Null;
import ch.fendenix.tax.common.engine.calcitems.OR;
import ch.fendenix.tax.common.engine.calcitems.Opposite;
import ch.fendenix.tax.common.engine.calcitems.Percent;
import ch.fendenix.tax.common.engine.calcitems.Plus;
import ch.fendenix.tax.common.engine.calcitems.Power;
import ch.fendenix.tax.common.engine.calcitems.RelRef;
import ch.fendenix.tax.common.engine.calcitems.Round;
import ch.fendenix.tax.common.engine.calcitems.RoundFiveCents;
import ch.fendenix.tax.common.engine.calcitems.Smaller;
import ch.fendenix.tax.common.engine.calcitems.SmallerWithNullAsZero;
import ch.fendenix.tax.common.engine.calcitems.Summe;
import ch.fendenix.tax.common.engine.calcitems.ToString;
import ch.fendenix.tax.common.engine.calcitems.TruncateToMax;
import ch.fendenix.tax.common.engine.calcitems.ValueIfEqual;
import ch.fendenix.tax.common.engine.calcitems.ValueIfTrue;
import ch.fendenix.tax.common.engine.calcitems.ValuesIfEqual;
import ch.fendenix.tax.common.engine.calcitems.ValuesIfTrue;
import ch.fendenix.tax.common.engine.calcitems.YearFromDate;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode1DItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DContainerItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DXMLFactory;
import ch.fendenix.tax.common.engine.expertdisplay.CustomPrinterItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertButtonItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertFormItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertLabelAddOn;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertLabelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertLinkItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertListItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertListIteratorItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertListLabelRowItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertListValueRowItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertNavigationItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertTableColumn;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertTableItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertTableMerge;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertValueItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertWizardLinkItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExtraPagesSumItem;
import ch.fendenix.tax.common.engine.expertdisplay.FontXMLFactory;
import ch.fendenix.tax.common.engine.expertdisplay.ImageXMLFactory;
import ch.fendenix.tax.common.engine.expertdisplay.PatternXMLFactory;
import ch.fendenix.tax.common.engine.expertdisplay.RectangleXMLFactory;
import ch.fendenix.tax.common.engine.expertdisplay.ValuePositionXMLFactory;
import ch.fendenix.tax.common.engine.modelitems.Bool;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.modelitems.CalcInteger;
import ch.fendenix.tax.common.engine.modelitems.Module;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.modelitems.TableConcat;
import ch.fendenix.tax.common.engine.modelitems.TableSum;
import ch.fendenix.tax.common.engine.modelitems.Text;
import ch.fendenix.tax.common.engine.modelitems.Value;
import ch.fendenix.tax.common.engine.modelitems.optionitems.ListOptionItem;
import ch.fendenix.tax.common.engine.modelitems.optionitems.SimpleOptionItem;
import ch.fendenix.tax.common.engine.modelitems.optionitems.TableOptionItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.validators.AutoSetDefault;
import ch.fendenix.tax.common.engine.validators.Delete;
import ch.fendenix.tax.common.engine.validators.Disabled;
import ch.fendenix.tax.common.engine.validators.Falsify;
import ch.fendenix.tax.common.engine.validators.GenericValidator;
import ch.fendenix.tax.common.engine.validators.Mandatory;
import ch.fendenix.tax.common.engine.validators.Max;
import ch.fendenix.tax.common.engine.validators.Min;
import ch.fendenix.tax.common.engine.validators.NoInput;
import ch.fendenix.tax.common.engine.validators.NotNegative;
import ch.fendenix.tax.common.engine.validators.Transparent;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModel;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.engine.wizarddisplay.items.BR;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Button;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Col;
import ch.fendenix.tax.common.engine.wizarddisplay.items.ColDef;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Form;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Header;
import ch.fendenix.tax.common.engine.wizarddisplay.items.HeaderAddOn;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Help;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Item;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Label;
import ch.fendenix.tax.common.engine.wizarddisplay.items.LabelAddOn;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Row;
import ch.fendenix.tax.common.engine.wizarddisplay.items.RowIterator;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Section;
import ch.fendenix.tax.common.engine.wizarddisplay.items.TableMerge;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Instances come only from createEngine because the constructor is private. One instance holds one
 * parsed model and is reused for many data model maps, which callers pass in on each call.
 */
public class Engine {

    /**
     * Caller kinds. The value last given to the seven-argument getWizardDisplayInfo is stored in
     * the caller field and passed to the wizard model's next, previous and navigation lookups.
     * CALLER_DEFAULT is the initial value.
     */
    public final static int CALLER_DEFAULT = 0;
    public final static int CALLER_CD = 1;
    public final static int CALLER_ONLINE = 2;

    private static final Logger log = Logger.getLogger(Engine.class);
    /**
     * Engine cache keyed by getId, the model root name. The synchronized wrapper lets
     * createEngine, getEngine and reloadEngines run from several threads. Creating a second engine
     * with the same model name replaces the first in the cache.
     */
    private static Map engines = Collections.synchronizedMap(new HashMap());

    /**
     * Set once by the constructor. It is the root of the logic, wizard display and expert display
     * models that every operation below reaches through.
     */
    private ModelRoot modelRoot = null;
    /**
     * Filled by initializeLogicModel and keyed by logic model key, which is a data model key with
     * its table indices removed. Every lookup in this class first passes the key through
     * EngineUtil.removeTableIndices, so row keys of one table column all find the same item.
     */
    private Map logicModelItems = new HashMap();
    /**
     * Filled by initializeWizardDisplayModel and keyed like logicModelItems. getWizardDisplayInfo
     * uses it to find the Form of a key.
     */
    private Map wizardDisplayModelItems = new HashMap();
    /**
     * Collected by initializeLogicModel during construction. getPersistenceReadDTOs returns it
     * unchanged.
     */
    private List persistenceReadDTOs = new ArrayList();
    /**
     * Created last in the constructor because it needs the finished logic model and item map. It
     * turns expert view input and table updates into logic model updates, and it builds the touch
     * values for form state items.
     */
    private ExpertUpdatePreprocessor expertUpdatePreprocessor = null;
    /**
     * Kept on the shared instance. A value set by one getWizardDisplayInfo call stays in effect
     * for later calls, including the display lookup inside the seven-argument update.
     */
    private int caller = CALLER_DEFAULT;

    /**
     * Registers a parser for every known element name, constructs the model root from the XML
     * string and initialises the models. The initialize calls must run in this order: references
     * are resolved against logicModelItems only after initializeLogicModel has filled it. A
     * duplicate parser name or an InvalidModelException ends construction as a
     * ConstructionException.
     */
    private Engine(String xmlStructure, DataResource dataResource, boolean verbose) throws ConstructionException{
        // The locator returns the same XML string for any resource name. That is why the name
        // given to construct below has no effect on what is parsed.
        ResourceLocator locator = new CustomResourceLocator(xmlStructure);
        ParserFactory factory = new ParserFactory(locator);
        try
        {
            // Each XML element name maps to the factory that builds its object. Registering a name
            // twice throws ParserAlreadyRegisteredException, which aborts the whole constructor.
            factory.registerParser("logic-model", new LogicModel.XMLFactory());
            factory.registerParser("module", new Module.XMLFactory());
            factory.registerParser("table", new Table.XMLFactory());
            factory.registerParser("value", new Value.XMLFactory());
            factory.registerParser("calc", new Calc.XMLFactory());
            factory.registerParser("calc-integer", new CalcInteger.XMLFactory());
            factory.registerParser("plus", new Plus.XMLFactory());
            factory.registerParser("length", new Length.XMLFactory());
            factory.registerParser("minus", new Minus.XMLFactory());
            factory.registerParser("power", new Power.XMLFactory());
            factory.registerParser("abs", new Abs.XMLFactory());
            factory.registerParser("summe", new Summe.XMLFactory());
            factory.registerParser("equals", new Equals.XMLFactory());
            factory.registerParser("not-equals", new NotEquals.XMLFactory());
            factory.registerParser("rel-ref", new RelRef.XMLFactory());
            factory.registerParser("abs-ref", new AbsRef.XMLFactory());
            factory.registerParser("table-sum", new TableSum.XMLFactory());
            factory.registerParser("table-concat", new TableConcat.XMLFactory());
            factory.registerParser("max", new Max.XMLFactory());
            factory.registerParser("min", new Min.XMLFactory());
            factory.registerParser("constant", new Constant.XMLFactory());
            factory.registerParser("mandatory", new Mandatory.XMLFactory());
            factory.registerParser("generic-validator", new GenericValidator.XMLFactory());
            // Paired names share one factory class. The constructor flag distinguishes the two
            // spellings of the element, as with delete-, is-null/not-null, values-, value- and
            // falsify- below.
            factory.registerParser("disabled-if-true", new Disabled.XMLFactory(true));
            factory.registerParser("disabled-if-false", new Disabled.XMLFactory(false));
            factory.registerParser("transparent-if-true", new Transparent.XMLFactory(true));
            factory.registerParser("transparent-if-false", new Transparent.XMLFactory(false));
            factory.registerParser("text", new Text.XMLFactory());
            factory.registerParser("bool", new Bool.XMLFactory());
            factory.registerParser("multiply", new Multiply.XMLFactory());
            factory.registerParser("divide", new Divide.XMLFactory());
            factory.registerParser("percent", new Percent.XMLFactory());
            factory.registerParser("not-negative", new NotNegative.XMLFactory());
            factory.registerParser("select", new Select.XMLFactory());
            factory.registerParser("option-item", new SimpleOptionItem.XMLFactory());
            factory.registerParser("list-option", new ListOptionItem.XMLFactory());
            factory.registerParser("table-option", new TableOptionItem.XMLFactory());
            // The data resource given to createEngine reaches the model only through this factory
            // and the e-custom-printer factory further down.
            factory.registerParser("data-resource", new DataResourceImpl.XMLFactory(dataResource));
            factory.registerParser("model-root", new ModelRoot.XMLFactory());
            factory.registerParser("and", new AND.XMLFactory());
            factory.registerParser("or", new OR.XMLFactory());
            factory.registerParser("opposite", new Opposite.XMLFactory());
            factory.registerParser("max-value", new MaxValue.XMLFactory());
            factory.registerParser("min-value", new MinValue.XMLFactory());
            factory.registerParser("delete-if-true", new Delete.XMLFactory(true));
            factory.registerParser("delete-if-false", new Delete.XMLFactory(false));
            factory.registerParser("is-null", new IsNull.XMLFactory(true));
            factory.registerParser("not-null", new IsNull.XMLFactory(false));
            factory.registerParser("is-null-or-zero", new IsNullOrZero.XMLFactory(true));
            factory.registerParser("not-null-or-zero", new IsNullOrZero.XMLFactory(false));
            factory.registerParser("greater", new Greater.XMLFactory());
            factory.registerParser("values-if-true", new ValuesIfTrue.XMLFactory(true));
            factory.registerParser("values-if-false", new ValuesIfTrue.XMLFactory(false));
            factory.registerParser("value-if-true", new ValueIfTrue.XMLFactory(true));
            factory.registerParser("value-if-false", new ValueIfTrue.XMLFactory(false));
            factory.registerParser("not", new NOT.XMLFactory());
            factory.registerParser("to-string", new ToString.XMLFactory());
            factory.registerParser("values-if-equal", new ValuesIfEqual.XMLFactory());
            factory.registerParser("value-if-equal", new ValueIfEqual.XMLFactory());
            factory.registerParser("smaller", new Smaller.XMLFactory());
            factory.registerParser("year-from-date", new YearFromDate.XMLFactory());
            factory.registerParser("null-value", new Null.XMLFactory());
            factory.registerParser("no-input", new NoInput.XMLFactory());
            factory.registerParser("falsify-if-true", new Falsify.XMLFactory(true));
            factory.registerParser("falsify-if-false", new Falsify.XMLFactory(false));
            factory.registerParser("auto-set-default", new AutoSetDefault.XMLFactory());
            factory.registerParser("truncate-to-max", new TruncateToMax.XMLFactory());
            factory.registerParser("concat", new Concat.XMLFactory());
            factory.registerParser("round", new Round.XMLFactory());
            factory.registerParser("round-five", new RoundFiveCents.XMLFactory());
            factory.registerParser("debug", new DebugItem.XMLFactory());
            factory.registerParser("greater-null-as-zero", new GreaterWithNullAsZero.XMLFactory());
            factory.registerParser("smaller-null-as-zero", new SmallerWithNullAsZero.XMLFactory());

            // Wizard display elements carry the w- prefix and expert display elements the e-
            // prefix. Their object trees are initialised separately after the logic model.
            factory.registerParser("wizard-display-model", new WizardDisplayModel.XMLFactory());
            factory.registerParser("w-form", new Form.XMLFactory());
            factory.registerParser("w-section", new Section.XMLFactory());
            factory.registerParser("w-col-def", new ColDef.XMLFactory());
            factory.registerParser("w-help", new Help.XMLFactory());
            factory.registerParser("w-row", new Row.XMLFactory());
            factory.registerParser("w-row-iterator", new RowIterator.XMLFactory());
            factory.registerParser("w-label", new Label.XMLFactory());
            factory.registerParser("w-button", new Button.XMLFactory());
            factory.registerParser("w-item", new Item.XMLFactory());
            // Written fully qualified because the simple name Table is already imported for the
            // logic model table item registered as "table".
            factory.registerParser("w-table", new ch.fendenix.tax.common.engine.wizarddisplay.items.Table.XMLFactory());
            factory.registerParser("w-table-merge", new TableMerge.XMLFactory());
            factory.registerParser("w-col", new Col.XMLFactory());
            factory.registerParser("w-header-add-on", new HeaderAddOn.XMLFactory());
            factory.registerParser("w-br", new BR.XMLFactory());
            factory.registerParser("w-header", new Header.XMLFactory());
            factory.registerParser("w-label-add-on", new LabelAddOn.XMLFactory());

            factory.registerParser("expert-display-model", new ExpertDisplayModel.XMLFactory());
            factory.registerParser("e-button", new ExpertButtonItem.XMLFactory());
            factory.registerParser("e-navigation", new ExpertNavigationItem.XMLFactory());
            factory.registerParser("e-form", new ExpertFormItem.XMLFactory());
            factory.registerParser("e-label-add-on", new ExpertLabelAddOn.XMLFactory());
            factory.registerParser("e-label", new ExpertLabelItem.XMLFactory());
            factory.registerParser("e-table-col", new ExpertTableColumn.XMLFactory());
            factory.registerParser("e-table", new ExpertTableItem.XMLFactory());
            factory.registerParser("e-table-merge", new ExpertTableMerge.XMLFactory());
            factory.registerParser("e-value", new ExpertValueItem.XMLFactory());
            // These e- factories are standalone classes rather than nested XMLFactory types, so
            // they are created directly.
            factory.registerParser("e-value-pos", new ValuePositionXMLFactory());
            factory.registerParser("e-image", new ImageXMLFactory());
            // Four font element names share FontXMLFactory. The element name alone decides where
            // the parsed font is used by its parent.
            factory.registerParser("e-font", new FontXMLFactory());
            factory.registerParser("e-table-font", new FontXMLFactory());
            factory.registerParser("e-table-header-font", new FontXMLFactory());
            factory.registerParser("e-table-title-font", new FontXMLFactory());
            factory.registerParser("e-table-title-pattern", new PatternXMLFactory());
            factory.registerParser("e-link", new ExpertLinkItem.XMLFactory());
            factory.registerParser("e-barcode", new Barcode1DItem.XMLFactory());
            factory.registerParser("e-barcode2d-container", new Barcode2DContainerItem.XMLFactory());
            factory.registerParser("e-barcode2d", new Barcode2DXMLFactory());
            factory.registerParser("e-rectangle", new RectangleXMLFactory());
            factory.registerParser("e-list", new ExpertListItem.XMLFactory());
            factory.registerParser("e-list-label", new ExpertListLabelRowItem.XMLFactory());
            factory.registerParser("e-list-value", new ExpertListValueRowItem.XMLFactory());
            factory.registerParser("e-list-iterator", new ExpertListIteratorItem.XMLFactory());
            factory.registerParser("e-extra-pages-sum", new ExtraPagesSumItem.XMLFactory());
            factory.registerParser("e-wizard-link", new ExpertWizardLinkItem.XMLFactory());
            // Reuses the label add-on factory, so this element parses exactly like e-label-add-on.
            factory.registerParser("e-navigation-desc-add-on", new ExpertLabelAddOn.XMLFactory());

            // parsers of the newer calc items, validators and wizard items
            factory.registerParser("floor", new Floor.XMLFactory());
            factory.registerParser("modulo", new Modulo.XMLFactory());
            factory.registerParser("coalesce", new Coalesce.XMLFactory());
            factory.registerParser("substring", new Substring.XMLFactory());
            factory.registerParser("in-range", new InRange.XMLFactory());
            factory.registerParser("equals-null-as-zero", new EqualsNullAsZero.XMLFactory());
            factory.registerParser("not-equals-null-as-zero", new NotEqualsWithNullAsZero.XMLFactory());
            factory.registerParser("select-not-null-value", new SelectNotNullValue.XMLFactory());
            factory.registerParser("value-if-not-equal", new ValueIfNotEqual.XMLFactory());
            // cut and copy share the CutCopy factory, with the flag true for cut. paste,
            // registered next, is a separate calc item.
            factory.registerParser("cut", new CutCopy.XMLFactory(true));
            factory.registerParser("copy", new CutCopy.XMLFactory(false));
            factory.registerParser("paste", new Paste.XMLFactory());
            factory.registerParser("event", new Event.XMLFactory());
            factory.registerParser("if-then-else", new IfThenElse.XMLFactory());
            factory.registerParser("disabled-if-null-or-zero", new DisabledIfNullOrZero.XMLFactory());
            factory.registerParser("input-same-validator", new InputSameValidator.XMLFactory());
            factory.registerParser("table-max", new TableMax.XMLFactory());
            factory.registerParser("w-link", new Link.XMLFactory());
            factory.registerParser("w-include", new Include.XMLFactory());
            factory.registerParser("w-form-header-template-add-on", new FormHeaderTemplateAddOn.XMLFactory());
            // The same GenericCompare factory is configured by a CompareUtil operator. The extra
            // true argument marks the null-as-zero variants.
            factory.registerParser("greater-or-equal", new GenericCompare.XMLFactory(CompareUtil.Operator.GREATER_OR_EQUAL));
            factory.registerParser("smaller-or-equal", new GenericCompare.XMLFactory(CompareUtil.Operator.SMALLER_OR_EQUAL));
            factory.registerParser("greater-or-equal-null-as-zero", new GenericCompare.XMLFactory(CompareUtil.Operator.GREATER_OR_EQUAL, true));
            factory.registerParser("smaller-or-equal-null-as-zero", new GenericCompare.XMLFactory(CompareUtil.Operator.SMALLER_OR_EQUAL, true));
            // The compare validators come from shared constant factory instances rather than from
            // new objects per engine.
            factory.registerParser("min-validator", GenericCompareValidator.XMLFactory.MIN_FACTORY);
            factory.registerParser("min-strict-validator", GenericCompareValidator.XMLFactory.MIN_STRICT_FACTORY);
            factory.registerParser("max-validator", GenericCompareValidator.XMLFactory.MAX_FACTORY);
            factory.registerParser("max-strict-validator", GenericCompareValidator.XMLFactory.MAX_STRICT_FACTORY);
            // The arguments are mode, a null value, null handling and a flag. The flag is true
            // only for max-of-all and min-of-all.
            factory.registerParser("max-null-as-zero", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MAX, null, MinOrMaxValue.NullHandling.NULL_AS_ZERO, false));
            factory.registerParser("min-null-as-zero", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MIN, null, MinOrMaxValue.NullHandling.NULL_AS_ZERO, false));
            factory.registerParser("max-ignore-null", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MAX, null, MinOrMaxValue.NullHandling.IGNORE, false));
            factory.registerParser("min-ignore-null", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MIN, null, MinOrMaxValue.NullHandling.IGNORE, false));
            factory.registerParser("max-of-all", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MAX, null, MinOrMaxValue.NullHandling.IGNORE, true));
            factory.registerParser("min-of-all", new MinOrMaxValue.XMLFactory(MinOrMaxValue.Mode.MIN, null, MinOrMaxValue.NullHandling.IGNORE, true));
            // Start and end of year use one factory class, chosen by its Mode argument.
            factory.registerParser("start-of-year", new CFStartOrEndOfYear.XMLFactory(CFStartOrEndOfYear.Mode.START));
            factory.registerParser("end-of-year", new CFStartOrEndOfYear.XMLFactory(CFStartOrEndOfYear.Mode.END));
            factory.registerParser("e-custom-printer", new CustomPrinterItem.XMLFactory(dataResource));
            // an object of an application's own class (calc item, validator, model item)
            factory.registerParser("object", new ObjectXMLFactory());

            // parsers an application adds (e.g. its own calc items)
            // (none when no application configuration is there, e.g. EngineXML run on its own)
            Map<String, ElementParser> additionalXmlParsers = ApplicationConfigProvider.getConfiguration() != null
                ? ApplicationConfig.getInstance().getAdditionalXmlParsers() : null;
            // Application parsers register after all built-in names. A name that clashes with a
            // built-in one throws ParserAlreadyRegisteredException and fails construction, so an
            // application cannot replace a built-in element.
            if (additionalXmlParsers != null) {
                for (Map.Entry<String, ElementParser> parser : additionalXmlParsers.entrySet()) {
                    factory.registerParser(parser.getKey(), parser.getValue());
                }
            }
        }
        catch (ParserAlreadyRegisteredException pare)
        {
            // Parser setup errors reach callers as ConstructionException, the same type the XML
            // constructor throws.
            throw new ConstructionException(pare);
        }

        XMLObjectConstructor constructor = new XMLObjectConstructor(factory);
        // The resource name is only a placeholder because CustomResourceLocator ignores it. The
        // cast needs the constructed root object to be a ModelRoot, otherwise a ClassCastException
        // ends construction.
        modelRoot = (ModelRoot) constructor.construct("<not a file input>", false);
        try {
            // Fills logicModelItems and persistenceReadDTOs. Both must be complete before
            // references and display models are initialised.
            modelRoot.initializeLogicModel(logicModelItems, persistenceReadDTOs, verbose);
            // References can be resolved only now, because they look up target items in the
            // complete logicModelItems map.
            modelRoot.initializeReferences(logicModelItems);
            // Fills wizardDisplayModelItems, which later maps keys to forms.
            modelRoot.initializeWizardDisplayModel(logicModelItems, wizardDisplayModelItems);
            modelRoot.initializeExpertDisplayModel(logicModelItems);
            // Needs the logic model and the item map, so it is created after every initialize step
            // has succeeded.
            expertUpdatePreprocessor = new ExpertUpdatePreprocessor(modelRoot.getLogicModel(), logicModelItems);
        } catch (InvalidModelException ime) {
            // Model errors found during initialisation surface as ConstructionException, like
            // parse errors.
            throw new ConstructionException(ime);
        }
    }

    /**
     * Imports values (e.g. of an earlier declaration) into the data model; they go through the
     * logic model items like any update, the caller recalculates afterwards.
     */
    public UpdateResultDTO importData(Map dataModel, Map newValues, boolean allowDelete) {
        // allowDelete goes straight to update, so imported values also trigger the queued async
        // updates. Recalculation of the whole model is left to the caller.
        return update(dataModel, newValues, allowDelete);
    }

    /**
     * The model's default of the item with the given data model key, e.g. of an item of a new table
     * row, which the data model holds only once the row is written; null without a default.
     */
    public ModelItemDTO getDefaultValue(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
        // Table indices are stripped only for the lookup. The full key is passed on so the item
        // knows which row the default is for.
        LogicModelItem lmi = (LogicModelItem) logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));
        return lmi != null ? lmi.getDefaultValue(dataModel, dataModelKey) : null;
    }

    /**
     * @return the logic model items by name (table indices replaced by shapes)
     */
    public Map<String, LogicModelItem> getLogicModel() {
        // Returns the engine's live map, not a copy, so changes made by a caller affect every
        // later operation.
        return logicModelItems;
    }

    /**
     * @return name, persistence keys, listeners and import profile of every logic model item
     */
    public Map<String, LogicModelItemInfoDTO> getLogicModelItemsInfo() {
        // Builds a fresh info map from the current items on each call.
        return LogicModelItemInfoDTO.build(logicModelItems);
    }

    /**
     * Hands each logic model item to the visitor in HashMap iteration order, which follows no
     * model order.
     */
    public void visit(LogicModelVisitor visitor) {
        for (Iterator i = logicModelItems.values().iterator(); i.hasNext();) {
            visitor.accept((LogicModelItem) i.next());
        }
    }

    /**
     * Delegates to the wizard display model, which decides the traversal order.
     */
    public void visit(WizardModelVisitor visitor) {
        modelRoot.getWizardDisplayModel().visit(visitor);
    }

    /**
     * Delegates to the expert display model's own traversal.
     */
    public void visit(ExpertModelVisitor visitor) {
        modelRoot.getExpertDisplayModel().visit(visitor);
    }

    /**
     * Returns the list filled during construction, not a copy.
     */
    public List getPersistenceReadDTOs() {
        return persistenceReadDTOs;
    }

    /**
     * Lets each top level module write its defaults into a ProtectedMap that allows deletes. Only
     * the changed entries are returned. Unlike update, this path does not drain async updates.
     */
    public Map initializeDefaultValues(Map dataModel) {
        LogicModelItem.ProtectedMap dataModelMap = new LogicModelItem.ProtectedMap(dataModel, true);
        Iterator i = modelRoot.getLogicModel().getModuls().iterator();
        while(i.hasNext()) {
            LogicModelItem lmi = (LogicModelItem)i.next();
            lmi.initializeDefaultValues(dataModelMap, "");
        }
        return dataModelMap.getChangedMap();
    }

    /**
     * Applies each new value in the map's iteration order and then drains the async updates those
     * values queued. The result combines changed values, undo information, delete warnings and
     * table updates, all from the same ProtectedMap.
     */
    public UpdateResultDTO update(Map dataModel, Map newValues, boolean allowDelete) {
        // allowDelete goes to the ProtectedMap. When it is false, deletes made by the items are
        // not carried out and are reported as delete warnings instead.
        LogicModelItem.ProtectedMap dataModelMap = new LogicModelItem.ProtectedMap(dataModel, allowDelete);
        Iterator i = newValues.entrySet().iterator();
        while(i.hasNext()) {
            update((Map.Entry)i.next(), dataModelMap);
        }
        // Runs after all direct updates, so async updates see every new value of this call.
        processAsyncUpdates(dataModelMap);
        return new UpdateResultDTO(dataModelMap.getChangedMap(), dataModelMap.getUndoInfoMap(), dataModelMap.getDeleteWarnings(), dataModelMap.getTableUpdates());
    }

    /**
     * Loops until the async map is empty, taking whichever entry its iterator yields first. An
     * update run here may queue further async updates into the same map, and this loop picks those
     * up too.
     */
    private void processAsyncUpdates(LogicModelItem.ProtectedMap dataModelMap) {
        Map asyncUpdates = dataModelMap.getAsyncUpdates();
        while(!asyncUpdates.isEmpty()) {
            Set entries = asyncUpdates.entrySet();
            Map.Entry asyncUpdate = (Map.Entry)entries.iterator().next();
            if(log.isDebugEnabled()){
                // Reports the key and how many async updates remain, at debug level only.
                log.debug("executing async update dmk="+asyncUpdate.getKey()+" updates left="+asyncUpdates.size());
            }
            update(asyncUpdate, dataModelMap);
            // The entry is removed only after its update has run, so it stays in the map while it
            // executes.
            asyncUpdates.remove(asyncUpdate.getKey());
        }
    }

    /**
     * Applies one entry to the logic item found through its index-free key. An unknown key is
     * logged at debug level and skipped, with no error returned.
     */
    private void update(Map.Entry me, LogicModelItem.ProtectedMap dataModelMap) {
        String logicModelKey = EngineUtil.removeTableIndices(me.getKey().toString());
        LogicModelItem lmi = (LogicModelItem)logicModelItems.get(logicModelKey);
        if(lmi != null) {
            // The map's set of running loops is emptied here. Each entry therefore starts with
            // none left over from the previous entry.
            dataModelMap.getRunningLoops().clear();
            // An entry without item (e.g. an async update that clears a value) stores no value.
            ModelItemDTO value = (me.getValue() != null) ? (ModelItemDTO)me.getValue() : new ModelItemDTO(null);
            // The full key, with table indices, is passed so the item writes the right row. The
            // last argument is null for these top level updates.
            lmi.setValue(dataModelMap, me.getKey().toString(), value, null);
        } else {
            log.debug("invalid model item key: "+logicModelKey+" not found");
        }
    }

    /**
     * Applies newValues with deletes allowed, optionally builds wizard display info for key, then
     * decides whether to undo. It undoes when an updated key now carries an error message (unless
     * errorForced) or when delete warnings came back (unless deleteForced). The display info is
     * built before any rollback, so it still shows the rejected values and their messages.
     */
    public UpdateResultDTO update(Map dataModel, Map newValues, boolean errorForced, boolean deleteForced, String key, boolean writeOnView, boolean demoMode) throws InvalidModelItemKeyException {
        UpdateResultDTO result = update(dataModel, newValues, true);

        WizardDisplayInfoDTO diDTO = null;
        if(key != null) {
            // Uses the caller field from the last seven-argument call, with released and
            // autoEnable false.
            diDTO = getWizardDisplayInfo(dataModel, key, writeOnView, false, demoMode, caller, false).getWizardDisplayInfoDTO();
        }

        boolean undo = false;
        if(!errorForced) {
            Iterator i = newValues.keySet().iterator();
            // Scans only the keys of newValues and stops at the first TYPE_ERROR message. For
            // example, if keys a and b were sent and b now holds an error message, undo becomes
            // true and the remaining keys are not looked at.
            while(i.hasNext() && !undo) {
                // Reads dataModel directly, so it sees the state written by the update above.
                ModelItemDTO miDTO = (ModelItemDTO)dataModel.get(i.next());
                if(miDTO != null) {
                    Collection msgs = miDTO.getMessages();
                    if(msgs != null) {
                        Iterator j = msgs.iterator();
                        while(j.hasNext() && !undo) {
                            if(((MessageItemDTO)j.next()).getType() == MessageItemDTO.TYPE_ERROR) {
                                undo = true;
                            }
                        }
                    }
                }
            }
        }
        if(!deleteForced) {
            Collection deleteWarnings = result.getDeleteWarnings();
            // Any non-null collection triggers undo, even an empty one.
            if(deleteWarnings != null) {
                undo = true;
                if(diDTO != null) {
                    // The warnings go into the returned display info, which was already built.
                    diDTO.setDeleteWarnings(deleteWarnings);
                }
            }
        }
        if(undo) {
            // Undo information maps each key to its value before the update. A null value means
            // the key did not exist and is removed again; any other value is put back.
            Iterator i = result.getUndoInformations().entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry me = (Map.Entry)i.next();
                if(me.getValue() == null) {
                    dataModel.remove(me.getKey());
                } else {
                    dataModel.put(me.getKey(), me.getValue());
                }
            }
            // Clearing the write DTOs means a rolled-back update returns nothing to store, while
            // the display info is kept.
            result.getPersistenceWriteDTOs().clear();
        }
        if(diDTO != null) {
            result.setWizardDisplayInfoDTO(diDTO);
        }
        return result;
    }

    /**
     * Works like the rollback form of update, but the input is first preprocessed for the expert
     * view and form state items can be touched. The expert display info adds its own changes to
     * the persistence writes. The error scan covers the preprocessed keys, which can differ from
     * the keys sent in.
     */
    public UpdateResultDTO expertUpdate(Map dataModel, Map newValues, boolean errorForced, boolean deleteForced, String formAccessKey, Locale locale, boolean touchItems) throws InvalidModelItemKeyException {
        // The preprocessed map may hold other keys than newValues, and it is used for the update
        // and the error scan.
        Map values = expertUpdatePreprocessor.preProcessExpertUpdate(dataModel, newValues);
        UpdateResultDTO result = update(dataModel, values, true);

        // touch the state items of the corresponding form
        if (touchItems) {
            // Requires formAccessKey to name an expert form. The touch values are applied as a
            // second update, and its result is merged without display info.
            List stateItems = modelRoot.getExpertDisplayModel().getFormStateItems(formAccessKey);
            Map touchValues = expertUpdatePreprocessor.touchModelItems(formAccessKey, stateItems, dataModel);
            UpdateResultDTO touchResult = update(dataModel, touchValues, true);
            result.includeOtherResultWithoutDisplayInfo(touchResult);
        }

        ExpertDisplayInfoDTO diDTO = null;
        if(formAccessKey != null) {
            // getExpertDisplayInfo runs one more update for table updates recorded while the
            // display is built. Its changes are added to this result's writes.
            ExpertDisplayInfoDTOAndChanges diAndChanges = getExpertDisplayInfo(dataModel, formAccessKey, locale, ExpertDisplayInfoDTO.MODE_INPUT);
            diDTO = diAndChanges.getExpertDisplayInfoDTO();
            // These display changes are also dropped if the rollback below clears the writes.
            result.getPersistenceWriteDTOs().putAll(diAndChanges.getChanges());
        }

        boolean undo = false;
        if(!errorForced) {
            // Scans the keys of the preprocessed values rather than newValues, stopping at the
            // first error message.
            Iterator i = values.keySet().iterator();
            while(i.hasNext() && !undo) {
                ModelItemDTO miDTO = (ModelItemDTO)dataModel.get(i.next());
                if(miDTO != null) {
                    Collection msgs = miDTO.getMessages();
                    if(msgs != null) {
                        Iterator j = msgs.iterator();
                        while(j.hasNext() && !undo) {
                            if(((MessageItemDTO)j.next()).getType() == MessageItemDTO.TYPE_ERROR) {
                                undo = true;
                            }
                        }
                    }
                }
            }
        }
        if(!deleteForced) {
            Collection deleteWarnings = result.getDeleteWarnings();
            if(deleteWarnings != null) {
                undo = true;
                if(diDTO != null) {
                    diDTO.setDeleteWarnings(deleteWarnings);
                }
            }
        }
        // Restores only the undo information held by result, using the same rule as update: null
        // removes the key, any other value is put back.
        if(undo) {
            Iterator i = result.getUndoInformations().entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry me = (Map.Entry)i.next();
                if(me.getValue() == null) {
                    dataModel.remove(me.getKey());
                } else {
                    dataModel.put(me.getKey(), me.getValue());
                }
            }
            result.getPersistenceWriteDTOs().clear();
        }
        if(diDTO != null) {
            result.setExpertDisplayInfoDTO(diDTO);
        }
        return result;
    }

    /**
     * Stores caller on the instance before delegating. The value then stays in effect for later
     * calls that do not pass one.
     */
    public WizardDisplayInfoDTOAndChanges getWizardDisplayInfo(Map dataModel, String key, boolean writeOnView, boolean released, boolean demoMode, int caller, boolean autoEnable) throws InvalidModelItemKeyException {
        this.caller = caller;
        return getWizardDisplayInfo(dataModel, key, writeOnView, released, demoMode, autoEnable);
    }

    /**
     * Resolves the key (null means the first top level module). It then detects submodule
     * navigation or a table entry, optionally applies auto-enable, and computes the data model
     * state and the next, previous and back keys plus the navigation items. Finally it builds the
     * form found for the key. Without a Form for that key an InvalidModelItemKeyException is
     * thrown, which is also what an unknown key leads to.
     */
    public WizardDisplayInfoDTOAndChanges getWizardDisplayInfo(Map dataModel, String key, boolean writeOnView, boolean released, boolean demoMode, boolean autoEnable) throws InvalidModelItemKeyException {
        // null stands for first item
        if(key == null) {
            // An empty module list would make get(0) throw IndexOutOfBoundsException.
            key = ((LogicModelItem)modelRoot.getLogicModel().getModuls().get(0)).getName();
        }
        // Looked up before the key may be extended below, so lmi stays the item the caller asked
        // for. It is null for an unknown key.
        LogicModelItem lmi = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(key));

        // find out in or out of submodule
        boolean isSubnavigation = false;
        // The item counts as a submodule navigation node as soon as one child is a ModuleItem. The
        // loop stops at that first such child.
        if(lmi != null && lmi.getChildren() != null) {
            Iterator i = lmi.getChildren().iterator();
            while(i.hasNext()) {
               LogicModelItem child = (LogicModelItem)i.next();
               if(child instanceof LogicModelItem.ModuleItem) {
                   isSubnavigation = true;
                   // key ending with a table index: append the last key part of the first submodule
                   if(EngineUtil.endsWithTableIndex(key)) {
                       // The first submodule child's last key part, as EngineUtil.getLastKeyPart
                       // returns it, is appended after a dot. Next, previous and form info
                       // therefore refer to that submodule inside the row.
                       key = key+"."+EngineUtil.getLastKeyPart(child.getName());
                   }
                   break;
               }
            }
        }

        // A table item with submodules is navigated like a module, not shown as a table entry.
        boolean isTableEntry = (lmi instanceof LogicModelItem.TableItem && !isSubnavigation);

        // writeOnView decides whether reading values while building the view may also write them.
        // Those writes end up in the changed map returned below.
        WizardDisplayModelItem.ProtectedMap protectedDataModel = new WizardDisplayModelItem.ProtectedMap(dataModel, writeOnView, this);

        // handle auto-enable
        if(autoEnable) {
           // Auto-enable changes are applied with deletes disallowed. Their persistence writes are
           // merged into the protected map's changed map, so they come back with the display
           // changes.
           Map changes = getAutoEnableChanges(lmi, dataModel, key);
           if(!changes.isEmpty()) {
              protectedDataModel.getChangedMap().putAll(update(dataModel, changes, false).getPersistenceWriteDTOs());
           }
        }

        // A released declaration uses TMO_STATE_RELEASED instead of the state computed from the
        // top level modules.
        int tmoState = released ? WizardDisplayModel.TMO_STATE_RELEASED : getState(protectedDataModel);
        if(demoMode) {
            // Demo mode overrides both cases with the fixed value 3.
            tmoState = 3;
        }

        String nextKey = modelRoot.getWizardDisplayModel().getNext(key, protectedDataModel, logicModelItems, tmoState, caller);
        String prevKey = modelRoot.getWizardDisplayModel().getPrev(key, protectedDataModel, logicModelItems, tmoState, caller);
        // The back key depends only on the key and the item map, not on state or caller.
        String backKey = modelRoot.getWizardDisplayModel().getBack(key, logicModelItems);

        // navigation info
        String navKey = isTableEntry ? (EngineUtil.mergeModelKey(lmi.getParent().getName(), key)) : key;
        List navigationsItems = modelRoot.getWizardDisplayModel().getNavigationsInfo(logicModelItems, protectedDataModel, modelRoot, navKey, tmoState, caller);

        // In submodule navigation the form is looked up under navKey, which equals the possibly
        // extended key.
        String formDMK = isSubnavigation ? navKey : key;
        Form form = (Form)wizardDisplayModelItems.get(EngineUtil.removeTableIndices(formDMK));
        if(form != null) {
            // The value is read before the form is built, so a state change made while building
            // the form can be detected.
            ModelItemDTO prevDTO = (ModelItemDTO) dataModel.get(key);
            WizardDisplayInfoDTO.FormItemDTO formItemDTO = (WizardDisplayInfoDTO.FormItemDTO)form.getFormInfo(protectedDataModel, key);
            formItemDTO.setIsTableEntry(isTableEntry);
            formItemDTO.setAllNavigationItemsTouched(areAllNavigationItemsTouched(navigationsItems, key));

            // stay on the current item when its state changed to 4 or 2 while building the form
            ModelItemDTO postDTO = (ModelItemDTO) dataModel.get(key);
            // For example, no previous value and a resulting error state keeps the user on key. A
            // warning before and a warning after lets the navigation go on.
            if(postDTO != null && (postDTO.getState()==ModelItemDTO.STATE_ERROR || postDTO.getState()==ModelItemDTO.STATE_WARNING)
                    && (prevDTO == null || prevDTO.getState() != postDTO.getState()) ) {
                nextKey = prevKey = key;
                // Only top level navigation items get the key; their children keep their own keys.
                writeKeyInNavigationItems(navigationsItems, key);
            }

            WizardDisplayInfoDTO.NavigationDTO navigationDTO = 
                new WizardDisplayInfoDTO.NavigationDTO(navigationsItems, nextKey, prevKey, backKey, key, tmoState);

            // The returned changes and undo map come from the protected map used while building
            // the view, including merged auto-enable writes.
            return new WizardDisplayInfoDTOAndChanges(
                new WizardDisplayInfoDTO(formItemDTO, navigationDTO, released), 
                protectedDataModel.getChangedMap(),  
                protectedDataModel.getUndoInfoMap());
        }
        throw new InvalidModelItemKeyException("no form found for "+formDMK);
    }

    /**
     * Points every top level navigation item at the same key, so any navigation stays on the
     * current item.
     */
    private void writeKeyInNavigationItems(List navigationItems, String key){
       // set key in navigationItems
       if(navigationItems != null) {
          Iterator i = navigationItems.iterator();
          while(i.hasNext()) {
             ((WizardDisplayInfoDTO.NavigationsItemDTO)i.next()).setKey(key);
          }
       }
    }
    
    /**
     * Returns false if any navigation item at any depth is in STATE_MISSINGVALUE while its key is
     * not a prefix of the current key. For example, with current key a.b an item a that is missing
     * a value is ignored, but a missing item c makes the result false. A null list counts as all
     * touched.
     */
    private boolean areAllNavigationItemsTouched(List navigationItems, String currentDMK){
       boolean result = true;
       if(navigationItems != null) {
          Iterator i = navigationItems.iterator();
          while(i.hasNext()) {
             WizardDisplayInfoDTO.NavigationsItemDTO navItem = (WizardDisplayInfoDTO.NavigationsItemDTO)i.next();
             if(!currentDMK.startsWith(navItem.getKey()) && navItem.getState() == ModelItemDTO.STATE_MISSINGVALUE){
                result = false;
             }
             // check the children recursively
             if(!areAllNavigationItemsTouched(navItem.getChildren(), currentDMK)) {
                 result = false;
             }
          }
       }
       return result;
    }

    /**
     * For each Transparent validator of a writable item, every Reference calc item that points to
     * a writable Bool or SelectItem yields a change. The change sets the target to the opposite of
     * the validator's boolean expression and marks it touched. For example, a transparent-if-true
     * whose referenced bool is unset yields Boolean.FALSE for it.
     */
    private Map getAutoEnableChanges(LogicModelItem lmi, Map dataModel, String dmk) {
       List validators = lmi.getValidators();
       if(lmi.isReadonly() || validators == null) {
          // A read-only item or one without validators yields the shared empty map. The caller
          // only checks isEmpty on it.
          return Collections.EMPTY_MAP;
       }
       Map updates = new HashMap();
       Iterator i = validators.iterator();
       while(i.hasNext()) {
          Validator v = (Validator)i.next();
          if(!(v instanceof Transparent)) {
             continue;
          }
          Transparent t = (Transparent)v;
          Iterator it2 = t.getCalcItems().iterator();
          while(it2.hasNext()) {
             CalcItem ci = (CalcItem)it2.next();
             if(!(ci instanceof Reference)) {
                continue;
             }
             // A reference name with no matching item gives null, which fails both instanceof
             // tests below and is skipped.
             LogicModelItem ref = (LogicModelItem)logicModelItems.get(((Reference)ci).getName());

             if((!(ref instanceof Bool)) && !(ref instanceof LogicModelItem.SelectItem)) {
                continue;
             }
             if(ref.isReadonly()) {
                continue;
             }
             // build auto enable change for dataModel
             String miDmk = EngineUtil.mergeModelKey(ref.getName(), dmk);
             ModelItemDTO mi = (ModelItemDTO)dataModel.get(miDmk);
             if(mi == null) {
                // A missing value gets a new DTO holding the opposite of the expression.
                mi = new ModelItemDTO(Boolean.valueOf(!t.getBooleanExpression()));
                mi.setTouched();
                updates.put(miDmk, mi);
             } else if(mi.getState() != ModelItemDTO.STATE_DISABLED 
                    && mi.getState() != ModelItemDTO.STATE_TRANSPARENT){
                Object value = mi.getValue();
                // With expression true, an existing TRUE is replaced by FALSE, while an existing
                // FALSE is skipped here. A non-boolean select value never equals the Boolean and
                // is skipped too.
                if(value != null && !Boolean.valueOf(t.getBooleanExpression()).equals(value)) {
                   // field already has a different value
                   continue;
                }
                // The clone replaces the value of the existing DTO, which is then marked touched.
                mi = mi.clone(Boolean.valueOf(!t.getBooleanExpression()));
                mi.setTouched();
                updates.put(miDmk, mi);
             }
          }
       }
       return updates;
    }

    /**
     * Builds the expert display info first. Table updates recorded by the protected map during
     * that build are preprocessed and applied as an update with deletes allowed. The returned
     * changes are the protected map's own changed map with the update's persistence writes added
     * to it.
     */
    public ExpertDisplayInfoDTOAndChanges getExpertDisplayInfo(Map dataModel, String key, Locale locale, int mode) throws InvalidModelItemKeyException {
        ExpertDisplayModel.ProtectedMap protectedDataModel = new ExpertDisplayModel.ProtectedMap(dataModel, true, this);
        ExpertDisplayInfoDTO edi = null;
        edi = 
          modelRoot.getExpertDisplayModel().getExpertDisplayInfo(protectedDataModel, key, logicModelItems, locale, mode);

        Map values = expertUpdatePreprocessor.preProcessExpertUpdate(dataModel, protectedDataModel.getTableUpdates());
        UpdateResultDTO result = update(dataModel, values, true);
        Map toWrite = protectedDataModel.getChangedMap();
        toWrite.putAll(result.getPersistenceWriteDTOs());
        return new ExpertDisplayInfoDTOAndChanges(edi, toWrite);
    }

    public List getExpertNavigationItems(Map dataModel) throws InvalidModelItemKeyException {
        // The protected map is created with its flag false here, unlike getExpertDisplayInfo which
        // passes true.
        ExpertDisplayModel.ProtectedMap protectedDataModel = new ExpertDisplayModel.ProtectedMap(dataModel, false, this);
        return modelRoot.getExpertDisplayModel().getExpertNavigationItems(protectedDataModel);
    }

    /**
     * Deletes with deletes allowed and returns changes and undo information without draining async
     * updates. An unknown key throws InvalidModelItemKeyException instead of being skipped.
     */
    public ChangesAndUndoInformations delete(Map dataModel, String dataModelKey) throws InvalidModelItemKeyException {
        LogicModelItem.ProtectedMap dataModelMap = new LogicModelItem.ProtectedMap(dataModel, true);
        String logicModelKey = EngineUtil.removeTableIndices(dataModelKey);
        LogicModelItem lmi = (LogicModelItem)logicModelItems.get(logicModelKey);
        if(lmi != null) {
            lmi.deleteValue(dataModelMap, dataModelKey);
            return new ChangesAndUndoInformations(dataModelMap.getChangedMap(), dataModelMap.getUndoInfoMap());
        }
        throw new InvalidModelItemKeyException(logicModelKey+" not found");
    }

    /**
     * The engine is cached only after construction succeeds. An engine already cached under the
     * same model name is replaced.
     */
    public static Engine createEngine(String xmlStructure, DataResource dataResource, boolean verbose) throws ConstructionException {
        Engine result = new Engine(xmlStructure, dataResource, verbose);
        engines.put(result.getId(), result);
        return result;
    }

    public String getId() {
        // The model root name, which is also the cache key.
        return modelRoot.getName();
    }

    public static Engine getEngine(String id) {
        // Returns null when no engine with that name was created since the last reloadEngines.
        return (Engine)engines.get(id);
    }

    /**
     * Only empties the cache. Engines already held by callers keep working, and getEngine returns
     * null until createEngine runs again.
     */
    public static void reloadEngines() {
        engines.clear();
        log.debug("engines cache cleared");
    }

    /**
     * Non-static inner holder, so each instance also keeps a reference to its Engine. It pairs the
     * display info with the writes made while building it.
     */
    public class ExpertDisplayInfoDTOAndChanges {
        ExpertDisplayInfoDTO expertDisplayInfoDTO;
        Map changes;

        public ExpertDisplayInfoDTOAndChanges(ExpertDisplayInfoDTO expertDisplayInfoDTO,
                                              Map changes) {
            this.expertDisplayInfoDTO = expertDisplayInfoDTO;
            this.changes = changes;
        }

        public Map getChanges() {
            return changes;
        }

        public ExpertDisplayInfoDTO getExpertDisplayInfoDTO() {
            return expertDisplayInfoDTO;
        }

    }

    /**
     * Holder of the wizard display info, the writes made while building it and its undo
     * information.
     */
    public class WizardDisplayInfoDTOAndChanges {
        WizardDisplayInfoDTO wizardDisplayInfoDTO;
        Map changes;
        Map undoInformations;

        public WizardDisplayInfoDTOAndChanges(WizardDisplayInfoDTO wizardDisplayInfoDTO,
                                              Map changes, Map undoInformations) {
            this.wizardDisplayInfoDTO = wizardDisplayInfoDTO;
            this.changes = changes;
            this.undoInformations = undoInformations;
        }

        public Map getChanges() {
            return changes;
        }

        public WizardDisplayInfoDTO getWizardDisplayInfoDTO() {
            return wizardDisplayInfoDTO;
        }

        public Map getUndoInformations() {
            return undoInformations;
        }

    }

    /**
     * Holder of the changes and undo information that delete returns.
     */
    public class ChangesAndUndoInformations {
        Map changes;
        Map undoInformations;

        public ChangesAndUndoInformations(Map changes, Map undoInformations) {
            this.changes = changes;
            this.undoInformations = undoInformations;
        }

        public Map getChanges() {
            return changes;
        }

        public Map getUndoInformations() {
            return undoInformations;
        }

    }

    /**
     * Adds a Max validator only when the element has a max attribute. A value containing a dot is
     * parsed as Double, anything else as Long: "1.5" gives Double 1.5 and "100" gives Long 100.
     * Text that is not a number throws NumberFormatException.
     */
    public static void setMax(Element element, List validators) {
        if (element.getAttribute("max")!=null) {
            String sValue = element.getAttributeValue("max");
            Max max;
            if (sValue.indexOf(".")!=-1) {
                max = new Max(Double.valueOf(sValue), false, false, null, false);
            }
            else {
               max = new Max(Long.valueOf(sValue), false, false, null, false);
            }
            validators.add(max);
        }
    }

    /**
     * Same rule as setMax for the min attribute. Its value is read again for parsing, which yields
     * the same string as sValue.
     */
    public static void setMin(Element element, List validators) {
        if (element.getAttribute("min")!=null) {
            String sValue = element.getAttributeValue("min");
            Min min;
            if (sValue.indexOf(".")!=-1) {
               min = new Min(Double.valueOf(element.getAttributeValue("min")), false, false, false, null, false);
            }
            else {
                min = new Min(Long.valueOf(element.getAttributeValue("min")), false, false, false, null, false);
            }
            validators.add(min);
        }
    }

    /**
     * Only the presence of the mandatory attribute counts; its value is never read.
     */
    public static void setMandatory(Element element, List validators) {
        if (element.getAttribute("mandatory") != null) {
            Mandatory mandatory = new Mandatory(false, null);
            validators.add(mandatory);
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case. Any other text becomes false.
     */
    public static void setNotNegative(Element element, List validators) {
        if (element.getAttribute("not-negative") != null) {
            NotNegative nonNegative = new NotNegative(Boolean.valueOf(element.getAttributeValue("not-negative")).booleanValue(), false);
            validators.add(nonNegative);
        }
    }

    /**
     * State of the whole data model: the most important state of the top level modules (the
     * newer name of getEngineState).
     */
    public int getDataModelState(Map dataModel) {
        // Delegates with no difference in behaviour.
        return getEngineState(dataModel);
    }

    /**
     * Wraps the data model with writeOnView false, so computing the state writes nothing back.
     */
    public int getEngineState(Map dataModel) {
        WizardDisplayModelItem.ProtectedMap protectedModel = new WizardDisplayModelItem.ProtectedMap(dataModel, false, this);

        return getState(protectedModel);
    }

    /**
     * Touches all top level modules with an empty form access key and applies the touch values as
     * an update. It then builds the expert display info with no key, no locale and input mode, and
     * adds that build's changes to the result's writes.
     */
    public UpdateResultDTO touchCompleteModel(Map dataModel) throws InvalidModelItemKeyException{
        List toplevelItems = modelRoot.getLogicModel().getModuls();
        Map touchValues = expertUpdatePreprocessor.touchModelItems("", toplevelItems, dataModel);

        UpdateResultDTO result = update(dataModel, touchValues, true);

        // create an up to date display info
        ExpertDisplayModel.ProtectedMap pMap = new ExpertDisplayModel.ProtectedMap(dataModel, false, this);
        ExpertDisplayInfoDTO edi = modelRoot.getExpertDisplayModel().getExpertDisplayInfo(pMap, null, logicModelItems, null, ExpertDisplayInfoDTO.MODE_INPUT);
        result.setExpertDisplayInfoDTO(edi);
        result.getPersistenceWriteDTOs().putAll(pMap.getChangedMap());
        return result;
    }

    /**
     * An unknown key is not importable. Otherwise the item decides, using the preinitialized flag.
     */
    public boolean isImportable(String dataModelKey, boolean preinitializedCase) {
        LogicModelItem lmi = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));
        if(lmi != null) {
            return lmi.isImportable(preinitializedCase);
        }
        return false;
    }

    // most important state of the top level modules with important state
    private int getState(WizardDisplayModelItem.ProtectedMap dataModel) {
          // Starts at STATE_OK and keeps whichever state hasMoreImportantState rates higher. For
          // example, a top module in warning state and another in error state give the error state
          // if that is rated more important. Modules without important state, and values that are
          // missing, disabled or transparent, are ignored. Values are read with getWithoutTouch
          // rather than get.
          int state = ModelItemDTO.STATE_OK;

          List topLevelModuls = modelRoot.getLogicModel().getModuls();
          Iterator iter = topLevelModuls.iterator();
          while(iter.hasNext()) {
              Object element = iter.next();
              if (element instanceof LogicModelItem.ModuleItem) {
                  LogicModelItem.ModuleItem moduleItem = (LogicModelItem.ModuleItem) element;
                  if (moduleItem.isImportantState()) {
                      String dmk = ((LogicModelItem)moduleItem).getName();
                      ModelItemDTO dto = dataModel.getWithoutTouch(dmk);
                      if (dto != null && dto.hasMoreImportantState(state)
                        && dto.getState()!=ModelItemDTO.STATE_DISABLED
                        && dto.getState()!=ModelItemDTO.STATE_TRANSPARENT) {
                        state = dto.getState();
                      }
                  }
              }
          }

          return state;
    }

    /**
     * Walks a copy of every entry of the data model. Keys whose logic item is unknown, or that
     * point into a table row that no longer exists, are removed. The data changed event is fired
     * for each remaining key whose value is still the one the walk started with. Afterwards it
     * drains async updates and returns the same kind of result as update.
     */
    public UpdateResultDTO recalculate(Map dataModel) {
        LogicModelItem.ProtectedMap dataModelMap = new LogicModelItem.ProtectedMap(dataModel, true);
        // Marks the map as recalculating for every item reached during this walk.
        dataModelMap.setRecalculating(true);

        Map input = new HashMap();
        // Iterating a copy lets the loop remove keys from dataModel and lets events write into it
        // without breaking the iteration.
        input.putAll(dataModel);
        long dmkValidationTime = 0;
        Iterator i = input.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String dataModelKey = me.getKey().toString();
            String logicModelKey = EngineUtil.removeTableIndices(dataModelKey);
            LogicModelItem lmi = (LogicModelItem)logicModelItems.get(logicModelKey);
            if(lmi == null) {
                log.debug("invalid model item key: "+logicModelKey+" not found");
                dataModel.remove(dataModelKey);
                continue;
            }
            // Time spent checking keys is summed and logged once at debug level.
            long time = System.currentTimeMillis();
            boolean isDmkValid = checkDataModelKey(dataModel, dataModelKey);
            time = System.currentTimeMillis() - time;
            dmkValidationTime += time;
            if(!isDmkValid){
                dataModel.remove(dataModelKey);
                continue;
            }
            ModelItemDTO currentValue = dataModelMap.get(dataModelKey);
            ModelItemDTO oldValue = (ModelItemDTO)me.getValue();

            // A key changed or removed by an event fired earlier in this walk no longer equals its
            // old value and gets no event of its own. A removed key reads as null and is skipped.
            if(currentValue != null && currentValue.equals(oldValue)) {
                lmi.fireDataChangedEvent(dataModelMap, dataModelKey, null, null, null);
            }            
        }
        if(log.isDebugEnabled()) {
            log.debug("dataModelKey validation took "+dmkValidationTime+"ms");
        }
        // Async updates queued by the fired events run only after the walk.
        processAsyncUpdates(dataModelMap);
        return new UpdateResultDTO(dataModelMap.getChangedMap(), dataModelMap.getUndoInfoMap(), dataModelMap.getDeleteWarnings(), dataModelMap.getTableUpdates());
    }

    /**
     * Keys without table indices are always valid. For a key inside a table, it walks from the
     * full key toward shorter prefixes. Each prefix that ends with a table index is checked
     * against the set of row indices stored as its table's value. For example, a table whose value
     * is a set holding "1" and "2" rejects a key whose row part is "3".
     */
    private static boolean checkDataModelKey(Map dataModel, String dataModelKey){        
        // A key lies inside a table exactly when removing its table indices changes it.
        boolean isInTable = !EngineUtil.removeTableIndices(dataModelKey).equals(dataModelKey);

        if(!isInTable){
            return true;
        }
        
        String key = dataModelKey;
        
        while(key.length()>0) {
            if(EngineUtil.endsWithTableIndex(key)) {
                String index = EngineUtil.getLastKeyPart(key);
                // A missing table entry or a null table value leaves the set empty, so every row
                // index fails.
                Set tableEntries = Collections.EMPTY_SET;
                String tableKey = EngineUtil.removeLastKeyPart(key);
                ModelItemDTO mi = (ModelItemDTO)dataModel.get(tableKey);
                if(mi != null && mi.getValue() != null){                
                    tableEntries = (Set)mi.getValue();                
                }
                if(!tableEntries.contains(index)){
                    if(log.isDebugEnabled()) {
                        log.debug("dataModelKey form no exisiting table enty. deleting item : "+dataModelKey);
                    }
                    return false;
                }
            }            
            // The loop ends once the key is empty, which also covers nested tables, where outer
            // row indices are checked after inner ones.
            key = EngineUtil.removeLastKeyPart(key);
        }
        
        return true;
    }

    /**
     * Returns only the barcode data, with no description lines in the context.
     */
    public byte[] generateBarcode(Map dataModel, Barcode2DGenerator generator) {
        return generator.generateData(createBarcodeContext(dataModel, generator, null));
    }

    /**
     * Generates the data, the identifier and the content type of a 2D barcode.
     *
     * @param barcodeLines the barcode description lines of the data resource ("barcode"), may be null
     */
    public Barcode2DDataDTO generateBarcode(Map dataModel, Barcode2DGenerator generator, List barcodeLines) {
        // One context serves data, identifier and content type, so all three are derived from the
        // same data model state.
        ExpertDisplayModel.RequestContext ctx = createBarcodeContext(dataModel, generator, barcodeLines);
        return new Barcode2DDataDTO(generator.generateData(ctx), generator.generateId(ctx), generator.getContentType());
    }

    /**
     * Rejects a null data model or generator up front. The context carries only the protected data
     * model, the logic items and the barcode lines; the six other arguments are null.
     */
    private ExpertDisplayModel.RequestContext createBarcodeContext(Map dataModel, Barcode2DGenerator generator, List barcodeLines) {
        if(dataModel == null) { throw new NullPointerException("dataModel may not be null"); }
        if(generator == null) { throw new NullPointerException("generator may not be null"); }
        ExpertDisplayModel.ProtectedMap dataModelMap = new ExpertDisplayModel.ProtectedMap(dataModel, true, this);
        ExpertDisplayModel.RequestContext ctx = 
            new ExpertDisplayModel.RequestContext(
              dataModelMap, 
              null, 
              null, 
              null, 
              null, 
              null, 
              null, 
              logicModelItems);
        ctx.setBarcodeLines(barcodeLines);
        return ctx;
    }

    /**
     * Serves the constructor's XML string to the parser factory. Change listeners are ignored
     * because the string never changes.
     */
    private class CustomResourceLocator implements ResourceLocator {
        String xmlStructure;

        private CustomResourceLocator(String xmlStructure) {
            this.xmlStructure = xmlStructure;
        }

        public void addResourceChangeListener(ResourceChangeListener listener) {
        }

        /**
         * The resource name is ignored; every lookup returns the same XML string. A null or empty
         * string fails with ResourceNotFoundException. Bytes are ISO-8859-1, the encoding the
         * model's XML declaration names.
         */
        public InputStream getResourceAsStream(String resourceName) throws ResourceNotFoundException {
            if(xmlStructure != null && xmlStructure.length() != 0) {
                return new ByteArrayInputStream(xmlStructure.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                throw new ResourceNotFoundException("missing xml model");
            }
        }

        public void removeResourceChangeListener(ResourceChangeListener listener) {
        }

    }

}
