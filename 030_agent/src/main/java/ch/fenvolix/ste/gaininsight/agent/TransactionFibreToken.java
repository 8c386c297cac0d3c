package ch.fenvolix.ste.gaininsight.agent;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to utilise transaction fibre tokens. Transaction fibre tokens are used for modelling the distribution of distributed
 * traces across the different physical systems. It contains the id of the fibre, the id and type of the calling monitor and the
 * name of the calling application.
 * 
 */
public abstract class TransactionFibreToken
{
	
	/**
	 * Given a monitor this creates a fibre token representing the caller.
	 * 
	 * @param monitor The monitor that contains data from this process.
	 * @param application The name of the application that this process is part of.
	 * @return The fibre token for calls leaving this monitors fibre.
	 */
	public static TransactionFibreToken get( final GIMonitorData monitor, final String application )
	{
		// A null monitor gives a null token rather than an exception, so callers must check the
		// result.
		if( monitor==null )
		{
			return null;
		}
		return new LocalTFT( monitor, application );
	}
	
	/**
	 * Parses a string containing a fibre token and returns an immutable representation of it.
	 * 
	 * @param tftString The string representing the fibre token to parse.
	 * @return The parsed fibre token.
	 */
	public static TransactionFibreToken parse( final String tftString )
	{
		if( tftString==null )
		{
			return null;
		}
		// Any RuntimeException from URI.create or from parsing is turned into a null result, so a
		// bad token never throws to the caller.
		try
		{
			return new ParsedFromStringTFT( tftString );
		}
		catch( final RuntimeException e )
		{
			// invalid %-encoding or URI syntax or missing information
			return null;
		}
	}
	
	/**
	 * Parses an URI containing a fibre token and returns an immutable representation of it.
	 * 
	 * @param tftURI The URI representing the fibre token to parse.
	 * @return The parsed fibre token.
	 */
	public static TransactionFibreToken parse( final URI tftURI )
	{
		if( tftURI==null )
		{
			return null;
		}
		// Same contract as the String overload: malformed or incomplete URIs give null.
		try
		{
			return new ParsedFromURITFT( tftURI );
		}
		catch( final RuntimeException e )
		{
			// invalid %-encoding or URI syntax or missing information
			return null;
		}
	}
	
	private static final String SCHEMA = "fibretoken";
	
	/**
	 * The private constructor means only the nested classes in this file can extend it.
	 */
	private TransactionFibreToken()
	{
		// non-derivable except by ourselves
	}

	/**
	 * @return The (root) id of the fibre we received the call from.
	 */
	public abstract GIID getFibreId();

	/**
	 * @return The id of the monitor that issued the request.
	 */
	public abstract GIID getCallingMonitorId();
	
	/**
	 * @return The type of the monitor that issued the request.
	 */
	public abstract String getCallingMonitorType();
	
	/**
	 * @return The name of the application the monitor is part of
	 */
	public abstract String getCallingApplication();
	
	/**
	 * Creates a "stub" monitor for the caller, linked to a fibre root stub unless the caller is the fibre root itself.
	 * 
	 * @return A sub-tree to be added to the to be constructed parent, adding the caller.
	 */
	public GIRemoteMonitor makeCallingStub() {
		final GIRemoteMonitor root;
		// When the caller is itself the fibre root, no separate root stub is made, so the root
		// does not appear twice.
		if (getFibreId().equals(getCallingMonitorId())) {
			root = null;
		} else {
			final Map<String, String> empty = Collections.emptyMap();
			// The root stub holds only its id and type; all timing values are zero.
			root = new GIRemoteMonitor( getFibreId(), "fibreRoot", 0, 0, 0, 0, empty);
		}
		
		final Map<String, String> values = new HashMap<String, String>();
		values.put("application", getCallingApplication());
		
		// The stub's start time is the local clock at the moment the token is read, not the
		// caller's own start time.
		final GIRemoteMonitor callingMonitorStub = new GIRemoteMonitor(getCallingMonitorId(), getCallingMonitorType(), System.currentTimeMillis(), 0, 0, 0, root, values);
		return callingMonitorStub;
	}
	
	/**
	 * @return The transaction fibre token as a URI
	 */
	public URI asURI()
	{
		// URI.create throws IllegalArgumentException when the built string is not a valid URI.
		return URI.create( asString() );
	}
	
	/**
	 * @return The transaction fibre token as a String
	 */
	public String asString()
	{
		/**
		 * convert to a TFT like this:
		 * fibretoken://1abcd2/3456?type=ABC+Monitor&application=some+App
		 */
		final StringBuilder b = new StringBuilder();
		b.append( SCHEMA );
		b.append( "://" );
		// Ids are written raw, not encoded; only type and application are URL-encoded, and parsing
		// reads them back through GIID.fromString.
		b.append( getFibreId().toString() );
		b.append( "/" );
		b.append( getCallingMonitorId().toString() );
		b.append( "?type=" );
		b.append( encode( getCallingMonitorType() ) );
		b.append( "&application=" );
		// A null application is written as the text "null", since encode returns null and
		// StringBuilder appends that as "null".
		b.append( encode( getCallingApplication() ) );
		return b.toString();
	}
	
	protected String encode( final String what )
	{
		try
		{
			if( what==null )
			{
				return null;
			}
			// URLEncoder writes a space as "+", for example "ABC Monitor" becomes "ABC+Monitor".
			return URLEncoder.encode( what, "UTF-8" );
		}
		catch( final UnsupportedEncodingException e )
		{
			// fail fast
			throw new RuntimeException( e );
		}
	}
	
	protected String decode( final String what )
	{
		try
		{
			// URLDecoder throws IllegalArgumentException on a bad %-sequence; parse catches this
			// and returns null.
			return URLDecoder.decode( what, "UTF-8" );
		}
		catch( final UnsupportedEncodingException e )
		{
			// fail fast
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * @return The transaction fibre token as a String
	 * @see #asString()
	 */
	@Override
	public String toString()
	{
		return asString();
	}
	
	/**
	 * A transaction fibre token handling calls on the current fibre
	 */
	private static class LocalTFT extends TransactionFibreToken {

		private final GIMonitorData mMonitor;
		private final String mApplicationName;
		
		public LocalTFT( final GIMonitorData monitor, final String applicationName )
		{
			mMonitor=monitor;
			mApplicationName=applicationName;
		}
		
		@Override
		public GIID getFibreId()
		{
			// The fibre id is looked up on every call, so it follows the monitor's current root
			// rather than the root at token creation.
			final GIMonitorData root=GIMonitorUtils.findRootOf( mMonitor );
			return root.getId();
		}
		
		@Override
		public GIID getCallingMonitorId()
		{
			return mMonitor.getId();
		}
		
		@Override
		public String getCallingMonitorType()
		{
			return mMonitor.getType();
		}
		
		@Override
		public String getCallingApplication()
		{
			return mApplicationName;
		}
		
	}
	
	/**
	 * A transaction fibre token that was constructed from an URI 
	 */
	private static class ParsedFromURITFT extends TransactionFibreToken {
		
		private final URI mTFT;
		
		private final GIID mFibreId;
		private final String mCallingApplication;
		private final GIID mCallingMonitorId;
		private final String mCallingMonitorType;
		
		public ParsedFromURITFT( final URI tft )
		{
			/**
			 * Parse a TFT like this:
			 * fibretoken://1abcd2/3456?type=ABC+Monitor&application=some+App
			 */
			mTFT=tft;
			
			if( !SCHEMA.equals(tft.getScheme()) )
			{
				throw new IllegalArgumentException( "invalid schema" ); 
			}
			
			// authority is fibreId
			mFibreId=GIID.fromString( StringUtils.stripStart( tft.getAuthority(), "/" ) );
			if( mFibreId==null )
			{
				throw new IllegalArgumentException( "invalid fibre id" ); 
			}
			
			// path is calling monitor id
			mCallingMonitorId=GIID.fromString( StringUtils.stripStart( tft.getPath(), "/" ) );
			if( mCallingMonitorId==null )
			{
				throw new IllegalArgumentException( "invalid caller id" ); 
			}
			
			// The raw query is used so that "&" and "=" inside encoded values are not taken as
			// separators before decoding.
			final String query=tft.getRawQuery();
			final Map<String, String> queries=parseQueryPart( query );

			mCallingMonitorType=queries.get( "type" );
			if( mCallingMonitorType==null )
			{
				throw new IllegalArgumentException( "missing monitor type" ); 
			}

			// application may be missing; then it stays null, while type is required.
			mCallingApplication=queries.get( "application" );
		}

		private Map<String, String> parseQueryPart( final String query )
		{
			final Map<String, String> result=new HashMap<String, String>();
			if( StringUtils.isEmpty( query ) )
			{
				return result;
			}
			// split the query into its parts
			final String[] parts=query.split("&");
			for (final String part : parts)
			{
				// split key-value pairs
				final String keyenc=StringUtils.substringBefore( part, "=" );
				// A part with no "=" gives an empty value, and an empty key is skipped. With a
				// repeated key, the last one wins.
				final String valueenc=StringUtils.substringAfter( part, "=" );
				// unescape %-encoded
				final String key=decode( keyenc );
				final String value=decode( valueenc );
				if( !StringUtils.isEmpty( key ) )
				{
					result.put( key, value );
				}
			}
			return result;
		}

		@Override
		public URI asURI()
		{
			// The URI passed in is returned as is, not rebuilt from the parsed fields.
			return mTFT;
		}
		
		@Override
		public String getCallingApplication()
		{
			return mCallingApplication;
		}
		
		@Override
		public GIID getCallingMonitorId()
		{
			return mCallingMonitorId;
		}
		
		@Override
		public String getCallingMonitorType()
		{
			return mCallingMonitorType;
		}
		
		@Override
		public GIID getFibreId()
		{
			return mFibreId;
		}
		
	}
	
	/**
	 * A transaction fibre token parsed from a String
	 */
	private static class ParsedFromStringTFT extends ParsedFromURITFT {
		
		private String mTFTString;
		
		public ParsedFromStringTFT( final String tft )
		{
			// URI.create throws IllegalArgumentException on bad syntax; parse(String) turns this
			// into null.
			super( URI.create( tft ) );
			mTFTString=tft;
		}
		
		/**
		 * @see TransactionFibreToken#asString()
		 */
		@Override
		public String asString()
		{
			// The original string is returned as is, so it round-trips even where asString would
			// encode it differently.
			return mTFTString;
		}
		
	}
}
