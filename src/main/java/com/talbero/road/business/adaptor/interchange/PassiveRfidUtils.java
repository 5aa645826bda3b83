/*
 * Decides whether an exchange area is served by a passive-RFID stack block. It follows the area to
 * its transtainer transfer-zone bin, then to the stowage block tied to that bin, and asks the
 * control manager about that block. A null area, a missing transfer zone or a missing block each
 * give false. Both services are looked up by bean name on every call.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.Roastery;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;

import org.apache.log4j.Logger;

/**
 * Helpers for checking whether the stack block behind an exchange area's transfer zone uses passive RFID.
 */
public class PassiveRfidUtils {

    private PassiveRfidUtils() {
    }

    /**
     * Package-visible so sibling adaptors can skip XPS work. `NotifyXpsOfExchangeLane` returns
     * early when this is true. Each missing link returns false rather than throwing, so passive
     * RFID is assumed off when the yard model is incomplete.
     */
    protected static boolean isPassiveRfidEnabledForExchangeArea(ExchangeArea inExchangeArea) {

        if (inExchangeArea == null) {
            LOGGER.debug("ExchangeArea is null");
            return false;
        }

        AbstractBin tzBin = inExchangeArea.getTranstainerTransferZoneBlock();
        if (tzBin == null) {
            LOGGER.warn("No Transfer Zone defined for : " + inExchangeArea.getXchareaId());
            return false;
        }

        AbstractBlock block = getArgoYardUtils().getStowageBlockAssociatedToTransferZone(tzBin);
        if (block == null) {
            LOGGER.warn("No Associated Block defined for transfer zone: " + tzBin.getAbnName());
            return false;
        }

        return getArgoControlManager().isStackBlockUsingPassiveRfid(block);
    }

    private static IArgoYardUtils getArgoYardUtils() {
        return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
    }

    private static IArgoControlManager getArgoControlManager() {
        return (IArgoControlManager) Roastery.getBean("controlManager");

    }


    private static final Logger LOGGER = Logger.getLogger(PassiveRfidUtils.class);
}
