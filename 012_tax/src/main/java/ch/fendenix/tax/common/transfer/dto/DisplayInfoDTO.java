/*
 * Method-less marker type; implementers become serializable through this interface.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;

public interface DisplayInfoDTO extends Serializable {

}
