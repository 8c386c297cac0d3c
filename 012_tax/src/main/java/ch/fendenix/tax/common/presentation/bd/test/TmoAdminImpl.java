/*
 * Answers each TmoAdmin call with fixed or empty values and touches no backend. Uploads and the
 * resource, valoren, file and state setters do nothing, lookups return new empty collections or
 * properties, and the letter and system state methods build fresh DTOs with constant contents. No
 * state is kept between calls, so each result is a new object.
 */
package ch.fendenix.tax.common.presentation.bd.test;

import ch.fendenix.tax.common.presentation.bd.TmoAdmin;
import ch.fendenix.tax.common.transfer.dto.PasswordLetterDTO;
import ch.fendenix.tax.common.transfer.dto.ReceiptLetterDTO;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidIdException;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;
import ch.fendenix.tax.common.transfer.failure.NoDataFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/** Implementation of the business delegate interface TmoAdmin */
public class TmoAdminImpl implements TmoAdmin {

    public void uploadTmoModel(String aTmoModelXml) throws InvalidTmoModelException {
    }

    /**
     * Ignores the id and returns a new empty list each call, so no InvalidIdException can arise
     * here.
     */
    public Collection getState(String id) throws InvalidIdException {

        return new ArrayList();
    }

    public Collection findCases(String id, Date birthdate)
            throws InvalidIdException {
        List cases = new ArrayList();

        return cases;
    }

    /**
     * Both ids are ignored; every call yields a letter with an empty address list and the same
     * constant number and password strings.
     */
    public PasswordLetterDTO generatePassword(String caseId, String userId) {

        PasswordLetterDTO letter = new PasswordLetterDTO();
        letter.setAddress(new ArrayList());
        letter.setZpvNumber("123");
        letter.setPassword("pw_1");
        return letter;
    }

    /**
     * The year is always 2004 and the address list empty whatever the case id;
     * NoDataFoundException is never thrown by this body.
     */
    public ReceiptLetterDTO getReceiptLetter(String caseId)
            throws NoDataFoundException {

        ReceiptLetterDTO letter = new ReceiptLetterDTO();
        letter.setAddress(new ArrayList());
        letter.setYear(2004);
        return letter;
    }

    public Properties getResources(Locale locale) {
        return new Properties();
    }

    public void setResources(Locale locale, Properties resources) {
    }

    public void setValoren(Integer steuerjahr, List valorenDTOs) {
    }

    public void setFile(Locale locale, String filename, String base64Content) {
    }

    /**
     * Reports AVAILABLE on every call; setSystemState keeps nothing, so it cannot change this
     * answer.
     */
    public SystemStateDTO getSystemState() {

        SystemStateDTO state = new SystemStateDTO();
        state.setState(SystemStateDTO.AVAILABLE);
        return state;
    }

    public void setSystemState(SystemStateDTO state) {
    }

    /**
     * Returns null for every name, so callers must cope with a null filename.
     */
    public String getConfigurationFilename(String filenameWithoutVersion) {
        // nothing deployed
        return null;
    }
}
