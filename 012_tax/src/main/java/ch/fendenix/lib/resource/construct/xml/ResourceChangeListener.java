package ch.fendenix.lib.resource.construct.xml;

/**
 * Registered with a ResourceLocator to hear of changed resources.
 */
public interface ResourceChangeListener
{
}
