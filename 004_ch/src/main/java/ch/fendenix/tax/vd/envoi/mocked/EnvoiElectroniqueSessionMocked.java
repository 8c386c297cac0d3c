/*
 * Session type produced by the mocked login. Besides the login request held by the base class, it
 * keeps the Case chosen at login, which may be null, for the service to read back through getCase.
 */
package ch.fendenix.tax.vd.envoi.mocked;

import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceRequest;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceSession;

public class EnvoiElectroniqueSessionMocked extends EnvoiElectroniqueServiceSession {
	private final EnvoiElectroniqueServiceMocked.Case caze;

	/**
	 * Constructeur
	 *
	 * @param request requête de login
	 * @param caze cas simulé
	 */
	public EnvoiElectroniqueSessionMocked(final EnvoiElectroniqueServiceRequest request, final EnvoiElectroniqueServiceMocked.Case caze) {
		super(request);
		this.caze = caze;
	}

	public EnvoiElectroniqueServiceMocked.Case getCase() {
		return caze;
	}
}
