// Stand-in for the host platform's equipment control manager (bean "controlManager"): answers from the stored yard model whether a stack block uses passive RFID.
package com.talbero.argo.business.api;

import com.talbero.spatial.business.model.block.AbstractBlock;

public class ArgoControlManager implements IArgoControlManager {

    /**
     * The stand-in's yard blocks (AbstractBlock) record no RFID equipment, so no block uses passive RFID: the callers
     * go on to notify XPS.
     */
    @Override
    public boolean isStackBlockUsingPassiveRfid(AbstractBlock inBlock) {
        return false;
    }
}
