/*
 * Conditional calc item: evaluates a test and runs the then items on the caller's stack only when
 * the test yields Boolean.TRUE, otherwise the else items. The test is either the data model value
 * under a referenced name resolved relative to the current model key, or the top result of a
 * separate list of test items run on their own stack. The nested XMLFactory builds an instance
 * from a test attribute or test, then and else child elements and rejects invalid or repeated
 * combinations. initializeReferences walks every part, registering references with the logic model
 * and letting nested complex items register their own.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.calcitems.AbsRef;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public final class IfThenElse implements ComplexCalcItem {

	/**
	 * Null when the test attribute is used; testRef and testItems never both hold a test.
	 */
	private final List<CalcItem> testItems;

	private final List<CalcItem> thenItems;

	/**
	 * Never null after parsing; an empty list when no else element is given, so a failed test
	 * pushes nothing.
	 */
	private final List<CalcItem> elseItems;

	private final AbsRef testRef;

	private IfThenElse(List<CalcItem> testItems, List<CalcItem> thenItems, List<CalcItem> elseItems, AbsRef testRef) {
		this.testItems = testItems;
		this.thenItems = thenItems;
		this.elseItems = elseItems;
		this.testRef = testRef;
	}

	public static class XMLFactory implements ElementParser {

		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
				throws ElementParserException {
			List<CalcItem> testItems = null;
			List<CalcItem> thenItems = null;
			List<CalcItem> elseItems = null;
			IfThenElse result = null;
			AbsRef testRef = null;
			// The attribute is read before the loop, so a conflicting test child is caught
			// whichever order the XML uses.
			String testRefAttr = element.getAttribute("test");
			if (testRefAttr != null) {
				testRef = new AbsRef(testRefAttr);
			}
			for (Element child : element.getChildren()) {
				String childName = child.getName();
				if (childName.equals("test")) {
					if (testRef != null) {
						throw new ElementParserException(
								"Cannot specify the 'test' attribute and the 'test' child element at the same time.");
					}
					// Lists stay null until their element is seen, so a second element with the
					// same name fails even if the first one was empty.
					duplicateCheck(testItems, childName);
					testItems = parseChildItems(child, factory);
				} else if (childName.equals("then")) {
					duplicateCheck(thenItems, childName);
					thenItems = parseChildItems(child, factory);
				} else if (childName.equals("else")) {
					duplicateCheck(elseItems, childName);
					elseItems = parseChildItems(child, factory);
				} else {
					throw new ElementParserException("Unexpected child element: " + childName);
				}
			}

			// Checked after the loop: a test source and a non-empty then block are required, while
			// else is optional.
			if (testRef == null && (testItems == null || testItems.isEmpty())) {
				throw new ElementParserException("Either a test reference or a non-empty test element must be specified.");
			}
			if (thenItems == null || thenItems.isEmpty()) {
				throw new ElementParserException("A non-empty 'then' element must be specified.");
			}
			if (elseItems == null) {
				elseItems = Collections.emptyList();
			}
			result = new IfThenElse(testItems, thenItems, elseItems, testRef);
			return new ClassObjectPair(IfThenElse.class, result);
		}

		private void duplicateCheck(Object elt, String name) throws ElementParserException {
			if (elt != null) {
				throw new ElementParserException("Cannot specify element '" + name + "' more than once.");
			}
		}

		/**
		 * Parses each nested element with the parser registered for its name and keeps document
		 * order; a missing parser is rethrown as ElementParserException.
		 */
		private List<CalcItem> parseChildItems(Element element, ParserFactory factory) throws ElementParserException {
			List<Element> children = element.getChildren();
			List<CalcItem> childItems = new ArrayList<>(children.size());
			for (Element child : children) {
				try {
					String childName = child.getName();
					ElementParser parser = factory.getParser(childName);
					ClassObjectPair cob = parser.parse(child, factory);
					Object childObject = cob.getObject();
					if (!(childObject instanceof CalcItem)) {
						throw new ElementParserException("Unexpected child element: " + childName);
					}
					childItems.add((CalcItem) childObject);
				} catch (ParserNotRegisteredException e) {
					throw new ElementParserException(e);
				}
			}
			return childItems;
		}

	}

	@Override
	public void evaluate(ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Object testResult;
		if (testRef != null) {
			String testDmk = EngineUtil.mergeModelKey(testRef.getName(), dataModelKey);
			ModelItemDTO testResultItem = dataModel.get(testDmk);
			testResult = testResultItem != null ? testResultItem.getValue() : null;
		} else {
			testResult = evaluateFirstResult(dataModel, dataModelKey, testItems);
		}
		// Only Boolean.TRUE counts as true: null, false, a missing data model entry or a
		// non-Boolean value all take the else branch.
		if (Boolean.TRUE.equals(testResult)) {
			performEvaluate(dataModel, stack, dataModelKey, thenItems);
		} else {
			performEvaluate(dataModel, stack, dataModelKey, elseItems);
		}
	}

	/**
	 * Test items get a private stack so their intermediate values never reach the caller's stack;
	 * only the top value is used, and an empty stack gives null.
	 */
	private Object evaluateFirstResult(ProtectedMap dataModel, String dataModelKey, List<CalcItem> calcItems) {
		FastStack stack = new FastStack();
		performEvaluate(dataModel, stack, dataModelKey, calcItems);
		return stack.size() > 0 ? stack.pop() : null;
	}

	private void performEvaluate(ProtectedMap dataModel, FastStack stack, String dataModelKey,
								 List<CalcItem> calcItems) {
		for (CalcItem ci : calcItems) {
			ci.evaluate(dataModel, stack, dataModelKey);
		}
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
			throws InvalidModelException {
		doInitializeReferences(testItems, logicModel, logicModelItem);
		doInitializeReferences(thenItems, logicModel, logicModelItem);
		doInitializeReferences(elseItems, logicModel, logicModelItem);
		// testItems is null when testRef is set; the list overload skips null lists and the
		// single-item overload skips null items.
		doInitializeReferences(testRef, logicModel, logicModelItem);
	}

	private void doInitializeReferences(CalcItem calcItem, Map<String, LogicModelItem> logicModel,
										LogicModelItem logicModelItem) throws InvalidModelException {
		if (calcItem != null) {
			if (calcItem instanceof Reference) {
				((Reference) calcItem).registerListenerOnReference(logicModel, logicModelItem, false);
			} else if (calcItem instanceof ComplexCalcItem) {
				((ComplexCalcItem) calcItem).initializeReferences(logicModel, logicModelItem);
			}
		}
	}

	private void doInitializeReferences(List<CalcItem> calcItems, Map<String, LogicModelItem> logicModel,
										LogicModelItem logicModelItem) throws InvalidModelException {
		if (calcItems != null) {
			for (CalcItem calcItem : calcItems) {
				doInitializeReferences(calcItem, logicModel, logicModelItem);
			}
		}
	}

}
