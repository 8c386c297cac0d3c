/*
 * Resolves a message key through JuUtil.translate and pushes the translated text. The key is
 * popped from the top. Every element still on the stack is copied into the argument array without
 * being removed, so the message lands on top of its arguments.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.JuUtil;

import java.util.Iterator;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFMessage implements CalcItem
{

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull
		String dataModelKey)
	{
		// Guards the key pop. When the key is the only element, translate gets an empty argument
		// array.
		if (stack.size() < 1) {
			throw new IllegalArgumentException("CFMessage needs at least 1 element on stack (the message key to resolve)");
		}
		String key = StackUtil.getString(stack);
		Iterator<Object> itr = stack.iterator();
		Object[] args = new Object[stack.size()];
		int i = 0;
		while (itr.hasNext()) {
			args[i++] = itr.next();
		}
		String resolvedMessage = JuUtil.translate(key, args);
		stack.push(resolvedMessage);
	}

	public static class XMLFactory implements ElementParser	{

		@Override
		public @NonNull ClassObjectPair parse(@NonNull Element element, @NonNull ParserFactory factory)
		{
			// Ignores the element's content and returns a new CFMessage on each call.
			return new ClassObjectPair(CFMessage.class, new CFMessage());
		}
	}
}
