package ch.fenvolix.ste.stdutils;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI-Lookups mit Typpruefung.
 */
public class JNDIUtil
{
	/**
	 * Sucht das Objekt unter dem Namen im InitialContext.
	 * 
	 * @throws IllegalStateException falls der Name nicht gefunden wird
	 * @throws ClassCastException falls das Objekt nicht vom verlangten Typ ist
	 */
	public static <T> T lookup(Class<T> type, String name)
	{
		try
		{
			InitialContext context = new InitialContext();
			try
			{
				return type.cast(context.lookup(name));
			}
			finally
			{
				// Closed in finally, also when the cast throws; a NamingException from close
				// becomes the IllegalStateException too.
				context.close();
			}
		}
		catch (NamingException e)
		{
			throw new IllegalStateException("JNDI lookup of " + name + " failed", e);
		}
	}
}
