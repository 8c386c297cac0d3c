/*
 * Gives each subclass entity a String primary key, assigned at construction from a random UUID in
 * upper case.
 */
package ch.fendenix.tax.common.entities.base;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class EntityUuidAbstract extends EntityAbstract
{

	@Id
	@Column(name = "ID", length = 36, nullable = false, updatable = false)
	private final String id = generateId();

	@Override
	public String getId()
	{
		return this.id;
	}

	public static String generateId()
	{
		return UUID.randomUUID().toString().toUpperCase();
	}

}
