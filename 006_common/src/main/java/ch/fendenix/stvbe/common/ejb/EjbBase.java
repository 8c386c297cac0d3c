package ch.fendenix.stvbe.common.ejb;

import ch.fenvolix.ste.integration.identity.StekUser;
import ch.fendenix.lib.jboss.JBossSecurityUtil;
import ch.fendenix.stvbe.common.claims.ClaimsCache;
import ch.fendenix.stvbe.common.util.CallContextUtil;
import ch.fendenix.stvbe.common.util.Messages;
import ch.fendenix.stvbe.common.util.PrincipalUtil;
import ch.fendenix.stvbe.common.util.ValidationUtil;

import javax.annotation.Resource;
import javax.ejb.EJBContext;

/**
 * Basis-Klasse fuer EJBs (via EJB-Container) instanzierte Objekte. Sobald einmal ein Objekt mittels @EJB injected wird
 * ist diese Klasse Basis fuer alle anderen Objekte die mittels new instanzierte werden.
 */
public abstract class EjbBase {

	/**
	 * Returned whenever the security layer reports no user name or only whitespace.
	 */
	private static final String ANONYMOUS_PRINCIPAL_NAME = "<anonymous>";

	private EJBContext ejbContext;

	@Resource
	public void setEjbContext(final EJBContext ejbContext) {

		this.ejbContext = ejbContext;
	}

	protected EJBContext getEjbContext() {

		return this.ejbContext;
	}

	/**
	 * Liefert den Namen des aktuellen Principals. Falls null oder leer, wird {@link #getAnonymousPrincipalName()}
	 * zurueckgegeben.
	 */
	protected String getCurrentUser() {
		final String userName = JBossSecurityUtil.getUserName();
		// A name of only blanks counts as missing, so "  " also yields the anonymous name.
		if (userName != null && userName.trim().length() > 0) {

			return userName;
		} else {

			return getAnonymousPrincipalName();
		}
	}

	protected boolean isCallerInRole(final String roleName) {

		return JBossSecurityUtil.isUserInRole(roleName);
	}

	protected String getAnonymousPrincipalName() {

		return ANONYMOUS_PRINCIPAL_NAME;
	}

	/**
	 * Liefert true wenn der aktuelle Benutzer ein kantonaler Benutzer ist
	 */
	protected boolean isCurrentUserKantonsUser() {

		// Claims are checked before the principal name, so a present AD user wins even if the name
		// rule would say otherwise.
		final ClaimsCache claimsCache = new ClaimsCache();

		if (claimsCache.getAdUser() != null) {

			return true;
		} else {

			return PrincipalUtil.isKantonsUser(getCurrentUser());
		}
	}

	/**
	 * Liefert true wenn der aktuelle Benutzer ein Batchbenutzer ist
	 */
	protected boolean isCurrentUserBatchUser() {

		final ClaimsCache claimsCache = new ClaimsCache();

		// A batch claim alone is enough; only without it is the principal name consulted.
		if (claimsCache.getBatchUser() != null) {

			return true;
		} else {

			return PrincipalUtil.isBatchUser(getCurrentUser());
		}
	}

	/**
	 * Liefert true wenn der aktuelle Benutzer ein TaxMeOnline Benutzer ist
	 */
	protected boolean isCurrentUserTaxMeOnlineUser() {
		final ClaimsCache claimsCache = new ClaimsCache();

		// A StekUser claim marks TaxMeOnline; otherwise the decision falls back to the principal
		// name.
		if (claimsCache.getStekUser() != null) {
			return true;
		} else {
			return PrincipalUtil.isTaxMeOnlineUser(getCurrentUser());
		}
	}

	/**
	 * Liefert true wenn der aktuelle Benutzer ein TaxMeOnline Lasttest Benutzer ist
	 */
	protected boolean isCurrentUserTaxmeOnlineLoadTestUser() {
		final ClaimsCache claimsCache = new ClaimsCache();
		final StekUser stekUser = claimsCache.getStekUser();

		// Without a StekUser claim, or with one outside the load-test range, the principal name
		// still decides.
		if (stekUser != null) {
			final StekUserExtended stekUserExtended = new StekUserExtended(stekUser);
			if (stekUserExtended.isTaxmeOnlineLoadTestUser()) {
				return true;
			}
		}

		return PrincipalUtil.isTaxMeOnlineLoadTestUser(getCurrentUser());
	}

	/**
	 * Liefert true wenn der aktuelle Benutzer ein TaxMeVertrag Benutzer ist
	 */
	protected boolean isCurrentUserTaxMeVertragUser() {
		final ClaimsCache claimsCache = new ClaimsCache();

		// Holding an ID proof claim is what makes a user a TaxMeVertrag user here.
		if (claimsCache.hasIdNachweis()) {
			return true;
		} else {
			return PrincipalUtil.isTaxMeVertragUser(getCurrentUser());
		}
	}

	/**
	 * Liefert ZPV-Nummer des aktuellen Benutzers
	 */
	protected int getCurrentUserZpvNummer() {
		final ClaimsCache claimsCache = new ClaimsCache();

		int currentUserZpvNummer;
		// Order matters: the ID proof wins over a StekUser claim, which wins over the principal
		// name.
		if (claimsCache.hasIdNachweis()) {
			currentUserZpvNummer = claimsCache.getZpvNummerOfIdNachweis().intValue();
		} else if (claimsCache.getStekUser() != null) {
			// TaxMeOnline
			currentUserZpvNummer = claimsCache.getStekUser().getZpvNummer().intValue();
		} else {
			// Kantonaler Erfasser wenn die obigen Benutzer nicht gefunden wurden
			currentUserZpvNummer = PrincipalUtil.getZpvNummer(getCurrentUser());
		}

		return currentUserZpvNummer;
	}

	/**
	 * Liefert ZPV-Nummer des aktuellen Benutzers oder erwarteter Default-Wert, falls aktuelle Benutzer ein kantonaler
	 * Erfasser ist und dieser keine ZPV-Nummer besitzt.
	 *
	 * @param expectedDefaultForKantonsUser der erwartete Default-Wert
	 * @return 	ZPV-Nummer des aktuellen Benutzers oder expectedDefaultForKantonsUser falls
	 *          aktueller Benutzer ein kantonaler Benutzer ist der keine ZPV-Nummer hat.
	 */
	protected int getCurrentUserZpvNummer(final int expectedDefaultForKantonsUser) {
		// Kantonal users get the caller's default instead of a principal lookup, so they need no
		// ZPV number.
		if (isCurrentUserTaxMeOnlineUser()
			|| isCurrentUserTaxMeVertragUser()) {

			return getCurrentUserZpvNummer();
		} else {

			return expectedDefaultForKantonsUser;
		}
	}

	/**
	 * Liefert FallId des aktuellen Benutzers
	 */
	protected int getCurrentUserFallId() {
		final ClaimsCache claimsCache = new ClaimsCache();

		int currentUserFallId;
		// Only the StekUser claim supplies a Laufnummer; all other users go through the principal
		// name.
		if (claimsCache.getStekUser() != null) {
			// TaxMeOnline
			currentUserFallId = claimsCache.getStekUser().getLaufnummer();
		} else {
			// Kantonaler Erfasser wenn keine FallId gefunden wurde
			currentUserFallId = PrincipalUtil.getFallId(getCurrentUser());
		}
		return currentUserFallId;
	}

	/**
	 * Liefert FallId des aktuellen Benutzers oder erwarteter Default-Wert, falls aktuelle Benutzer ein kantonaler
	 * Erfasser ist und dieser keine FallId besitzt.
	 *
	 * @param expectedDefaultForKantonsUser der erwartete Default-Wert
	 * @return 	FallId des aktuellen Benutzers oder expectedDefaultForKantonsUser falls
	 *          aktueller Benutzer ein kantonaler Benutzer ist der keine FallId hat.
	 */
	protected int getCurrentUserFallId(final int expectedDefaultForKantonsUser) {
		// Unlike the ZPV variant, TaxMeVertrag users also get the default here, since only
		// TaxMeOnline carries a FallId.
		if (isCurrentUserTaxMeOnlineUser()) {

			return getCurrentUserFallId();
		} else {

			return expectedDefaultForKantonsUser;
		}
	}

	/**
	 * Liefert die im Call Context angemeldete Standard-Sprache der Applikation
	 */
	protected String getCurrentLanguage() {

		return CallContextUtil.getCurrentCtxLanguage();
	}

	protected String getMessage(final String key, final Object... args) {

		// Messages are resolved in the language of the current call context.
		return Messages.getInstance().getMessageForLanguage(key, getCurrentLanguage(), args);
	}

	/**
	 * Prueft dass nicht null und dass Laenge > 0 ist. Fuegt weder trim() noch sonstige Plausi Manipulationen. Fuer
	 * Collections wird size() angewendet.
	 */
	protected void checkArgumentNotEmpty(final String paramName, final Object param) {

		ValidationUtil.checkArgumentNotEmpty(paramName, param);
	}

	/**
	 * Prueft dass nicht null ist.
	 */
	protected void checkArgumentNotNull(final String paramName, final Object param) {

		ValidationUtil.checkArgumentNotNull(paramName, param);
	}

	protected void checkArgumentGreaterZero(final String paramName, final Number param) {

		ValidationUtil.checkArgumentGreaterZero(paramName, param);
	}

	protected void checkArgumentLengthMax(final String paramName, final String param, final int maxLength) {

		ValidationUtil.checkArgumentLengthMax(paramName, param, maxLength);
	}

	protected void checkArgumentLengthMin(final String paramName, final String param, final int minLength) {

		ValidationUtil.checkArgumentLengthMin(paramName, param, minLength);
	}

	protected void checkArgumentLengthExact(final String paramName, final String param, final int exactLength) {

		ValidationUtil.checkArgumentLengthExact(paramName, param, exactLength);
	}

	protected boolean isEmpty(final Object param) {

		return ValidationUtil.isEmpty(param);
	}

	/**
	 * Prueft dass param <= max ist.
	 */
	protected void checkArgumentMax(final String paramName, final Number param, final Number max) {

		ValidationUtil.checkArgumentMax(paramName, param, max);
	}

	/**
	 * Prueft dass param >= min ist.
	 */
	protected void checkArgumentMin(final String paramName, final Number param, final Number min) {

		ValidationUtil.checkArgumentMin(paramName, param, min);
	}

	/**
	 * Copies a StekUser to add the load-test range check without changing the claim object.
	 */
	private static class StekUserExtended extends StekUser {

		private static final long serialVersionUID = 1L;

		private static final int LOAD_TEST_USER_ZPV_MIN = 0;
		private static final int LOAD_TEST_USER_ZPV_MAX = 9999;

		public StekUserExtended(final StekUser stekUser) {

			super(stekUser.getZpvNummer(), stekUser.getLaufnummer());
		}

		/**
		 * Inclusive range, so ZPV numbers 0 through 9999 count as load-test users.
		 */
		public boolean isTaxmeOnlineLoadTestUser() {

			return getZpvNummer().intValue() >= LOAD_TEST_USER_ZPV_MIN &&
				   getZpvNummer().intValue() <= LOAD_TEST_USER_ZPV_MAX;
		}

	}

}
