/*
 * A read-only model item whose value is fixed when it is built. The default string is passed to
 * the named class's public String constructor; for example, java.math.BigDecimal with "1.5" gives
 * BigDecimal 1.5. setValue discards every write.
 */
package ch.fendenix.tax.common.engine.modelitems.addons;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.lang.reflect.Constructor;

/**
 * implement Constant Item.
 *
 */
public class Constant extends LogicModelItem {

	private Object defaultValue;

	public Constant(String name, String persistenceKeyTemplate, String defaultValue, String className) {
		super(name, null, persistenceKeyTemplate, true, "false", false);

		try {
			// If either argument is null, no value is created and getDefaultValue returns null.
			if (defaultValue != null && className != null) {
				Class constantClass = Class.forName(className);
				Constructor ctor = constantClass.getConstructor(stringClass == null
                                ? stringClass = loadClass("java.lang.String")
                                : stringClass);
				this.defaultValue = ctor.newInstance(new Object[] { defaultValue});
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
		return (defaultValue != null) ? new ModelItemDTO(defaultValue) : null;
	}

	/**
	 * the value is constant, so setValue does nothing.
	 */
	public void setValue(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO,
		String changedEventsOnlyOutsideOfThisTable) {

	}
	/**
	 * A ClassNotFoundException is turned into a NoClassDefFoundError with the cause attached and
	 * thrown unchanged.
	 */
	static Class loadClass(java.lang.String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	static Class stringClass;
}
