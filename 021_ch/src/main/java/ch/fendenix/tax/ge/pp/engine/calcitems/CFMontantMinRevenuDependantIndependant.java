package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.calcitems.ValuesIfTrue;
import ch.fendenix.tax.common.engine.util.FastStack;

import javax.annotation.Nonnull;

/**
 * Retourne le revenu du contribuable si l'activité indépendante est dans la commune et que le conjoint n'a pas de
 * revenu, sinon le plus petit des deux revenus (contribuable ou conjoint).
 */
public class CFMontantMinRevenuDependantIndependant implements CalcItem {

	/**
	 * The stack must hold the taxpayer income, then the spouse income, then the flag, which is
	 * pushed last. Non-Long incomes count as 0 when compared, but the original popped object is
	 * what gets pushed.
	 */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Retrait de la pile (Note: retrait inversé):
		Object isActiviteIndependanteCommune = stack.pop();
		Object revenuConjoint = stack.pop();
		Object revenuContribuable = stack.pop();

		long contribuable = 0;
		long conjoint = 0;

		if (revenuContribuable instanceof Long) {
			contribuable = (Long) revenuContribuable;
		}

		if (revenuConjoint instanceof Long) {
			conjoint = (Long) revenuConjoint;
		}

		// Application de la logique métier
		if (isActiviteIndependanteCommune instanceof Long) {
			long isActiviteIndependanteCommuneValue = (long) isActiviteIndependanteCommune;

			// Example: with flag 1 and spouse 0, the taxpayer income is returned. With flag 0,
			// taxpayer 5000 and spouse 3000, the result is 3000.
			if (isActiviteIndependanteCommuneValue > 0 && conjoint == 0) {
				// true -> use revenuContribuable
				stack.push(revenuContribuable);
			} else if (contribuable > conjoint) {
				// false amd contribuable > conjoint-> use revenuConjoint
				stack.push(revenuConjoint);
			} else {
				// false amd contribuable <= conjoint->use revenuContribuable
				stack.push(revenuContribuable);
			}
		}
	}

	/**
	 * This parser builds a ValuesIfTrue item, not an instance of the enclosing class.
	 */
	public static class XMLFactory implements ElementParser {

		private final boolean booleanExpression;

		public XMLFactory(
				boolean booleanExpression) {
			this.booleanExpression = booleanExpression;
		}

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
				throws ElementParserException {
			ValuesIfTrue result = new ValuesIfTrue(this.booleanExpression);
			return new ClassObjectPair(ValuesIfTrue.class, result);
		}
	}

}
