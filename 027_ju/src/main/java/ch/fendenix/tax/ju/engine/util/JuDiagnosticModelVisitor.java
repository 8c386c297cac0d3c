/*
 * Checks the persistence key templates of each visited logic model item and works out the Java
 * type the item's value must have. Each template is parsed with PKeyTemplate.parse. Templates that
 * cannot be parsed, a first tuple already claimed by another item, intern tuples after the first
 * position and mixed target types are all reported through notifyError.
 */
package ch.fendenix.tax.ju.engine.util;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.DiagnosticModelVisitor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class JuDiagnosticModelVisitor extends DiagnosticModelVisitor {
	/**
	 * Holds the first-position tuples seen by this visitor instance; the set is kept across calls,
	 * so duplicates are caught between different items.
	 */
	private final Set<PKeyTuple> dbTuple;

	public JuDiagnosticModelVisitor() {
		super(true, false);
		dbTuple = new HashSet<>();
	}

	@Override
	protected @Nullable
	Class<?> getLogicItemExpectedType(@NonNull LogicModelItem item) {
		// Stays null when the item has no templates or none of them parses; otherwise the first
		// parsed type becomes the reference the others must equal.
		Class<?> expectedType = null;
		List<String> pKeyTemplates = item.getPersistenceKeyTemplates();
		for (int i = 0; i < item.getPersistenceKeyTemplates().size(); ++i) {
			PKeyTemplate template;
			try {
				template = PKeyTemplate.parse(pKeyTemplates.get(i));
			} catch (IllegalArgumentException e) {
				notifyError(
					"Cannot parse pKey template %s for item %s: %s",
					pKeyTemplates.get(i),
					item.getName(),
					e.getMessage());
				continue;
			}
			if (i == 0) {
				if (!dbTuple.add(template.pkTuple)) {
					notifyError("pKey tuple detected multiple times: %s", template.pkTuple.toExternalForm());
				}
			} else if (template.pkTuple.isIntern()) {
				notifyError("Intern pKey tuple should only be used for DB persistence: %s", template.pkTuple);
			}
			Class<?> templateType = template.type.getTargetType();
			if (expectedType == null) {
				expectedType = templateType;
			} else if (!expectedType.equals(templateType)) {
				notifyError("Item %s defines multiple pKey template with different target types: %s",
					item.getName(),
					item.getPersistenceKeyTemplates());
				return null;
			}
		}
		return expectedType;
	}
}
