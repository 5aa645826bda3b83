/*
 * Copies a live truck visit image into its archive record. The three setters store only an id
 * taken from the entity passed in, and onArchive records the source's gkey and the time of the
 * call.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

/**
 * Archive copy of a TruckVisitImage. The gate, lane and exchange area the image was captured at are
 * kept by their ids, so the row stays readable after the live entities are purged. A null argument
 * leaves the field unchanged.
 */
public class ArchiveTruckVisitImage extends ArchiveTruckVisitImageHbr implements IArchiveLifeCycle {

    /**
     * Marked transient, so it is left out when this object is serialized.
     */
    public transient TruckVisitImage _originalEntity;

    public void setArTvimgGate(Gate inTvimgGate) {
        if (inTvimgGate != null) {
            super.setArTvimgGateId(inTvimgGate.getGateId());
        }
    }

    public void setArTvimgLane(Lane inTvimgLane) {
        if (inTvimgLane != null) {
            super.setArTvimgLaneId(inTvimgLane.getLaneId());
        }
    }

    public void setArTvimgExchangeAreaCaptured(ExchangeArea inTvimgExchangeAreaCaptured) {
        if (inTvimgExchangeAreaCaptured != null) {
            super.setArTvimgExchangeAreaId(inTvimgExchangeAreaCaptured.getXchareaId());
        }
    }

    /**
     * Keeps the gkey of the original image and the archive time.
     */
    @Override
    public void onArchive(HibernatingEntity inEntity) {
        // The cast throws ClassCastException if any other entity type is passed.
        TruckVisitImage tvimg = (TruckVisitImage) inEntity;
        setArTvimgOriginalGkey(tvimg.getTvimgGkey());
        // This is the current time at the call, not a time taken from the original image.
        setArTvimgArchiveDate(new Date());
    }
}
