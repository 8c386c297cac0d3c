package ch.fendenix.stvbe.common.ejb;

/**
 * Basis-Klasse fuer Services
 */
public abstract class ServiceBase extends EjbBase {

}
