package ch.fenvolix.ste.stdutils;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registriert MBeans unter einer Domain im Plattform-MBeanServer.
 */
public class JMXHelper
{
	private final String mDomain;

	public JMXHelper(String domain)
	{
		mDomain = domain;
	}

	public MBeanServer getJmxServer()
	{
		return ManagementFactory.getPlatformMBeanServer();
	}

	/**
	 * Registriert das MBean als {@code <domain>:key=value,...} und liefert den verwendeten Namen.
	 */
	public ObjectName registerMBean(Object mbean, Map<String, String> keys) throws JMException
	{
		// Copied into a Hashtable because ObjectName takes only that type; an empty map gives
		// MalformedObjectNameException.
		ObjectName name = new ObjectName(mDomain, new Hashtable<String, String>(keys));
		// The server's name is returned, which an MBean implementing MBeanRegistration may have
		// changed.
		return getJmxServer().registerMBean(mbean, name).getObjectName();
	}
}
