package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.calcitems.Constant;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Builds an object of an application's own class named in the model, e.g. a calc item, a validator
 * or a logic model item: <code>&lt;object class="x.y.CFMonnaie"&gt;&lt;data-resource/&gt;&lt;constant
 * value="2"/&gt;&lt;/object&gt;</code>. The child elements are the constructor's arguments, in
 * order; the public constructor whose parameters take them is used. A constant also fills a
 * String, number or boolean parameter with its value (a boolean constant is written
 * <code>&lt;constant value="true" class="java.lang.Boolean"/&gt;</code>), and the last parameter
 * may be an array taking all remaining arguments.
 */
public class ObjectXMLFactory implements ElementParser {

	/**
	 * Marks a failed conversion and differs from any value convert can return. A null argument,
	 * for instance, yields this rather than null.
	 */
	private static final Object NO_MATCH = new Object();

	@Override
	@Nonnull
	public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory) throws ElementParserException {
		String className = element.getAttributeValue("class");
		if (className == null) {
			throw new ElementParserException("attribute class must be given on element " + element.getName());
		}
		Class<?> cls;
		try {
			// LinkageError is caught as well, so a class that fails to initialize is reported as a
			// parser error.
			cls = Class.forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ElementParserException("can't load class " + className, e);
		}

		List<Object> arguments = new ArrayList<>();
		for (Element child : element.getChildren()) {
			try {
				// All children are parsed first, in document order; the first unknown element
				// aborts before any constructor is tried.
				arguments.add(factory.getParser(child.getName()).parse(child, factory).getObject());
			} catch (ParserNotRegisteredException e) {
				throw new ElementParserException("could not locate parser for " + child.getName(), e);
			}
		}

		// constructors taking the arguments one by one go before those collecting them in an array
		for (boolean collect : new boolean[] { false, true }) {
			// getConstructors() returns constructors in no fixed order, so when several take the
			// same arguments the one used is not determined.
			for (Constructor<?> constructor : cls.getConstructors()) {
				Object[] values = match(constructor.getParameterTypes(), arguments, collect);
				if (values != null) {
					try {
						return new ClassObjectPair(cls, constructor.newInstance(values));
					} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
						// An exception thrown by the constructor itself arrives wrapped in
						// InvocationTargetException.
						throw new ElementParserException("can't create " + className, e);
					}
				}
			}
		}
		throw new ElementParserException("no public constructor of " + className + " takes the arguments " + arguments);
	}

	/**
	 * @return the constructor's arguments, null when the parameters don't take the given values
	 */
	private static Object[] match(Class<?>[] parameterTypes, List<Object> arguments, boolean collect) {
		int count = parameterTypes.length;
		boolean lastIsArray = collect && count > 0 && parameterTypes[count - 1].isArray();
		// With collecting, the array may take zero or more arguments, e.g. (String, int[]) takes
		// one argument (an empty array) or more.
		if (arguments.size() != count && !(lastIsArray && arguments.size() >= count - 1)) {
			return null;
		}
		Object[] values = new Object[count];
		for (int i = 0; i < count; i++) {
			if (i == count - 1 && lastIsArray) {
				Class<?> componentType = parameterTypes[i].getComponentType();
				// Sized to the remaining arguments, e.g. 4 arguments for (String, int[]) give an
				// array of 3.
				Object array = Array.newInstance(componentType, arguments.size() - i);
				for (int j = i; j < arguments.size(); j++) {
					Object value = convert(arguments.get(j), componentType);
					if (value == NO_MATCH) {
						return null;
					}
					// Array.set unboxes each value into a primitive array.
					Array.set(array, j - i, value);
				}
				values[i] = array;
			} else {
				values[i] = convert(arguments.get(i), parameterTypes[i]);
				if (values[i] == NO_MATCH) {
					return null;
				}
			}
		}
		return values;
	}

	private static Object convert(Object argument, Class<?> type) {
		Class<?> boxed = box(type);
		// A null argument matches no parameter.
		if (boxed.isInstance(argument)) {
			return argument;
		}
		if (!(argument instanceof Constant)) {
			return NO_MATCH;
		}
		Object value = ((Constant) argument).getValue();
		if (boxed.isInstance(value)) {
			return value;
		}
		if (boxed == String.class) {
			return String.valueOf(value);
		}
		if (boxed == Boolean.class) {
			// Only "true", in any case, gives true; every other value, also "yes" or "1", gives
			// false.
			return Boolean.valueOf(String.valueOf(value));
		}
		// Narrowing truncates, e.g. a constant 2.7 for an int parameter becomes 2.
		if (value instanceof Number) {
			Number number = (Number) value;
			if (boxed == Integer.class) {
				return Integer.valueOf(number.intValue());
			} else if (boxed == Long.class) {
				return Long.valueOf(number.longValue());
			} else if (boxed == Double.class) {
				return Double.valueOf(number.doubleValue());
			}
		}
		return NO_MATCH;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}
}
