/*
 * Copies archive metadata onto this archived inspection when a RoadInspection is archived, then
 * saves one ArchiveInspectionPlacard per placard of the original, each pointing back here.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.imdg.Placard;

import java.util.Date;
import java.util.Set;

/**
 * This is where the lifecycle logic goes that controls how this entity
 * gets archived.
 *
 */
public class ArchiveRoadInspection
        extends ArchiveRoadInspectionHbr
        implements IArchiveLifeCycle {

    public transient RoadInspection _originalEntity;

    /**
     * Keeps the gkey of the original inspection and the archive time, and keeps each placard of the
     * inspection as an archived placard of this inspection.
     */
    @Override
    public void onArchive(HibernatingEntity inEntity) {
        // Any entity other than a RoadInspection throws ClassCastException here.
        RoadInspection inspection = (RoadInspection) inEntity;
        setArInspOriginalGkey(inspection.getInspGkey());
        // One timestamp is taken and reused for every placard below, so they all carry exactly the
        // inspection's archive date.
        setArInspArchiveDate(new Date());

        Set placards = inspection.getInspPlacards();
        // A null placard set skips the loop, so no placard rows are saved.
        if (placards != null) {
            for (Object placard : placards) {
                ArchiveInspectionPlacard arPlacard = new ArchiveInspectionPlacard();
                arPlacard.setArInspplacardInspection(this);
                arPlacard.setArInspplacardPlacardText(((Placard) placard).getPlacardText());
                arPlacard.setArInspplacardArchiveDate(getArInspArchiveDate());
                HibernateApi.getInstance().save(arPlacard);
            }
        }
    }
}
