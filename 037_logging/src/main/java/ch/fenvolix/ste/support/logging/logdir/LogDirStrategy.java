package ch.fenvolix.ste.support.logging.logdir;

/**
 * Strategie, die das Verzeichnis für die Log-Dateien bestimmt.
 */
public interface LogDirStrategy
{
    /**
     * Liefert das Directory, wo die Log-Dateien abgelegt werden sollen.
     * @return Directory ohne finalen Separator, oder <code>null</code>, wenn unbekannt.
     */
    String getLogDir();
}
