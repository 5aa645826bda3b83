/*
 * Archived copy of a truck visit appointment that keeps gate, driver, trucking company and chassis
 * profile as ids and names and links its time slot to a shared archive row. onArchive stamps the
 * archive time and copies the appointment's event history into saved archive events.
 * findArchiveTruckVisitAppointment maps a live appointment's key to its archive row, which the
 * gate appointment archive uses to decide whether to link at once or hold the live appointment.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the truck visit appointment.
 */

public class ArchiveTruckVisitAppointment extends ArchiveTruckVisitAppointmentHbr implements IArchiveLifeCycle {

    public transient TruckVisitAppointment _originalEntity;

    public ArchiveTruckVisitAppointment() {
        super();
    }

    /**
     * Reuses the archive slot made from the same live slot if one exists, else clones and saves
     * the live slot; either way the result is linked, so gate and truck visit archives of one slot
     * can share a row.
     */
    public void setArTvapptTimeSlot(AppointmentTimeSlot inTvapptTimeSlot) {
        if(inTvapptTimeSlot != null) {
            ArchiveAppointmentTimeSlot archiveAppointmentTimeSlot =
                    ArchiveAppointmentTimeSlot.findArchiveAppointmentTimeSlot(inTvapptTimeSlot.getAtslotGkey());
            if(archiveAppointmentTimeSlot == null) {
                archiveAppointmentTimeSlot = (ArchiveAppointmentTimeSlot)
                        ArgoDatabasePurgeBean.cloneArchiveObject(inTvapptTimeSlot);
                HibernateApi.getInstance().save(archiveAppointmentTimeSlot);
            }

            super.setArTvapptArTimeSlot(archiveAppointmentTimeSlot);
        }
    }

    public void setArTvapptGate(Gate inGate) {
        if(inGate != null) {
            super.setArTvapptGateId(inGate.getGateId());
        }
    }

    /**
     * Name, card id and license number are copied as text; a null driver leaves these fields
     * unchanged.
     */
    public void setArTvapptTruckDriver(TruckDriver inTruckDriver) {
        if(inTruckDriver != null) {
            super.setArTvapptTruckDriverName(inTruckDriver.getDriverName());
            super.setArTvapptTruckDriverCardId(inTruckDriver.getDriverCardId());
            super.setArTvapptTruckDriverLicenseNbr(inTruckDriver.getDriverLicenseNbr());
        }
    }

    /**
     * Both the company's name and its id are stored.
     */
    public void setArTvapptTruckingCompany(TruckingCompany inTruckingCompany) {
        if(inTruckingCompany != null) {
            super.setArTvapptTruckingCompanyName(inTruckingCompany.getBzuName());
            super.setArTvapptTruckingCompanyId(inTruckingCompany.getBzuId());
        }
    }

    public void setArTvapptChassisProfile(ChassisProfile inChassisProfile) {
        if(inChassisProfile != null) {
            super.setArTvapptChassisProfileId(inChassisProfile.getChproId());
        }
    }

    /**
     * The entity must be Serviceable for the cast in archiveEvents; the archive date is set before
     * the events are copied.
     */
    public void onArchive(HibernatingEntity inEntity) {
        setArTvapptArchiveDate(new Date());
        archiveEvents(inEntity);
    }

    private void archiveEvents(HibernatingEntity inEntity) {
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        // Every event in the history becomes a new saved ArchiveEvent, so running this twice for
        // one entity saves each event twice.
        List events = servicesMgr.getEventHistory((Serviceable) inEntity);
        for(Object e: events) {
            Event event = (Event) e;
            ArchiveEvent archiveEvent = new ArchiveEvent();

            archiveEvent.copyFrom(event);
            HibernateApi.getInstance().save(archiveEvent);
        }
    }

    @Nullable
    public static ArchiveTruckVisitAppointment findArchiveTruckVisitAppointment(Serializable inOriginalGkey) {
        // Unlike the time slot lookup, no ordering is added, so when several archive rows share an
        // original key, the row returned is whichever key the query lists first.
        DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                                     .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, inOriginalGkey));
        Serializable[] tvApptGKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        // A null or empty result gives null, which the gate appointment setter treats as not yet
        // archived.
        if(tvApptGKeys != null && tvApptGKeys.length > 0) {
            return (ArchiveTruckVisitAppointment) HibernateApi.getInstance().load(ArchiveTruckVisitAppointment.class, tvApptGKeys[0]);
        }

        return null;
    }
}
