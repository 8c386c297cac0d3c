package ch.fenvolix.ste.support.logging.logdir;

/**
 * Ermittelt das LogDir auf WebsphereZOS.
 * Benötigt dazu die beiden System-Properties <code>fenvolix.teststufe</code> und
 * <code>fenvolix.datenebene</code>, um anhand des übergebenen Arbeitsgebiets
 * das logging-Directory zu ermitteln.
 *
 * Liefert <code>null</code> zurück, wenn die benötigen Properties fehlen.
 */
public class FenvolixWebsphereZOSStrategy implements LogDirStrategy
{
    private static final String FENVOLIX_DATENEBENE_PROPERTY = "fenvolix.datenebene";
    private static final String FENVOLIX_TESTSTUFE_PROPERTY = "fenvolix.teststufe";
    private String mArbeitsgebiet;
    private String mApplicationName;

    /**
     * Neither argument is checked, so a null value ends up as the text "null" in the path.
     */
    public FenvolixWebsphereZOSStrategy(final String arbeitsgebiet, final String applicationName)
    {
        mArbeitsgebiet = arbeitsgebiet;
        mApplicationName = applicationName;
    }

    /**
     * Example: teststufe "t", arbeitsgebiet "ag", application "app", datenebene "d" gives
     * "/fenvolix/t/ag/data/app/d/logs". An empty property is not treated as missing.
     */
    public String getLogDir()
    {
        final String teststufe = System.getProperty(FENVOLIX_TESTSTUFE_PROPERTY);
        final String datenebene = System.getProperty(FENVOLIX_DATENEBENE_PROPERTY);
        if(teststufe == null || datenebene == null)
            return null; // fehlende Properties
        return "/fenvolix/" + teststufe + "/" + mArbeitsgebiet + "/data/" + mApplicationName + "/" + datenebene + "/logs";
    }
}
