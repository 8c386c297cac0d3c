package ch.fendenix.stvbe.common.ejb;

import ch.fendenix.lib.jboss.JBossEntityManagerUtil;
import ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsException;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.EntityManager;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.hibernate.stat.Statistics;

/**
 * Basis-Klasse fuer Hibernate-DAOs
 */
public abstract class HibernateDaoBase extends DaoBase {

	private static final int MAX_INCLAUSE_ARGS = 1000;

	private static final int BLOCK_SIZE = 500;

	/**
	 * Shared by all DAOs; filled lazily from the first session fetched, so statistics stay null
	 * until then.
	 */
	private static SessionFactory sessionFactory;

	public HibernateDaoBase() {

		super();
	}

	public static Statistics getHibernateStatistics() {

		if (sessionFactory == null) {

			// Returns null until some DAO has opened a Hibernate session.
			return null;
		}

		return sessionFactory.getStatistics();
	}

	protected Session getHibernateSession(final EntityManager entityManager) {

		final Session session = JBossEntityManagerUtil.getHibernateSession(entityManager);

		// Speichere Session Factory falls noch nicht geschehen
		if (sessionFactory == null) {

			sessionFactory = session.getSessionFactory();
		}

		return session;
	}

	/**
	 * Fuegt einen in()-Ausdruck auf den Criteria hinzu, bei genau einem Element einen eq()-Ausdruck. Kleinere
	 * Collections werden mit null auf eine Blockgroesse aufgefuellt. Mehr als MAX_INCLAUSE_ARGS Elemente sind
	 * nicht erlaubt.
	 */
	protected void addInRestriction(final Criteria criteria, final String propertyName, Collection collection) {

		checkArgumentNotEmpty("Criteria", criteria);
		checkArgumentNotEmpty("Name", propertyName);
		checkArgumentNotEmpty("Collection", collection);

		// Lists longer than 1000 are rejected rather than split, so callers must chunk larger
		// sets.
		if (collection.size() > MAX_INCLAUSE_ARGS) {

			throw new InvalidArgumentsException("Collection", getMessage("error.max.inclause",
				propertyName,
				MAX_INCLAUSE_ARGS));
		}

		// A single value uses eq() instead of an in() list.
		if (collection.size() == 1) {

			criteria.add(Restrictions.eq(propertyName, collection.iterator().next()));
		} else {

			int blockSize = getDefaultBlockSize();
			// Block size snaps to 10 for small lists, otherwise to 100 or the default; e.g. 37
			// items pad to 100 with the default of 500, keeping few distinct in() shapes.
			if (collection.size() <= 10) {

				blockSize = 10;
			} else if (blockSize <= 100) {

				blockSize = 100;
			} else {

				blockSize = getDefaultBlockSize();
			}

			// Lists already at or above the block size, e.g. 600 items, are passed unpadded.
			if (collection.size() < blockSize) {

				final Collection padCollection = new ArrayList(blockSize);
				padCollection.addAll(collection);
				while (padCollection.size() < blockSize) {

					// Null entries never match in SQL, so padding changes only the list length,
					// not the result.
					padCollection.add(null);
				}

				collection = padCollection;
			}

			criteria.add(Restrictions.in(propertyName, collection));
		}
	}

	/**
	 * Liefert Blockgrösse für Queries.
	 * 
	 * @see {@link #addInRestriction(org.hibernate.Criteria, String, java.util.Collection)}
	 */
	protected int getDefaultBlockSize() {

		return BLOCK_SIZE;
	}

	/**
	 * Liefert true wenn oid nicht <code>null</code> und oid > 0
	 */
	protected boolean isNotNullAndGreaterThanZero(final Integer oid) {

		if (oid == null) {

			return false;
		}

		return oid > 0;
	}

}
