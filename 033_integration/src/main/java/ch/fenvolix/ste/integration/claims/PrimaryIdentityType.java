/*
 * Plain enum of five identity kinds, without IdentityInfoType's domain-name strings.
 */
package ch.fenvolix.ste.integration.claims;

public enum PrimaryIdentityType
{
	AD, BATCH, EMAIL, MAVERWALTUNG, STEK
}
