/*
 * Runs a DAO built on DaoBean against the MariaDB of TestDatabase, through the persistence unit
 * tax-test, with the EntityManager handed in through _FTO_setEntityManager. testCrud persists two
 * documents, then finds, lists, merges and removes them inside transactions. It clears the
 * EntityManager after each commit, so later reads go to the database. It ends by removing a key
 * that no longer exists.
 */
package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.integration.util.TestDatabase;
import ch.fendenix.tax.common.transfer.failure.EntityNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import junit.framework.TestCase;

/**
 * The JPA DAO base (DaoBean over GenericDao, entities keyed by EntityUuidAbstract) with Hibernate on
 * MariaDB (see TestDatabase); the EntityManager is handed in as outside a container.
 */
public class DaoBeanTest extends TestCase {

	/** a DAO of the server as written on the base */
	private static class DokumentDao extends DaoBean<Dokument, String> implements IUuidDao<Dokument> {
		DokumentDao() {
			super(Dokument.class);
		}
	}

	private EntityManagerFactory emf;

	protected void setUp() {
		Map<String, String> props = new HashMap<String, String>();
		props.put("javax.persistence.jdbc.url", TestDatabase.URL);
		props.put("javax.persistence.jdbc.user", TestDatabase.USER);
		props.put("javax.persistence.jdbc.password", TestDatabase.PASSWORD);
		// The url, user and password of TestDatabase override those of the persistence unit, each
		// under its standard javax.persistence key.
		emf = Persistence.createEntityManagerFactory("tax-test", props);
	}

	protected void tearDown() {
		emf.close();
	}

	public void testCrud() {
		EntityManager em = emf.createEntityManager();
		DokumentDao dao = new DokumentDao();
		dao._FTO_setEntityManager(em);

		em.getTransaction().begin();
		Dokument lohnausweis = new Dokument();
		lohnausweis.setName("Lohnausweis");
		lohnausweis.setSeiten(2);
		String id = dao.persist(lohnausweis).getId();
		Dokument beleg = new Dokument();
		beleg.setName("Spendenbeleg");
		dao.persist(beleg);
		em.getTransaction().commit();
		em.clear();

		// The generated id is expected to be a 36-character UUID string in upper case.
		assertEquals(36, id.length());
		assertEquals(id.toUpperCase(), id);
		assertEquals("Lohnausweis", dao.find(id).getName());
		assertTrue(dao.exist(beleg.getId()));
		List<Dokument> page = dao.list(1, 10);
		// With two rows stored, list(1, 10) is expected to return one of them; only the count is
		// checked.
		assertEquals(1, page.size());

		em.getTransaction().begin();
		Dokument detached = new Dokument();
		// search is expected to find nothing for the id of a Dokument that was never persisted.
		assertNull(dao.search(detached.getId()));
		lohnausweis.setSeiten(3);
		// lohnausweis is detached after clear, so merge copies its three pages onto a managed
		// instance, and the commit writes them.
		assertEquals(3, dao.merge(lohnausweis).getSeiten());
		dao.remove(beleg.getId());
		em.getTransaction().commit();
		em.clear();

		assertEquals(3, dao.find(id).getSeiten());
		assertFalse(dao.exist(beleg.getId()));
		// a key that is not (or no longer) stored
		try {
			dao.remove(beleg.getId());
			fail();
		} catch (EntityNotFoundException e) {
			// The message names the entity class with the missing key in brackets.
			assertEquals("Dokument (" + beleg.getId() + ") not found", e.getMessage());
		}
		em.close();
	}
}
