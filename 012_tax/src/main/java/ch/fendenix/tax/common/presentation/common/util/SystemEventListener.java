package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.SystemEventDTO;

/**
 * interface for SystemEventListener.
 *
 * implement the systemEvent method in your own managed bean to get informed about system events.
 */
public interface SystemEventListener
{
    /**
     * Called for every event, while the manager's listener lock is held.
     */
    void systemEvent(SystemEventDTO ev);

}
