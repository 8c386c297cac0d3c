/*
 * Stand-in for the interface of the JBoss 4.2 EJB3 container (jboss-ejb3.jar, not served by a
 * registry) that its container-managed EntityManagers implement to hand out their Hibernate
 * Session. Only the member that 005_jboss's JBossEntityManagerUtil calls.
 */
package org.jboss.ejb3.entity;

import org.hibernate.Session;

public interface HibernateSession {

	Session getHibernateSession();
}
