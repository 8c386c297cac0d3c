package ch.fendenix.tax.ge.pp.repartition;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionType;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RevenuFortune;

/**
 * Une variable de repartition
 */
public class RepartitionVariable {

    /**
     * Civilité, individuelle, marié.
     */
    private RepartitionCivilite civilite;

    /**
     * Code de la variable.
     */
    private String code = null;

    /**
     * Libellé de la variable.
     */
    private String libelle = null;

    /**
     * Rubrique de la variable.
     */
    private String rubrique = null;

    /**
     * La clé de répartition cantonale de fortune.
     */
    private String keyCantonaleFortune = null;

    /**
     * La clé de répartition cantonale de revenu.
     */
    private String keyCantonaleRevenu = null;

    /**
     * La clé de répartition internationale de fortune.
     */
    private String keyFortuneInternationale = null;

    /**
     * La clé de répartition internationale de revenu.
     */
    private String keyRevenuInternational = null;

    /**
     * La clé de répartition communale de fortune.
     */
    private String keyFortuneCommunale = null;

    /**
     * La clé de répartition communale de revenu.
     */
    private String keyRevenuCommunal = null;

    /**
     * La localité de la variable.
     */
    private String localite = null;

    /**
     * Le canton de la variable.
     */
    private String canton = null;

    /**
     * Keys de la table.
     */
    private String table = null;

    /**
     * Le mode de répartition de la variable pour le fortune.
     */
    private String modeRepartitionFortune = null;

    /**
     * Le mode de répartition intercantonal de la variable pour le revenu.
     */
    private String modeRepartitionIntercantonaleRevenu = null;

    /**
     * Le mode de répartition internationale de la variable pour le revenu.
     */
    private String modeRepartitionInternationaleRevenu = null;

    /**
     * Le mode de répartition internationale de la variable pour le revenu des quasi-résidents.
     */
    private String modeRepartitionInternationaleRevenuQuasiResident = null;

    /**
     * Mode used for the communal fortune; returned for RepartitionType.FORTUNE_COMMUNALE.
     */
    private String modeRepartitionFortuneCommunale = null;

    /**
     * Mode used for the communal revenue; returned for RepartitionType.REVENU_COMMUNAL.
     */
    private String modeRepartitionRevenuCommunale = null;

    /**
     * Clé de répartition référencée à appliquer au montant si elle existe.
     */
    private String referencedKey = null;

    /**
     * Le multiplieur de la variable (signe).
     */
    private boolean signe = true;

    /**
     * @return le code.
     */
    public String getCode() {

        return code;
    }

    /**
     * @param code le code à appliquer.
     */
    public void setCode(String code) {

        this.code = code;
    }

    /**
     * Returns the cantonal key based on the key type
     *
     * @param keyType key type, either fortune or revenu
     * @return the cantonal key
     */
    public String getKeyCantonale(RevenuFortune keyType) {

        // A null key type falls through to the exception, as does any value other than FORTUNE or
        // REVENU.
        if (RevenuFortune.FORTUNE.equals(keyType)) {
            return getKeyCantonaleFortune();
        } else if (RevenuFortune.REVENU.equals(keyType)) {
            return getKeyCantonaleRevenu();
        } else {
            throw new ApplicationException("Invalid key type: " + keyType);
        }
    }

    /**
     * Returns the international key based on the key type
     *
     * @param keyType key type, either fortune or revenu
     * @return the international key
     */
    public String getKeyInternationale(RevenuFortune keyType) {

        // A null key type falls through to the exception, as does any value other than FORTUNE or
        // REVENU.
        if (RevenuFortune.FORTUNE.equals(keyType)) {
            return getKeyFortuneInternationale();
        } else if (RevenuFortune.REVENU.equals(keyType)) {
            return getKeyRevenuInternational();
        } else {
            throw new ApplicationException("Invalid key type: " + keyType);
        }
    }

    /**
     * Returns the communal key based on the key type
     *
     * @param keyType key type, either fortune or revenu
     * @return the communal key
     */
    public String getKeyCommunale(RevenuFortune keyType) {

        // A null key type falls through to the exception, as does any value other than FORTUNE or
        // REVENU.
        if (RevenuFortune.FORTUNE.equals(keyType)) {
            return getKeyFortuneCommunale();
        } else if (RevenuFortune.REVENU.equals(keyType)) {
            return getKeyRevenuCommunal();
        } else {
            throw new ApplicationException("Invalid key type: " + keyType);
        }
    }

    /**
     * Returns the correspoding mode of repartition depending on the type.
     *
     * @param typeRepartition type of the repartition
     * @return the mode of repartition
     */
    public String getModeRepartitionFromType(RepartitionType typeRepartition) {

        // Every RepartitionType needs a branch here; an unlisted or null type throws instead of
        // returning null.
        if (RepartitionType.FORTUNE.equals(typeRepartition)) {
            return getModeRepartitionFortune();
        } else if (RepartitionType.FORTUNE_COMMUNALE.equals(typeRepartition)) {
            return getModeRepartitionFortuneCommunale();
        }else if (RepartitionType.REVENU_COMMUNAL.equals(typeRepartition)) {
            return getModeRepartitionRevenuCommunale();
        } else if (RepartitionType.REVENU_CANTONAL.equals(typeRepartition)) {
            // REVENU_CANTONAL maps to the intercantonal revenue mode, not to a separately named
            // cantonal field.
            return getModeRepartitionIntercantonaleRevenu();
        } else if (RepartitionType.REVENU_NATIONAL.equals(typeRepartition)) {
            return getModeRepartitionInternationaleRevenu();
        } else if (RepartitionType.REVENU_NATIONAL_QUASI_RESIDENT.equals(typeRepartition)) {
            // Null and the empty string are both treated as absent.
            if (getModeRepartitionInternationaleRevenuQuasiResident() != null &&
                getModeRepartitionInternationaleRevenuQuasiResident().length() > 0) {
                return getModeRepartitionInternationaleRevenuQuasiResident();
            } else {
                // Without a specific quasi-resident mode, the international mode applies.
                return getModeRepartitionInternationaleRevenu();
            }
        } else {
            throw new ApplicationException("Invalid type: " + typeRepartition);
        }
    }

    /**
     *
     * @return la clé de répartition cantonale de fortune.
     */
    public String getKeyCantonaleFortune() {

        return keyCantonaleFortune;
    }

    /**
     * @param keyCantonaleFortune la clé de répartition cantonale de fortune.
     */
    public void setKeyCantonaleFortune(String keyCantonaleFortune) {

        this.keyCantonaleFortune = keyCantonaleFortune;
    }

    /**
     * @return la localité de la variable.
     */
    public String getLocalite() {

        return localite;
    }

    /**
     * @param localite la localité de la variable.
     */
    public void setLocalite(String localite) {

        this.localite = localite;
    }

    /**
     * @return canton.
     */
    public String getCanton() {

        return canton;
    }

    /**
     * @param canton canton.
     */
    public void setCanton(String canton) {

        this.canton = canton;
    }

    /**
     * @return table.
     */
    public String getTable() {

        return table;
    }

    /**
     * @param table table.
     */
    public void setTable(String table) {

        this.table = table;
    }

    /**
     * Le mode de repartition des montants du fortune via la clé de répartition.
     *
     * @return le mode de repartition.
     */
    public String getModeRepartitionFortune() {

        return modeRepartitionFortune;
    }

    /**
     *
     * @param modeRepartitionFortune le mode de repartition du fortune.
     */
    public void setModeRepartitionFortune(String modeRepartitionFortune) {

        this.modeRepartitionFortune = modeRepartitionFortune;
    }

    /**
     *
     * @return le mode de repartition intercantonal des montants du revenu via la clé de répartition.
     */
    public String getModeRepartitionIntercantonaleRevenu() {

        return modeRepartitionIntercantonaleRevenu;
    }

    /**
     *
     * @param modeRepartitionRevenu le mode de repartition intercantonal du revenu.
     */
    public void setModeRepartitionIntercantonaleRevenu(String modeRepartitionRevenu) {

        this.modeRepartitionIntercantonaleRevenu = modeRepartitionRevenu;
    }

    /**
     * Le mode de repartition des montants du revenu via la clé de répartition.
     *
     * @return le mode de repartition.
     */
    public String getModeRepartitionInternationaleRevenu() {

        return modeRepartitionInternationaleRevenu;
    }

    /**
     *
     * @param modeRepartitionRevenu le mode de repartition du revenu.
     */
    public void setModeRepartitionInternationaleRevenu(String modeRepartitionRevenu) {

        this.modeRepartitionInternationaleRevenu = modeRepartitionRevenu;
    }

    /**
     * @param libelle le libellé de la variable.
     */
    public void setLibelle(String libelle) {

        this.libelle = libelle;
    }

    /**
     * @return le libellé de la variable.
     */
    public String getLibelle() {

        return libelle;
    }

    /**
     * @return la civilité de la variable.
     */
    public RepartitionCivilite getCivilite() {

        return civilite;
    }

    /**
     * @param civilite la civilité de la variable.
     */
    public void setCivilite(RepartitionCivilite civilite) {

        this.civilite = civilite;
    }

    @Override
    public String toString() {

        // The communal keys and modes and the quasi-resident mode are not included in this text.
        return "RepartitionVariable [canton=" + canton + ", civilite=" + civilite + ", code=" + code
            + ", keyFortune=" + keyCantonaleFortune + ", keyFortuneInternationale=" + keyFortuneInternationale
            + ", keyRevenu=" + keyCantonaleRevenu + ", keyRevenuInternational=" + keyRevenuInternational + ", libelle="
            + libelle + ", localite=" + localite + ", modeRepartitionFortune=" + modeRepartitionFortune
            + ", modeRepartitionRevenu=" + modeRepartitionIntercantonaleRevenu + ", referencedKey=" + referencedKey
            + ", rubrique=" + rubrique + ", signe=" + signe + ", table=" + table + "]";
    }

    /**
     * @return the referencedKey
     */
    public String getReferencedKey() {

        return referencedKey;
    }

    /**
     * @param referencedKey the referencedKey to set
     */
    public void setReferencedKey(String referencedKey) {

        this.referencedKey = referencedKey;
    }

    public boolean hasReferencedKey() {

        // Null and the empty string both count as no referenced key.
        return this.referencedKey != null && this.referencedKey.length() > 0;
    }

    /**
     * @return la clé de répartition cantonale de revenu.
     */
    public String getKeyCantonaleRevenu() {

        return keyCantonaleRevenu;
    }

    /**
     * @param keyCantonaleRevenu la clé de répartition cantonale de revenu.
     */
    public void setKeyCantonaleRevenu(String keyCantonaleRevenu) {

        this.keyCantonaleRevenu = keyCantonaleRevenu;
    }

    /**
     * @return the signe
     */
    public boolean isSigne() {

        return signe;
    }

    /**
     * @param signe the signe to set
     */
    public void setSigne(boolean signe) {

        this.signe = signe;
    }

    /**
     * @return le type de rubrique.
     */
    public String getRubrique() {

        return rubrique;
    }

    /**
     * @param rubrique A rubrique.
     */
    public void setRubrique(String rubrique) {

        this.rubrique = rubrique;
    }

    /**
     * @return the keyFortuneInternationale
     */
    public String getKeyFortuneInternationale() {

        return keyFortuneInternationale;
    }

    /**
     * @param keyFortuneInternationale the keyFortuneInternationale to set
     */
    public void setKeyFortuneInternationale(String keyFortuneInternationale) {

        this.keyFortuneInternationale = keyFortuneInternationale;
    }

    /**
     * @return the keyRevenuInternational
     */
    public String getKeyRevenuInternational() {

        return keyRevenuInternational;
    }

    /**
     * @param keyRevenuInternational the keyRevenuInternational to set
     */
    public void setKeyRevenuInternational(String keyRevenuInternational) {

        this.keyRevenuInternational = keyRevenuInternational;
    }

    /**
     * @return the mode repartition for internationale quasi resident.
     */
    public String getModeRepartitionInternationaleRevenuQuasiResident() {

        return modeRepartitionInternationaleRevenuQuasiResident;
    }

    /**
     * @param modeRepartitionInternationaleRevenuQuasiResident the mode repartition to set
     */
    public void setModeRepartitionInternationaleRevenuQuasiResident(String modeRepartitionInternationaleRevenuQuasiResident) {

        this.modeRepartitionInternationaleRevenuQuasiResident = modeRepartitionInternationaleRevenuQuasiResident;
    }

    public String getModeRepartitionFortuneCommunale() {

        return modeRepartitionFortuneCommunale;
    }

    public void setModeRepartitionFortuneCommunale(String modeRepartitionFortuneCommunale) {

        this.modeRepartitionFortuneCommunale = modeRepartitionFortuneCommunale;
    }

    public String getKeyFortuneCommunale() {

        return keyFortuneCommunale;
    }

    public void setKeyFortuneCommunale(String keyFortuneCommunale) {

        this.keyFortuneCommunale = keyFortuneCommunale;
    }

    public String getKeyRevenuCommunal() {

        return keyRevenuCommunal;
    }

    public void setKeyRevenuCommunal(String keyRevenuCommunal) {

        this.keyRevenuCommunal = keyRevenuCommunal;
    }

    public String getModeRepartitionRevenuCommunale() {

        return modeRepartitionRevenuCommunale;
    }

    public void setModeRepartitionRevenuCommunale(String modeRepartitionRevenuCommunale) {

        this.modeRepartitionRevenuCommunale = modeRepartitionRevenuCommunale;
    }
}
