/*
 * Implements the admin interface with fixed sample data and ignores almost every argument. The
 * lookup methods build fresh collections and DTOs on each call, stamping every date with the
 * current time. Resource texts are loaded once from the classpath into a static Properties object
 * that all instances share; setResources can replace that object. Methods that would store data
 * (model upload, valoren, files, system state) do nothing.
 */
package ch.fendenix.tax.common.presentation.bd.dummy;

import ch.fendenix.tax.common.presentation.bd.TmoAdmin;
import ch.fendenix.tax.common.transfer.dto.CaseDTO;
import ch.fendenix.tax.common.transfer.dto.PasswordLetterDTO;
import ch.fendenix.tax.common.transfer.dto.ReceiptLetterDTO;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidIdException;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;
import ch.fendenix.tax.common.transfer.failure.NoDataFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class TmoAdminImpl implements TmoAdmin {

	/**
	 * Static, so every instance reads and replaces the same object; it stays null until
	 * getResources loads it or setResources assigns it.
	 */
	private static Properties properties = null;

	public void uploadTmoModel(String aTmoModelXml) throws InvalidTmoModelException {
	}

	/**
	 * The user id is ignored. Each of the five maps has the same keys: name, partnerName, five
	 * Date values all set to the moment of the call, and state Short 1. The list keeps insertion
	 * order, and the last three entries hold equal values.
	 */
	public Collection getState(String aBenutzerId) throws InvalidIdException {
		Collection col = new ArrayList();

		Map state = new HashMap();
		state.put("name", "Beispiel, Anton");
		state.put("partnerName", "Muster, Anna");
		state.put("birthdate", new Date());
		state.put("firstLogin", new Date());
		state.put("lastLogin", new Date());
		state.put("release", new Date());
		state.put("submit", new Date());
		state.put("state", new Short((short) 1));
		col.add(state);
		state = new HashMap();
		state.put("name", "Test, Karl");
		state.put("partnerName", "Beispiel, Lea");
		state.put("birthdate", new Date());
		state.put("firstLogin", new Date());
		state.put("lastLogin", new Date());
		state.put("release", new Date());
		state.put("submit", new Date());
		state.put("state", new Short((short) 1));
		col.add(state);
		state = new HashMap();
		state.put("name", "Beispiel, Max");
		state.put("partnerName", "Beispiel, Lea");
		state.put("birthdate", new Date());
		state.put("firstLogin", new Date());
		state.put("lastLogin", new Date());
		state.put("release", new Date());
		state.put("submit", new Date());
		state.put("state", new Short((short) 1));
		col.add(state);
		state = new HashMap();
		state.put("name", "Beispiel, Max");
		state.put("partnerName", "Beispiel, Lea");
		state.put("birthdate", new Date());
		state.put("firstLogin", new Date());
		state.put("lastLogin", new Date());
		state.put("release", new Date());
		state.put("submit", new Date());
		state.put("state", new Short((short) 1));
		col.add(state);
		state = new HashMap();
		state.put("name", "Beispiel, Max");
		state.put("partnerName", "Beispiel, Lea");
		state.put("birthdate", new Date());
		state.put("firstLogin", new Date());
		state.put("lastLogin", new Date());
		state.put("release", new Date());
		state.put("submit", new Date());
		state.put("state", new Short((short) 1));
		col.add(state);
		return col;
	}

	/**
	 * Both arguments are ignored. Both cases share customer id "123", but only the second gets a
	 * state (4); the first keeps whatever state CaseDTO starts with.
	 */
	public Collection findCases(String aZpvNummerWert, Date birthdate) throws InvalidIdException {
		Collection col = new ArrayList();

		CaseDTO fall = new CaseDTO();
		fall.setCustomerId("123");
		fall.setName("Muster, Anna");
		fall.setBirthdate(new Date());
		fall.setCaseId("1");
		col.add(fall);
		fall = new CaseDTO();
		fall.setCustomerId("123");
		fall.setName("Muster, Paul");
		fall.setBirthdate(new Date());
		fall.setCaseId("2");
		fall.setState(new Short((short) 4));
		col.add(fall);

		return col;
	}

	/**
	 * Ignores both ids, so the returned case id "99" never matches aCaseId. The address is four
	 * lines: salutation, name, street, then postal code and place.
	 */
	public PasswordLetterDTO generatePassword(String aCaseId, String aUserId) {
		List address = new ArrayList();
		address.add("Herr");
		address.add("Muster Hans");
		address.add("Musterstrasse");
		address.add("1234 Musterdorf");
		PasswordLetterDTO letter = new PasswordLetterDTO();
		letter.setAddress(address);
		letter.setZpvNumber("1234");
		letter.setCaseId("99");
		letter.setPassword("first");
		return letter;
	}

	/**
	 * Uses the same four address lines as generatePassword with a fixed year; the user id is
	 * ignored, and NoDataFoundException is never thrown here.
	 */
	public ReceiptLetterDTO getReceiptLetter(String aUserId) throws NoDataFoundException {
		List address = new ArrayList();
		address.add("Herr");
		address.add("Muster Hans");
		address.add("Musterstrasse");
		address.add("1234 Musterdorf");
		ReceiptLetterDTO letter = new ReceiptLetterDTO();
		letter.setAddress(address);
		letter.setYear(2005);
		return letter;
	}

	/**
	 * Loads lazily on the first call only, and the locale is not used, so every locale gets the
	 * same Properties. An IOException while reading is rethrown wrapped in ApplicationException.
	 */
	public Properties getResources(Locale locale) {
		if (properties == null) {
			properties = new Properties();

			try {
				properties.load(getClass().getResourceAsStream("/adminResources.properties"));
			} catch (IOException e) {
				throw new ApplicationException(e);
			}
		}
		return properties;
	}

	/**
	 * Replaces the shared static for all instances regardless of locale; passing null makes the
	 * next getResources reload from the classpath.
	 */
	public void setResources(Locale locale, Properties resources) {
		properties = resources;
		return;
	}

	/**
	 * No-op; the valoren list is neither read nor stored.
	 */
	public void setValoren(Integer jahr, List valoren) {
		return;
	}

	/**
	 * No-op; the content is not decoded or written.
	 */
	public void setFile(Locale locale, String filename, String base64Content) {
	}

	/**
	 * Reports AVAILABLE on every call; setSystemState below does not change this.
	 */
	public SystemStateDTO getSystemState() {
		SystemStateDTO state = new SystemStateDTO();
		state.setState(SystemStateDTO.AVAILABLE);
		return state;
	}

	public void setSystemState(SystemStateDTO systemState) {
	}

	/**
	 * Nothing is deployed here, so there is no versioned file name.
	 */
	public String getConfigurationFilename(String filenameWithoutVersion) {
		return null;
	}
}
