package ch.fendenix.tax.ge.pp.engine.dto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.StringTokenizer;

/**
 * <strong>Title:  PKeyUtil</strong>
 * 
 * <strong>Description :</strong><br/>
 * 
 * Utility, um die Persistence Keys zu splitten.<br/>
 * 
 */
public final class PKeyUtil {

    private PKeyUtil() {
        super();
    }

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(PKeyUtil.class);

    /**
     * Splittet den PersistenceKey in die Bestandteile und fuellt das Zifferzelle DTO
     * 
     * @param pKey the persistenceKey
     * @return the filled DokumentZifferZellenDTO
     */
    public static DokumentZifferZellenDTO getZifferZellenDTO(String pKey) {
        return splitup(pKey, false);
    }

    /**
     * @param pKey the persistenceKey
     * @param importPrevious the importPrevious flag for the DTO
     * @return the filled DokumentZifferZellenDTO
     */
    public static DokumentZifferZellenDTO getZifferZellenDTO(String pKey, boolean importPrevious) {
        return splitup(pKey, importPrevious);
    }

    /**
     * Splittet den PersistenceKey in die Bestandteile und fuellt das Zifferzelle DTO.
     * Bei falschem Format wird ein Fehler geloggt.
     * 
     * @param pkey the persistenceKey
     * @param importPrevious the importPrevious flag for the DTO
     * @return the filled DokumentZifferZellenDTO
     */
    private static DokumentZifferZellenDTO splitup(String pkey, boolean importPrevious) {
        // An empty or null key is only logged; processing goes on and returns a DTO whose fields
        // stay unset.
        if (pkey == null || pkey.trim().length() == 0) {
            LOG.error("DokumentZifferZellenDTO: pkey<" + pkey + "> not valid ");
        }

        DokumentZifferZellenDTO zifferZellenDTO = new DokumentZifferZellenDTO(pkey);
        // StringTokenizer skips empty parts, so "a;;b" yields two tokens rather than three and
        // every following field shifts one place.
        StringTokenizer tokenizer = new StringTokenizer(zifferZellenDTO.getPersistenceKey(), ";");
        // A wrong part count is only logged; with fewer than five parts nextToken throws and the
        // catch below logs again, with more than five the extra parts are ignored.
        if (tokenizer.countTokens() != 5) {
            LOG.error("DokumentZifferZellenDTO: pkey<" + zifferZellenDTO.getPersistenceKey() + "> not valid ");
        }

        // Any failure here leaves the DTO filled only up to the failing step, e.g. a ziffer-zelle
        // with no "-" sets ziffer but not zelle, lnDocument or importPrevious.
        try {
            zifferZellenDTO.setDocument(tokenizer.nextToken());
            zifferZellenDTO.setStringLnDocument(tokenizer.nextToken());
            zifferZellenDTO.setZifferZelle(tokenizer.nextToken());
            zifferZellenDTO.setCodeDatentyp(tokenizer.nextToken());
            zifferZellenDTO.setStringLnZelle(tokenizer.nextToken());

            StringTokenizer zifferZelleTokenizer = new StringTokenizer(zifferZellenDTO.getZifferZelle(), "-");
            zifferZellenDTO.setZiffer(zifferZelleTokenizer.nextToken());
            zifferZellenDTO.setZelle(zifferZelleTokenizer.nextToken());

            // A non-numeric part other than "?" or "#" makes parseInt throw, which the catch block
            // logs.
            zifferZellenDTO.setLnDocument(getIntValueOrZero(zifferZellenDTO.getStringLnDocument()));
            zifferZellenDTO.setLnZelle(getIntValueOrZero(zifferZellenDTO.getStringLnZelle()));
            zifferZellenDTO.setImportPrevious(importPrevious);
        } catch (Exception e) {
            LOG.error("DokumentZifferZellenDTO: pkey<" + zifferZellenDTO.getPersistenceKey() + "> not valid ", e);
        }

        return zifferZellenDTO;
    }

    /**
     * Liefert den int-wert der uebergebenen zahl als String oder null wenn uebergebene String null, ? oder # ist
     * 
     * @param incomming Eine Zahl als String
     * @return Die Zahl als Integer, wenn String null, ? oder # wird null zurueckgegeben
     */
    private static Integer getIntValueOrZero(String incomming) {

        // Despite the name, the placeholders "?" and "#" give null, not zero; "3" gives 3.
        if (incomming == null || "?".equals(incomming) || "#".equals(incomming)) {
            return null;
        }

        return Integer.parseInt(incomming);
    }

}
