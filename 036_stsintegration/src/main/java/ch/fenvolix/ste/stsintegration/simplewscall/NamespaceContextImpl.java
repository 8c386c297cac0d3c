/*
 * Maps namespace prefixes to URIs and back for XPath evaluation. addNamespace writes both maps,
 * and each lookup reads only one of them.
 */
package ch.fenvolix.ste.stsintegration.simplewscall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Simple implementation of NamespaceContext
 * 
 *
 */
public class NamespaceContextImpl implements NamespaceContext
{
	private Map<String,String> mPrefixToURI = new HashMap<String, String>();
	private Map<String,String> mURIToPrefix = new HashMap<String, String>();
	
	public String getNamespaceURI(String prefix)
	{
		return mPrefixToURI.get(prefix);
	}

	public String getPrefix(String namespaceURI)
	{
		return mURIToPrefix.get(namespaceURI);
	}

	public Iterator<String> getPrefixes(String namespaceURI)
	{
		String prefix = getPrefix(namespaceURI);
		if (prefix == null)
		{
			List<String> empty = Collections.emptyList();
			return empty.iterator();
		}
		return Collections.singletonList(prefix).iterator();
	}

	/**
	 * A later call with the same prefix or URI overwrites that key only. After adding ("a","u")
	 * and then ("b","u"), getPrefix("u") gives "b" while getNamespaceURI("a") still gives "u".
	 */
	public void addNamespace(String prefix, String uri)
	{
		mPrefixToURI.put(prefix, uri);
		mURIToPrefix.put(uri, prefix);
	}
}
