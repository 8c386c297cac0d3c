package ch.fendenix.lib.jboss;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.hibernate.ejb.EntityManagerImpl;
import org.jboss.ejb3.entity.HibernateSession;

/**
 * Klasse mit statischen Utility-Methoden für den Zugriff auf ein EntityManager-Objekt.
 */
public class JBossEntityManagerUtil {

	/**
	 * Privater Konstruktor verhindert Instanziierung
	 */
	private JBossEntityManagerUtil() {
	}

	/**
	 * Gibt das Hibernate-Sessionobject zurück
	 * @param entityManager das EntityManager-Objekt das nach einem Hibernate-Delegate befragt wird
	 * @return die Hibernate-Session
	 */
	public static Session getHibernateSession(EntityManager entityManager) {
		// A null argument fails fast with IllegalArgumentException instead of a
		// NullPointerException from getDelegate().
		if (entityManager == null) {
			throw new IllegalArgumentException("entityManager darf nicht null sein");
		}
		Session session = null;
		// The delegate is checked in order: a Hibernate EntityManagerImpl yields its session, a
		// delegate that already is a Session is used directly, and only then is the EntityManager
		// itself tried as a JBoss HibernateSession.
		if (entityManager.getDelegate() instanceof EntityManagerImpl) {
			EntityManagerImpl entityManagerImpl = (EntityManagerImpl) entityManager.getDelegate();
			session = entityManagerImpl.getSession();
		} else if (entityManager.getDelegate() instanceof Session) {
			session = (Session) entityManager.getDelegate();
		} else if (entityManager instanceof HibernateSession) {
			HibernateSession hibernateSession = (HibernateSession) entityManager;
			session = hibernateSession.getHibernateSession();
		}

		// Reached when none of the three cases matched, or a matched case returned null; callers
		// therefore never receive a null Session.
		if (session == null) {
			throw new IllegalArgumentException("Konnte Hibernate-Session nicht von "
				+ entityManager.getClass().getName() + " erhalten.");
		}
		return session;
	}

}
