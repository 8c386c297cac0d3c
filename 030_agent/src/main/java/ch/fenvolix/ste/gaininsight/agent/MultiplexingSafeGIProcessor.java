/*
 * Passes each GIProcessor callback on to every processor in a collection, in that collection's
 * iteration order. A RuntimeException from one processor is logged and swallowed, so the remaining
 * processors still receive the event. Adding or removing a processor never changes the held
 * collection; it copies it and returns a new instance, so callers must keep the returned object.
 */
package ch.fenvolix.ste.gaininsight.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation of GIProcessor multiplexes to a list of GIPRocessors.
 * 
 */
class MultiplexingSafeGIProcessor implements GIProcessor
{
	private static final Logger log = LoggerFactory.getLogger( MultiplexingSafeGIProcessor.class );
	
	private final Collection<GIProcessor> mProcessors;
	
	public MultiplexingSafeGIProcessor( final Collection<GIProcessor> processors )
	{
		// The collection is stored as given, not copied, so later changes made to it by the caller
		// show up in the loops below.
		mProcessors = processors;
	}
	
	public MultiplexingSafeGIProcessor addProcessor( final GIProcessor processor )
	{
		if( null==processor )
		{
			// A null processor leaves the set unchanged and returns this same instance.
			return this;
		}

		// Copying keeps this instance's list intact, and duplicates are not checked, so adding one
		// processor twice makes it receive each event twice.
		final ArrayList<GIProcessor> newProcessors=new ArrayList<GIProcessor>( mProcessors );
		newProcessors.add( processor );
		return new MultiplexingSafeGIProcessor(newProcessors);
	}

	public MultiplexingSafeGIProcessor removeProcessor( final GIProcessor processor )
	{
		if( null==processor )
		{
			return this;
		}

		final ArrayList<GIProcessor> newProcessors=new ArrayList<GIProcessor>( mProcessors );
		// Only the first entry equal to the argument is dropped; if none matches, this instance is
		// returned unchanged.
		if( newProcessors.remove( processor ) )
		{
			return new MultiplexingSafeGIProcessor(newProcessors);
		}
		return this;
	}

	/**
	 * @see GIProcessor#monitorCreated(GIMonitorData)
	 */
	@Override
	public void monitorCreated( final GIMonitorData monitor )
	{
		if( null==monitor )
		{
			return;
		}

		// Each call has its own try block, so a failing processor does not stop the later ones;
		// Errors are not caught.
		for( final GIProcessor processor : mProcessors )
		{
			try
			{
				processor.monitorCreated( monitor );
			}
			catch( final RuntimeException e )
			{
				// ignore errors in processors.
				log.warn( "Error in GainInsight processor (monitor created)", e );
			}
		}
	}

	/**
	 * @see GIProcessor#monitorDone(GIMonitorData)
	 */
	@Override
	public void monitorDone( final GIMonitorData monitor )
	{
		if( null==monitor )
		{
			return;
		}

		for( final GIProcessor processor : mProcessors )
		{
			try
			{
				processor.monitorDone( monitor );
			}
			catch( final RuntimeException e )
			{
				// ignore errors in processors.
				log.warn( "Error in GainInsight processor (monitor done)", e );
			}	
		}
	}
	
	/**
	 * @see GIProcessor#contextStarted(GIID,String,long,Map)
	 */
	@Override
	public void contextStarted( final GIID contextId, final String type, final long startTimestamp, final Map<String,String> values )
	{
		// Unlike the monitor callbacks, there is no null check here, so null arguments reach every
		// processor.
		for( final GIProcessor processor : mProcessors )
		{
			try
			{
				processor.contextStarted( contextId, type, startTimestamp, values );
			}
			catch( final RuntimeException e )
			{
				// ignore errors in processors.
				log.warn( "Error in GainInsight processor (context started)", e );
			}
		}
	}

	/**
	 * @see GIProcessor#contextModified(GIID,long,Map)
	 */
	@Override
	public void contextModified( final GIID contextId, final long timestamp, final Map<String,String> changedValues )
	{
		for( final GIProcessor processor : mProcessors )
		{
			try
			{
				processor.contextModified( contextId, timestamp, changedValues );
			}
			catch( final RuntimeException e )
			{
				// ignore errors in processors.
				log.warn( "Error in GainInsight processor (context modified)", e );
			}
		}
	}

	/**
	 * @see GIProcessor#contextEnded(GIID,long,Map)
	 */
	@Override
	public void contextEnded( final GIID contextId, final long endTimestamp, final Map<String,String> changedValues )
	{
		for( final GIProcessor processor : mProcessors )
		{
			try
			{
				processor.contextEnded( contextId, endTimestamp, changedValues );
			}
			catch( final RuntimeException e )
			{
				// ignore errors in processors.
				log.warn( "Error in GainInsight processor (context ended)", e );
			}
		}
	}

}
