package ch.fendenix.tax.common.presentation.bd;

import java.io.Serializable;

/**
 * Data needed by {@link DvbTaxSession#login(AuthenticationData)}. This interface is not needed in the api but it makes sence to define it
 * here, together with the api.
 *
 */
public interface AuthenticationData extends Serializable {

}
