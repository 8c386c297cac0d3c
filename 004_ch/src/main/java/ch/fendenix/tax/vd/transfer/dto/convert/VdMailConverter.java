/*
 * Keeps MailConverter's behaviour and only reports a maximum length of 40.
 */
package ch.fendenix.tax.vd.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.convert.MailConverter;

public class VdMailConverter extends MailConverter {

    private static final long serialVersionUID = 1L;

    @Override
    public int getMaxLength() {
        return 40;
    }
}
