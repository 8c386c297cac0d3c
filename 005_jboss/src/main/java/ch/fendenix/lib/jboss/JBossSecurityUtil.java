package ch.fendenix.lib.jboss;

import java.security.Principal;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import org.jboss.security.SecurityAssociation;

/**
 * Klasse mit statischen Utility-Methoden für den Zugriff auf das Security-Principal des aktuellen Benutzers.
 */
public class JBossSecurityUtil {
	/**
	 * Privater Konstruktor verhindert Instanziierung
	 */
	private JBossSecurityUtil() {
	}

	/**
	 * Gibt den Benutzernamen des aktuellen Principals zurück
	 * @return Benutzername oder null, wenn kein Principal gesetzt ist
	 */
	public static String getUserName() {
		Principal p = SecurityAssociation.getPrincipal();
		if (p != null) {
			return p.getName();
		}
		return null;
	}

	/**
	 * Prüft, ob der aktuelle Benutzer in der übergebenen Rolle Mitglied ist.
	 * @param role die zu prüfende Rolle
	 * @return true wenn der Benutzer in der Rollengruppe ist sonst false
	 */
	public static boolean isUserInRole(String role) {
		if (role == null) {
			throw new IllegalArgumentException("role may not be null");
		}
		// With no Subject bound to the current thread the user has no roles and false is returned.
		Subject subject = SecurityAssociation.getSubject();
		if (subject != null) {
			// die Rollen sind die Mitglieder des Group-Principals "Roles" des Subjects
			for (Principal group : subject.getPrincipals()) {
				if (!"Roles".equals(group.getName())) {
					continue;
				}
				Enumeration<? extends Principal> members = members(group);
				while (members != null && members.hasMoreElements()) {
					Principal p = members.nextElement();
					// Comparison is exact and case-sensitive; a member whose getName() is null
					// would throw here.
					if (p.getName().equals(role)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gib alle Benutzerrollen zurueck.
	 * @return eine Menge von String mit den Namen der Rollen.
	 */
	public static Set<String> getUserRoles() {
		// A new set is returned each call; with no Subject it stays empty rather than null, and
		// duplicate role names collapse to one entry.
		Set<String> result = new HashSet<String>();

		Subject subject = SecurityAssociation.getSubject();
		if (subject != null) {
			// die Rollen sind die Mitglieder des Group-Principals "Roles" des Subjects
			for (Principal group : subject.getPrincipals()) {
				if (!"Roles".equals(group.getName())) {
					continue;
				}
				Enumeration<? extends Principal> members = members(group);
				while (members != null && members.hasMoreElements()) {
					Principal p = members.nextElement();
					result.add(p.getName());
				}
			}
		}

		return result;
	}

	/**
	 * Die Mitglieder eines Group-Principals, sonst null. java.security.acl.Group gibt es ab Java 14
	 * nicht mehr: eine Gruppe ist ein Principal mit einer Methode members().
	 */
	@SuppressWarnings("unchecked")
	private static Enumeration<? extends Principal> members(Principal group) {
		try {
			Method members = group.getClass().getMethod("members");
			members.setAccessible(true);
			return (Enumeration<? extends Principal>) members.invoke(group);
		} catch (Exception e) {
			return null;
		}
	}

}
