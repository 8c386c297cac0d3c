/*
 * Checks two Hibernate helpers together on an in-memory HSQLDB database:
 * MonitoredConnectionProvider, through which JAMon is expected to record the SQL, and a
 * MappedStringType subclass that turns the stored column code into a Kanton value and back. One
 * Fall entity is written through Hibernate and two rows with native SQL. The rows are then read
 * back both ways, and the JAMon report is checked after the factory is closed.
 */
package ch.fendenix.stvbe.common.hibernate;

import ch.fendenix.stvbe.common.hibernate.types.MappedStringType;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.Table;

import junit.framework.TestCase;

import org.hibernate.annotations.Type;
import org.hibernate.ejb.Ejb3Configuration;
import org.hsqldb.jdbc.JDBCDataSource;

import com.jamonapi.MonitorFactory;

/**
 * The Hibernate helpers in Hibernate 3.3 (EntityManager 3.4) over an HSQLDB database: JAMon
 * monitored connections and a column code mapped to an enum.
 */
public class HibernateHelpersTest extends TestCase {

	public enum Kanton {
		BERN, JURA
	}

	/** the application's mapping of the column codes */
	public static class KantonType extends MappedStringType {
		private static final long serialVersionUID = 1L;
		/**
		 * Maps each column code to its enum value. The row with 'XX' shows that a code missing
		 * from this map is expected to read as null.
		 */
		private static final Map<String, Object> CODES = new HashMap<String, Object>();
		static {
			CODES.put("BE", Kanton.BERN);
			CODES.put("JU", Kanton.JURA);
		}

		public KantonType() {
			super(CODES);
		}
	}

	@Entity
	@Table(name = "fall")
	public static class Fall {
		@Id
		public int id;
		@Column(name = "kanton", length = 4)
		@Type(type = "ch.fendenix.stvbe.common.hibernate.HibernateHelpersTest$KantonType")
		public Kanton kanton;
	}

	public void testMappedColumnsOverMonitoredConnections() throws Exception {
		JDBCDataSource ds = new JDBCDataSource();
		ds.setUrl("jdbc:hsqldb:mem:helpers006");
		ds.setUser("SA");
		Ejb3Configuration cfg = new Ejb3Configuration();
		cfg.setDataSource(ds);
		cfg.setProperty("hibernate.connection.provider_class", MonitoredConnectionProvider.class.getName());
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		cfg.addAnnotatedClass(Fall.class);
		// Monitoring is switched on before the factory is built, so the connections it opens are
		// recorded from the start.
		MonitorFactory.setEnabled(true);
		EntityManagerFactory emf = cfg.buildEntityManagerFactory();
		EntityManager em = emf.createEntityManager();
		try {
			em.getTransaction().begin();
			Fall fall = new Fall();
			fall.id = 1;
			fall.kanton = Kanton.JURA;
			em.persist(fall);
			// The code is padded with two blanks to the column length of 4, and the find of id 2
			// still expects it to map to BERN.
			em.createNativeQuery("insert into fall (id, kanton) values (2, 'BE  ')").executeUpdate();
			em.createNativeQuery("insert into fall (id, kanton) values (3, 'XX')").executeUpdate();
			em.getTransaction().commit();
			// Detaches everything in the persistence context, so the finds below load the rows
			// from the database rather than returning cached instances.
			em.clear();

			assertEquals("JU", em.createNativeQuery("select kanton from fall where id = 1").getSingleResult());
			assertEquals(Kanton.BERN, em.find(Fall.class, 2).kanton);
			assertNull("unknown code", em.find(Fall.class, 3).kanton);
		} finally {
			em.close();
			emf.close();
		}
		assertTrue(MonitorFactory.getReport().contains("MonProxy-SQL-"));
	}
}
