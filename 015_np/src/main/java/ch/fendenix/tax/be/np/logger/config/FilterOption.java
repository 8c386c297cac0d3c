/*
 * Keeps the logger's filter settings in one string table keyed by header names, two custom
 * free-text keys and the two direction labels, all preset so later lookups find them.
 * loadConfigFromProperties copies matching property values in and rebuilds the list of enabled
 * directions from the direction entries, and getFilterEntries writes that list back into the table
 * before handing it out. The header getters and setters share the same table, while
 * isRequestEnabled and isResponseEnabled answer from the direction list.
 */
package ch.fendenix.tax.be.np.logger.config;

import ch.fendenix.tax.be.np.logger.config.Direction.DirectionType;
import ch.fendenix.tax.be.np.logger.util.Constants;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class FilterOption {

	/**
	 * Keys for the two free-text filter values, stored beside the header keys in filterEntries.
	 */
	private static final String CUSTOM_IN = "custom_in_";
	private static final String CUSTOM_OUT = "custom_out_";

	/**
	 * Holds every key that loading accepts; a property key missing from this table is ignored by
	 * loadConfigFromProperties.
	 */
	private Hashtable<String, String> filterEntries;
	/**
	 * Holds only the directions switched on by the last load, or whatever list setDirections was
	 * given.
	 */
	private Vector<Direction> messageDirections;

	public FilterOption() {
		initFilterEntries();
		messageDirections = new Vector<Direction>();
	}

	/**
	 * Builds a fresh list with both directions enabled; it does not change this object's state.
	 */
	public List<Direction> getInitDirections() {
		List<Direction> directions = new ArrayList<Direction>();
		directions.add(new Direction(DirectionType.INCOMING, Boolean.TRUE));
		directions.add(new Direction(DirectionType.OUTGOING, Boolean.TRUE));
		return directions;
	}

	/**
	 * Header and custom keys start as empty strings and direction keys as "false", so a direction
	 * stays off unless configuration sets it.
	 */
	private void initFilterEntries() {
		filterEntries = new Hashtable<String, String>();

		filterEntries.put(Constants.MimeHeaderType.SOURCE_IP.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.DESTINATION_IP.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.ACCEPT_ENCODING.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.ACCEPT_LANGUAGE.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.ACCEPT.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.EXPIRES.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.CONTENT_TYPE.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.DATE.getMimeType(), "");
		filterEntries.put(Constants.MimeHeaderType.COOKIE.getMimeType(), "");

		filterEntries.put(CUSTOM_IN, "");
		filterEntries.put(CUSTOM_OUT, "");

		filterEntries.put(DirectionType.INCOMING.getLabel(), Boolean.FALSE.toString());
		filterEntries.put(DirectionType.OUTGOING.getLabel(), Boolean.FALSE.toString());

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadConfigFromProperties(Properties resource) {
		// Copies the properties into a typed table so their keys can be enumerated as strings.
		Hashtable<String, String> configuration = new Hashtable(resource);
		Enumeration<String> keys = configuration.keys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// Unknown property keys are skipped, so only the preset keys can change.
			if (filterEntries.containsKey(key))
				filterEntries.put(key, configuration.get(key));

		}
		// Set enabled directions
		messageDirections.clear();

		// Only the exact text "true" enables a direction, so "TRUE" or "yes" leave it out of the
		// list and the matching isRequestEnabled or isResponseEnabled then returns false; the
		// Boolean.valueOf below therefore always yields true.
		if (filterEntries.get(DirectionType.INCOMING.getLabel()).equals(Boolean.TRUE.toString()))
			messageDirections
					.add(new Direction(DirectionType.INCOMING, Boolean.valueOf(filterEntries.get(DirectionType.INCOMING.getLabel()))));

		if (filterEntries.get(DirectionType.OUTGOING.getLabel()).equals(Boolean.TRUE.toString()))
			messageDirections
					.add(new Direction(DirectionType.OUTGOING, Boolean.valueOf(filterEntries.get(DirectionType.OUTGOING.getLabel()))));

	}

	/**
	 * Returns the internal vector itself, so a caller's changes show up here.
	 */
	public List<Direction> getMessageDirections() {
		return messageDirections;
	}

	/**
	 * Returns the first direction in the list whose type matches, or null when none does.
	 */
	@SuppressWarnings("unchecked")
	private Direction getDirection(final DirectionType type, List<Direction> list) {
		Direction direction = (Direction) CollectionUtils.find(list, new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				Direction dir = (Direction) object;
				return dir.type.equals(type);
			}
		});
		return direction;
	}

	/**
	 * A missing incoming direction counts as disabled, as does one whose flag is false.
	 */
	public boolean isRequestEnabled() {
		Direction direction = getDirection(DirectionType.INCOMING, getMessageDirections());
		return direction == null ? false : direction.activated.booleanValue();
	}

	public boolean isResponseEnabled() {
		Direction direction = getDirection(DirectionType.OUTGOING, getMessageDirections());
		return direction == null ? false : direction.activated.booleanValue();
	}

	/**
	 * Copies the given list into a new vector, so later changes to the caller's list do not reach
	 * this object.
	 */
	public void setDirections(List<Direction> directions) {
		messageDirections = new Vector<Direction>(directions);
	}

	public Hashtable<String, String> getFilterEntries() {
		// Both direction keys are reset to "false" first, so a direction absent from
		// messageDirections reads as off in the returned table.
		filterEntries.put(DirectionType.INCOMING.getLabel(), Boolean.FALSE.toString());
		filterEntries.put(DirectionType.OUTGOING.getLabel(), Boolean.FALSE.toString());

		for (Direction direction : messageDirections) {
			filterEntries.put(direction.getLabel(), direction.activated.toString());
		}

		// The live table is returned, so a caller's edits change this object's settings.
		return filterEntries;
	}

	/**
	 * Each header getter and setter pair reads and writes the table entry keyed by that header's
	 * mime type name.
	 */
	public String getSourceIP() {
		return filterEntries.get(Constants.MimeHeaderType.SOURCE_IP.getMimeType());
	}

	public void setSourceIP(String sourceIP) {
		filterEntries.put(Constants.MimeHeaderType.SOURCE_IP.getMimeType(), sourceIP);
	}

	public String getDestinationIP() {
		return filterEntries.get(Constants.MimeHeaderType.DESTINATION_IP.getMimeType());
	}

	public void setDestinationIP(String destinationIP) {
		filterEntries.put(Constants.MimeHeaderType.DESTINATION_IP.getMimeType(), destinationIP);
	}

	public String getAcceptFormat() {
		return filterEntries.get(Constants.MimeHeaderType.ACCEPT.getMimeType());
	}

	public void setAcceptFormat(String acceptFormat) {
		filterEntries.put(Constants.MimeHeaderType.ACCEPT.getMimeType(), acceptFormat);
	}

	public String getAcceptLanguage() {
		return filterEntries.get(Constants.MimeHeaderType.ACCEPT_LANGUAGE.getMimeType());
	}

	public void setAcceptLanguage(String acceptLanguage) {
		filterEntries.put(Constants.MimeHeaderType.ACCEPT_LANGUAGE.getMimeType(), acceptLanguage);
	}

	public String getAcceptEncoding() {
		return filterEntries.get(Constants.MimeHeaderType.ACCEPT_ENCODING.getMimeType());
	}

	public void setAcceptEncoding(String acceptEncoding) {
		filterEntries.put(Constants.MimeHeaderType.ACCEPT_ENCODING.getMimeType(), acceptEncoding);
	}

	public String getExpiresDate() {
		return filterEntries.get(Constants.MimeHeaderType.EXPIRES.getMimeType());
	}

	public void setExpiresDate(String expiresDate) {
		filterEntries.put(Constants.MimeHeaderType.EXPIRES.getMimeType(), expiresDate);
	}

	public String getContentType() {
		return filterEntries.get(Constants.MimeHeaderType.CONTENT_TYPE.getMimeType());
	}

	public void setContentType(String contentType) {
		filterEntries.put(Constants.MimeHeaderType.CONTENT_TYPE.getMimeType(), contentType);
	}

	public String getDate() {
		return filterEntries.get(Constants.MimeHeaderType.DATE.getMimeType());
	}

	public void setDate(String date) {
		filterEntries.put(Constants.MimeHeaderType.DATE.getMimeType(), date);
	}

	public String getCookie() {
		return filterEntries.get(Constants.MimeHeaderType.COOKIE.getMimeType());
	}

	public void setCookie(String cookie) {
		filterEntries.put(Constants.MimeHeaderType.COOKIE.getMimeType(), cookie);
	}

	public String getFreeTextIn() {
		return filterEntries.get(CUSTOM_IN);
	}

	public void setFreeTextIn(String freeTextIn) {
		filterEntries.put(CUSTOM_IN, freeTextIn);
	}

	public String getFreeTextOut() {
		return filterEntries.get(CUSTOM_OUT);
	}

	public void setFreeTextOut(String freeTextOut) {
		filterEntries.put(CUSTOM_OUT, freeTextOut);
	}

}
