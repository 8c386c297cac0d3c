/*
 * Builds a SQL query over the REPARTITION and REPARTITION_KEYS tables from a set of optional
 * filters and turns each matching row into a RepartitionVariable. Callers set filters through the
 * setters, then call getVariable, which asks getWhere for the WHERE text, appends it to a fixed
 * SELECT ordered by code, and runs it on a connection from the shared data source. A filter left
 * null, empty or false adds nothing to the query. Results are kept in a static map keyed by the
 * full SQL text, so all instances with the same filters share one result list.
 */
package ch.fendenix.tax.ge.pp.repartition;

import ch.fendenix.tax.ge.pp.calculimpot.repartition.RepartitionCivilite;
import ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums.RepartitionMode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepartitionVariableSelect {

	private static final Logger LOG = LoggerFactory.getLogger(RepartitionVariableSelect.class);

	private static final String AND = " AND ";
	/**
	 * Shared by all instances, and this class never removes entries, so rows changed in the
	 * database after the first query for a given SQL text are not seen by later calls with the
	 * same filters.
	 */
	private static final Map<String, List<RepartitionVariable>> CACHE = new ConcurrentHashMap<String, List<RepartitionVariable>>();
	private final DataSource dataSource;
    /**
     * The Boolean filters have three states: null leaves the column unconstrained, true requires 1
     * and false requires 0 (see appendBoolean).
     */
    private Boolean whereSigne;
    private Boolean whereRevenuRendementFortune;
    private Boolean whereCalcule;
    private Boolean whereICCParticipeAssiette;
    private Boolean whereIFDParticipeAssiette;
    /**
     * Plain boolean flags: false, the default, adds no condition, and true requires the matching
     * libelle column to be non-null.
     */
    private boolean whereFortuneLibelleNotEmpty = false;
    private boolean whereRevenuLibelleNotEmpty = false;
    /**
     * List filters are ignored when null or empty. Each value becomes one quoted entry of an IN or
     * NOT IN list.
     */
    private List<String> whereCodeIn;
    private List<String> whereCodeNotIn;
    private List<String> whereRubriqueNotIn;
    /**
     * String filters hold the toString of a RepartitionMode, or a raw value for whereRubrique, and
     * null or an empty string means no condition. Each plain field asks for equality, and each Not
     * field asks for a different value or NULL.
     */
    private String whereFortuneRepartitionCommunale;
    private String whereFortuneRepartitionCommunaleNot;

    private String whereFortuneRepartitionCantonale;
    private String whereFortuneRepartitionCantonaleNot;
    private String whereRevenuRepartitionCommunale;
    private String whereRevenuRepartitionCommunaleNot;
    private String whereRevenuRepartitionCantonale;
    private String whereRevenuRepartitionCantonaleNot;
    private String whereRevenuRepartitionFederale;
    private String whereRevenuRepartitionFederaleNot;
	private String whereRevenuRepartitionFederaleQuasiResident;
	private String whereRevenuRepartitionFederaleQuasiResidentNot;
    private String whereRubrique;

    /**
     * Takes the data source once from RepartitionDataSourceHolder. Any SQLException it raises
     * reaches the caller, and no instance is created.
     */
    public RepartitionVariableSelect() throws SQLException {
        this.dataSource = RepartitionDataSourceHolder.getDataSource();
    }

    /**
     * get the variables from the database (results are cached per query)
     * @return the found variables
     * @throws SQLException if querying fails
     */
    public List<RepartitionVariable> getVariable() throws SQLException {

    	Connection connection = null;
		Statement statement = null;
		ResultSet resultat = null;
		List<RepartitionVariable> variables;
		try {
            connection = this.dataSource.getConnection();
			statement = connection.createStatement();
			// construire la requête et l'exécuter
	        String whereString = getWhere().toString();
	        StringBuilder sb = new StringBuilder(500);
	        sb.append("SELECT * FROM REPARTITION a, REPARTITION_KEYS b WHERE ");
            sb.append(whereString);
            sb.append(" ORDER BY a.CODE ASC");

            String sql = sb.toString();

            // On a hit the stored list is returned without running the query. The caller gets the
            // very list held in the cache, so changing it changes what later calls with the same
            // filters receive.
            variables = CACHE.get(sql);
            if (variables == null) {
                // Rows arrive sorted by a.CODE because of the ORDER BY, and the list keeps that
                // order.
                resultat = statement.executeQuery(sb.toString());

                variables = new ArrayList<RepartitionVariable>();
                while (resultat.next()) {
                    variables.add(getRepartitionVariable(resultat));
                }
                // Only a fully read result is stored. If reading a row throws, nothing is cached
                // and the exception leaves the method once the finally block has run.
                CACHE.put(sql, variables);
            }

		} finally {
	        // Any exception while closing is logged at trace level and dropped, so it never
	        // replaces the returned list or an exception thrown by the query.
	        try {
	        	if (connection != null) {
	        		connection.close();
	        	}
	        	if (statement != null) {
	        		statement.close();
	        	}
	        	if (resultat != null) {
	        		resultat.close();
	        	}
			} catch (Exception sqlEx) {
				LOG.trace("Error shutting down HSQLDB");
			}
		}
        return variables;
    }

    /**
     * Maps one joined row to a RepartitionVariable. Most text columns go through getString, so a
     * SQL NULL becomes an empty string. CODE, LIBELLE, CIVILITE, RUBRIQUE and
     * KEY_FORTUNE_COMMUNALE are read directly and can stay null, and CIVILITE is converted with
     * RepartitionCivilite.fromString.
     */
    private RepartitionVariable getRepartitionVariable(ResultSet resultat) throws SQLException {
        RepartitionVariable variable = new RepartitionVariable();
        variable.setCode(resultat.getString("CODE"));
        variable.setLibelle(resultat.getString("LIBELLE"));
        variable.setCivilite(RepartitionCivilite.fromString(resultat.getString("CIVILITE")));
        variable.setRubrique(resultat.getString("RUBRIQUE"));
        variable.setKeyCantonaleFortune(getString(resultat, "KEY_FORTUNE"));
        variable.setKeyCantonaleRevenu(getString(resultat, "KEY_REVENU"));
        variable.setKeyFortuneCommunale(resultat.getString("KEY_FORTUNE_COMMUNALE"));
        variable.setKeyRevenuCommunal(getString(resultat, "KEY_REVENU_COMMUNAL"));
        variable.setKeyFortuneInternationale(getString(resultat, "KEY_FORTUNE_INTERNATIONALE"));
        variable.setKeyRevenuInternational(getString(resultat, "KEY_REVENU_INTERNATIONAL"));
        variable.setLocalite(getString(resultat, "LOCALITE"));
        variable.setCanton(getString(resultat, "CANTON"));
        variable.setTable(getString(resultat, "KEY_TABLE"));
        variable.setModeRepartitionFortune(getString(resultat, "FT_REPART_CANTONALE"));
        variable.setModeRepartitionIntercantonaleRevenu(getString(resultat, "RV_REPART_CANTONALE"));
        variable.setModeRepartitionInternationaleRevenu(getString(resultat, "RV_REPART_FEDERALE"));
        variable.setModeRepartitionInternationaleRevenuQuasiResident(getString(resultat, "RV_REPART_FEDERALE_QR"));
        variable.setModeRepartitionFortuneCommunale(getString(resultat, "FT_REPART_COMMUNALE"));
        variable.setModeRepartitionRevenuCommunale(getString(resultat, "RV_REPART_COMMUNALE"));
        variable.setReferencedKey(getString(resultat, "REFERENCED_KEY"));
        // JDBC getBoolean returns false for a SQL NULL, so a missing SIGNE reads as false.
        variable.setSigne(resultat.getBoolean("SIGNE"));
        return variable;
    }

    /**
     * Returns an empty string in place of SQL NULL, so the setters fed by it receive "" rather
     * than null. The assert runs only when assertions are enabled.
     */
    private String getString(ResultSet rs, String name) throws SQLException {
        assert rs != null && name != null;
        String val = rs.getString(name);
        return (val == null) ? "" : val;
    }

    /**
     * Builds the WHERE text. It always opens with the join condition a.CODE = b.CODE, so every
     * later filter can be added with a leading AND. For example, with whereSigne true, whereCodeIn
     * ["A", "B"] and nothing else set, the result is " a.CODE = b.CODE  AND a.SIGNE = 1 AND b.CODE
     * in ('A', 'B')".
     */
    private StringBuilder getWhere() {
        StringBuilder where = new StringBuilder(400);
        where.append(" a.CODE = b.CODE ");
        appendBoolean(where, "a.SIGNE", getWhereSigne());
		// IS NOT NULL excludes only SQL NULL, so a stored empty string still passes this test.
		if (isWhereFortuneLibelleNotEmpty()) {
			where.append(AND);
			where.append(" (a.FT_LIBELLE IS NOT NULL) ");
		}
		if (isWhereRevenuLibelleNotEmpty()) {
			where.append(AND);
			where.append(" (a.RV_LIBELLE IS NOT NULL) ");
		}
        appendBoolean(where, "a.ICC_PARTICIPE_ASSIETTE", getWhereICCParticipeAssiette());
        appendBoolean(where, "a.IFD_PARTICIPE_ASSIETTE", getWhereIFDParticipeAssiette());

        // Null and empty lists are skipped alike, so an empty whereCodeIn means no restriction
        // rather than matching no code. appendCodesFromList writes the values and the closing
        // parenthesis.
        List<String> codeInList = getWhereCodeIn();
        if (codeInList!=null && !codeInList.isEmpty()) {
            where.append(AND);
            where.append("b.CODE").append(" in (");
            appendCodesFromList(where, codeInList);

        }
        List<String> codeNotInList = getWhereCodeNotIn();
        if (codeNotInList!=null && !codeNotInList.isEmpty()) {
            where.append(AND);
            where.append("b.CODE").append(" not in (");
            appendCodesFromList(where, codeNotInList);

        }

        // RUBRIQUE is filtered on table a, while the code lists above are filtered on b.CODE. The
        // join makes the two code columns equal.
        List<String> rubriqueNotInList = getWhereRubriqueNotIn();
        if (rubriqueNotInList!=null && !rubriqueNotInList.isEmpty()) {
            where.append(AND);
            where.append("a.RUBRIQUE").append(" not in (");
            appendCodesFromList(where, rubriqueNotInList);

        }

        // Each mode column is checked twice. The plain setter adds column = value, and the Not
        // setter adds (column IS NULL OR column != value). Both may be set at once, and then both
        // clauses apply.
        appendString(where, "FT_REPART_COMMUNALE", getWhereFortuneRepartitionCommunale());
        appendNotString(where, "FT_REPART_COMMUNALE", getWhereFortuneRepartitionCommunaleNot());
        appendString(where, "FT_REPART_CANTONALE", getWhereFortuneRepartitionCantonale());
        appendNotString(where, "FT_REPART_CANTONALE", getWhereFortuneRepartitionCantonaleNot());
        appendString(where, "RV_REPART_COMMUNALE", getWhereRevenuRepartitionCommunale());
        appendNotString(where, "RV_REPART_COMMUNALE", getWhereRevenuRepartitionCommunaleNot());
        appendString(where, "RV_REPART_CANTONALE", getWhereRevenuRepartitionCantonale());
        appendNotString(where, "RV_REPART_CANTONALE", getWhereRevenuRepartitionCantonaleNot());
		appendString(where, "RV_REPART_FEDERALE", getWhereRevenuRepartitionFederale());
        appendNotString(where, "RV_REPART_FEDERALE", getWhereRevenuRepartitionFederaleNot());
		// The quasi-resident filter matches a row when either federal column equals the mode. For
		// example, mode M selects a row with RV_REPART_FEDERALE = M and RV_REPART_FEDERALE_QR = X,
		// and also one with the two values swapped.
		if (getWhereRevenuRepartitionFederaleQuasiResident() != null && getWhereRevenuRepartitionFederaleQuasiResident().length() > 0) {
			where.append(AND).append("(");
			where.append("a.RV_REPART_FEDERALE").append(" = '").append(escape(getWhereRevenuRepartitionFederaleQuasiResident())).append("' ");
			where.append(" OR ");
			where.append("a.RV_REPART_FEDERALE_QR").append(" = '").append(escape(getWhereRevenuRepartitionFederaleQuasiResident())).append("' ");
			where.append(" ) ");
		}
		// The negation uses two separate AND clauses, so a row passes only if neither column
		// equals the value, with each column still allowed to be NULL.
		if (getWhereRevenuRepartitionFederaleQuasiResidentNot() != null && getWhereRevenuRepartitionFederaleQuasiResidentNot().length() > 0) {
			appendNotString(where, "a.RV_REPART_FEDERALE", getWhereRevenuRepartitionFederaleQuasiResidentNot());
			appendNotString(where, "a.RV_REPART_FEDERALE_QR", getWhereRevenuRepartitionFederaleQuasiResidentNot());
		}
        // The a.RUBRIQUE equality comes last. It uses the raw string from setWhereRubrique,
        // escaped like the others.
        appendBoolean(where, "RV_RENDEMENT_FORTUNE", getWhereRevenuRendementFortune());
        appendBoolean(where, "a.CALCULE", getWhereCalcule());
        appendString(where, "a.RUBRIQUE", getWhereRubrique());
        return where;
    }

	/**
	 * Doubles single quotes so the value stays a single SQL string literal.
	 */
	private static String escape(String value) {
		// For example, a'b becomes a''b. The value must not be null because replace is called on
		// it, so every caller checks for null first.
		return value.replace("'", "''");
	}

	/**
	 * Adds column = 'value' only for a non-empty value. An empty string and null both mean no
	 * filter.
	 */
	private void appendString(StringBuilder where, String columnName, String value) {
		if (value != null && value.length() > 0) {
			where.append(AND);
			where.append(columnName).append(" = '").append(escape(value)).append("'");
		}
	}

	/**
	 * The IS NULL branch is needed because column != value is unknown, not true, when the column
	 * is NULL, and such rows would otherwise be dropped. For example, value M on
	 * RV_REPART_CANTONALE gives " AND ( RV_REPART_CANTONALE IS NULL OR RV_REPART_CANTONALE != 'M'
	 * )".
	 */
	private void appendNotString(StringBuilder where, String columnName, String value) {
		if (value != null && value.length() > 0) {
			where.append(AND);
			where.append("( ").append(columnName).append(" IS NULL OR ").append(columnName).append(" != '").append(escape(value)).append("' )");
		}
	}

	/**
	 * Writes true as 1 and false as 0, so the column is compared as a number. Null leaves the
	 * column unconstrained.
	 */
	private void appendBoolean(StringBuilder where, String columnName, Boolean value) {
		if (value != null) {
			where.append(AND);
			where.append(columnName).append(" = ").append( value ? 1 : 0);
		}
	}

	/**
	 * Writes each value quoted and escaped, separated by ", ", then closes the parenthesis opened
	 * by the caller. Callers check that the list is not empty, since an empty list would yield
	 * "()". A null entry is written as the quoted text null.
	 */
	private void appendCodesFromList(StringBuilder where, List<String> codeInList) {
		for (int i=0; i<codeInList.size(); i++) {
		    String code = codeInList.get(i);
		    where.append("'").append(code == null ? null : escape(code)).append("'");
		    if (i<codeInList.size()-1) {
		        where.append(", ");
		    }
		}
		where.append(")");
	}

    /**
     * Null means no SIGNE condition. True keeps rows with SIGNE = 1, and false keeps those with
     * SIGNE = 0.
     */
    public Boolean getWhereSigne() {
        return whereSigne;
    }

    public void setWhereSigne(Boolean whereSigne) {
        this.whereSigne = whereSigne;
    }

    /**
     * If true, then only variables with a fortune libelle exists are queried
     */
    public boolean isWhereFortuneLibelleNotEmpty() {
		return whereFortuneLibelleNotEmpty;
	}

    /**
     * If true, then only variables with a fortune libelle exists are queried
     */
	public void setWhereFortuneLibelleNotEmpty(boolean whereFortuneLibelleNotEmpty) {
		this.whereFortuneLibelleNotEmpty = whereFortuneLibelleNotEmpty;
	}

    /**
     * If true then only a + fortune with NO single state applies. If false, then only
     * non participant with single state applies.
     */
    public Boolean getWhereICCParticipeAssiette() {
        return whereICCParticipeAssiette;
    }

    /**
     * If true then only a + fortune with NO single state applies. If false, then only
     * non participant with single state applies.
     */
    public void setWhereICCParticipeAssiette(Boolean whereICCParticipeAssiette) {
        this.whereICCParticipeAssiette = whereICCParticipeAssiette;
    }

    public List<String> getWhereCodeIn() {
        return whereCodeIn;
    }

    /**
     * Put to selection only variables with these distinct codes.
     * Empty list means no selection.
     * @param whereCodeIn must be valid codes
     */
    public void setWhereCodeIn(List<String> whereCodeIn) {
        this.whereCodeIn = whereCodeIn;
    }

    /**
     * Select only the select code if not null.
     */
    public String getWhereFortuneRepartitionCantonale() {
        return whereFortuneRepartitionCantonale;
    }

    /**
     * Select only the select code if not null.
     */
    public void setWhereFortuneRepartitionCantonale(RepartitionMode whereFortuneRepartitionCantonale) {
        // The mode is stored as its toString text. As with every setter here that takes a
        // RepartitionMode, a null argument throws NullPointerException, so the filter cannot be
        // cleared back to null this way.
        this.whereFortuneRepartitionCantonale = whereFortuneRepartitionCantonale.toString();
    }

    /**
     * Select only the select code, if value != selected Code or is null
     */
    public String getWhereFortuneRepartitionCantonaleNot() {
        return whereFortuneRepartitionCantonaleNot;
    }

    /**
     * Select only the select code, if value != selected Code or is null
     */
    public void setWhereFortuneRepartitionCantonaleNot(RepartitionMode whereFortuneRepartitionCantonaleNot) {
        // Stored as text and turned by appendNotString into an IS NULL OR != clause on
        // FT_REPART_CANTONALE.
        this.whereFortuneRepartitionCantonaleNot = whereFortuneRepartitionCantonaleNot.toString();
    }

    public Boolean getWhereRevenuRendementFortune() {
        return whereRevenuRendementFortune;
    }

    /**
     * If true, then only variables which derives its revenue from the fortune are returned
     */
    public void setWhereRevenuRendementFortune(Boolean whereRevenuRendementFortune) {
        this.whereRevenuRendementFortune = whereRevenuRendementFortune;
    }

    /**
     * If true, then only variables with a revenue libelle exists are queried
     */
	public boolean isWhereRevenuLibelleNotEmpty() {
		return whereRevenuLibelleNotEmpty;
	}

    /**
     * If true, then only variables with a revenue libelle exists are queried
     */
	public void setWhereRevenuLibelleNotEmpty(boolean whereRevenuLibelleNotEmpty) {
		this.whereRevenuLibelleNotEmpty = whereRevenuLibelleNotEmpty;
	}

    /**
     * Select only the select code if not null.
     */
    public String getWhereRevenuRepartitionCantonale() {
        return whereRevenuRepartitionCantonale;
    }

    /**
     * Select only the select code if not null.
     */
    public void setWhereRevenuRepartitionCantonale(RepartitionMode whereRevenuRepartitionCantonale) {
        // Adds RV_REPART_CANTONALE = mode to the next query built by getVariable.
        this.whereRevenuRepartitionCantonale = whereRevenuRepartitionCantonale.toString();
    }

    /**
     * Select only the select code, if value != selected Code or is null
     */
    public String getWhereRevenuRepartitionCantonaleNot() {
        return whereRevenuRepartitionCantonaleNot;
    }

    /**
     * Select only the select code, if value != selected Code or is null
     */
    public void setWhereRevenuRepartitionCantonaleNot(RepartitionMode whereRevenuRepartitionCantonaleNot) {
        this.whereRevenuRepartitionCantonaleNot = whereRevenuRepartitionCantonaleNot.toString();
    }

    public Boolean getWhereCalcule() {
        return whereCalcule;
    }

    public void setWhereCalcule(Boolean whereCalcule) {
        this.whereCalcule = whereCalcule;
    }

    /**
     * Compared for equality against a.RUBRIQUE. Unlike the mode filters this takes a raw string,
     * and null or empty clears it.
     */
    public String getWhereRubrique() {
        return whereRubrique;
    }

    public void setWhereRubrique(String whereRubrique) {
        this.whereRubrique = whereRubrique;
    }

    public List<String> getWhereRubriqueNotIn() {
        return whereRubriqueNotIn;
    }

    /**
     * Each entry becomes one quoted value of a NOT IN list on a.RUBRIQUE, and null or empty adds
     * nothing.
     */
    public void setWhereRubriqueNotIn(List<String> whereRubriqueNotIn) {
        this.whereRubriqueNotIn = whereRubriqueNotIn;
    }


    public Boolean getWhereIFDParticipeAssiette() {
        return whereIFDParticipeAssiette;
    }

    /**
     * Null means no condition on a.IFD_PARTICIPE_ASSIETTE. Otherwise true requires 1 and false
     * requires 0.
     */
    public void setWhereIFDParticipeAssiette(Boolean whereIFDParticipeAssiette) {
        this.whereIFDParticipeAssiette = whereIFDParticipeAssiette;
    }

    public String getWhereRevenuRepartitionFederale() {
        return whereRevenuRepartitionFederale;
    }

    public void setWhereRevenuRepartitionFederale(RepartitionMode whereRevenuRepartitionFederale) {
        // Compared only against RV_REPART_FEDERALE, unlike the quasi-resident filter, which also
        // looks at RV_REPART_FEDERALE_QR.
        this.whereRevenuRepartitionFederale = whereRevenuRepartitionFederale.toString();
    }

    public String getWhereRevenuRepartitionFederaleNot() {
        return whereRevenuRepartitionFederaleNot;
    }

    public void setWhereRevenuRepartitionFederaleNot(RepartitionMode whereRevenuRepartitionFederaleNot) {
        this.whereRevenuRepartitionFederaleNot = whereRevenuRepartitionFederaleNot.toString();
    }

    public List<String> getWhereCodeNotIn() {
        return whereCodeNotIn;
    }

    /**
     * Accepts only an ArrayList, though the field and getter use List.
     */
    public void setWhereCodeNotIn(ArrayList<String> whereCodeNotIn) {
        this.whereCodeNotIn = whereCodeNotIn;
    }

	public String getWhereRevenuRepartitionFederaleQuasiResident() {
		return whereRevenuRepartitionFederaleQuasiResident;
	}

	public void setWhereRevenuRepartitionFederaleQuasiResident(RepartitionMode whereRevenuRepartitionFederaleQuasiResident) {
		// Sets the mode that either RV_REPART_FEDERALE or RV_REPART_FEDERALE_QR must equal, and
		// like the other mode setters it rejects null.
		this.whereRevenuRepartitionFederaleQuasiResident = whereRevenuRepartitionFederaleQuasiResident.toString();
	}

	public String getWhereRevenuRepartitionFederaleQuasiResidentNot() {
		return whereRevenuRepartitionFederaleQuasiResidentNot;
	}

	public void setWhereRevenuRepartitionFederaleQuasiResidentNot(RepartitionMode whereRevenuRepartitionFederaleQuasiResidentNot) {
		// Sets the mode that neither federal column may equal. NULL in either column still passes.
		this.whereRevenuRepartitionFederaleQuasiResidentNot = whereRevenuRepartitionFederaleQuasiResidentNot.toString();
	}

	public String getWhereFortuneRepartitionCommunale() {
		return whereFortuneRepartitionCommunale;
	}

	public void setWhereFortuneRepartitionCommunale(RepartitionMode whereFortuneRepartitionCommunale) {
		// Adds FT_REPART_COMMUNALE = mode to the next query.
		this.whereFortuneRepartitionCommunale = whereFortuneRepartitionCommunale.toString();
	}

	public String getWhereFortuneRepartitionCommunaleNot() {
		return whereFortuneRepartitionCommunaleNot;
	}

	public void setWhereFortuneRepartitionCommunaleNot(RepartitionMode whereFortuneRepartitionCommunaleNot) {
		// Adds (FT_REPART_COMMUNALE IS NULL OR FT_REPART_COMMUNALE != mode) to the next query.
		this.whereFortuneRepartitionCommunaleNot = whereFortuneRepartitionCommunaleNot.toString();
	}

	public String getWhereRevenuRepartitionCommunale() {
		return whereRevenuRepartitionCommunale;
	}

	public void setWhereRevenuRepartitionCommunale(RepartitionMode whereRevenuRepartitionCommunale) {
		// Adds RV_REPART_COMMUNALE = mode to the next query.
		this.whereRevenuRepartitionCommunale = whereRevenuRepartitionCommunale.toString();
	}

	public String getWhereRevenuRepartitionCommunaleNot() {
		return whereRevenuRepartitionCommunaleNot;
	}

	public void setWhereRevenuRepartitionCommunaleNot(RepartitionMode whereRevenuRepartitionCommunaleNot) {
		// Adds (RV_REPART_COMMUNALE IS NULL OR RV_REPART_COMMUNALE != mode) to the next query, and
		// null is rejected as for the other mode setters.
		this.whereRevenuRepartitionCommunaleNot = whereRevenuRepartitionCommunaleNot.toString();
	}

}
