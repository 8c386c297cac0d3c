/*
 * Orders navigation entries by the natural ordering of their access keys.
 */
package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.NavigationDTO;

import java.io.Serializable;
import java.util.Comparator;

public class DefaultExpertNavigationDTOComparator implements Comparator<NavigationDTO>, Serializable{

    private static final long serialVersionUID = 1L;

    public DefaultExpertNavigationDTOComparator() {
    }

    public int compare(final NavigationDTO row1, final NavigationDTO row2) {
        // A null first row or a null access key on the first row throws NullPointerException.
        return row1.getAccessKey().compareTo(row2.getAccessKey());
    }
}
