/*
 * Archived copy of a gate appointment whose setters turn live related objects into either links to
 * archived copies or plain ids, names and numbers. A time slot is linked to its existing archive
 * row or cloned and saved at once, and an import delivery order is reused or cloned. A truck visit
 * appointment is linked only if it is already archived; otherwise it is held and offered through
 * getAssociatedEntities, and linkParentEntity attaches the archived copy later. onArchive stamps
 * the archive time, copies the appointment's event history into saved archive events, and keeps
 * package type and commodity as ids.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.IAssociatedArchiveEntitiesAware;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.inventory.business.units.ArchiveImportDeliveryOrder;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implementation of the gate appointment.
 */
public class ArchiveGateAppointment extends ArchiveGateAppointmentHbr implements IArchiveLifeCycle, IAssociatedArchiveEntitiesAware {

    /**
     * Holds a live truck visit appointment that had no archive copy when its setter ran; it is the
     * only entity getAssociatedEntities can return.
     */
    private TruckVisitAppointment _truckVisitAppointment;
    public transient GateAppointment _originalEntity;

    public ArchiveGateAppointment() {
        super();
    }

    /**
     * The lookup by the live slot's key runs first so a slot used by several appointments is
     * archived once; only when it finds nothing is the slot cloned, saved and linked.
     */
    public void setArGapptTimeSlot(AppointmentTimeSlot inGapptTimeSlot) {
        if(inGapptTimeSlot != null) {
            ArchiveAppointmentTimeSlot archiveAppointmentTimeSlot =
                    ArchiveAppointmentTimeSlot.findArchiveAppointmentTimeSlot(inGapptTimeSlot.getAtslotGkey());
            if(archiveAppointmentTimeSlot != null) {
                super.setArGapptArTimeSlot(archiveAppointmentTimeSlot);
            } else {
                archiveAppointmentTimeSlot = (ArchiveAppointmentTimeSlot)
                                ArgoDatabasePurgeBean.cloneArchiveObject(inGapptTimeSlot);
                HibernateApi.getInstance().save(archiveAppointmentTimeSlot);

                super.setArGapptArTimeSlot(archiveAppointmentTimeSlot);
            }
        }
    }

    /**
     * No archive truck visit appointment is created here; when none exists the live one is kept in
     * the field, and the archive link stays unset until linkParentEntity supplies it.
     */
    public void setArGapptTruckVisitAppointment(TruckVisitAppointment inTruckVisitAppointment) {
        if(inTruckVisitAppointment != null) {
            ArchiveTruckVisitAppointment archiveTruckVisitAppointment =
                    ArchiveTruckVisitAppointment.findArchiveTruckVisitAppointment(inTruckVisitAppointment.getTvapptGkey());
            if(archiveTruckVisitAppointment == null) {
                _truckVisitAppointment = inTruckVisitAppointment;
            } else {
                super.setArGapptArTruckVisitAppointment(archiveTruckVisitAppointment);
            }
        }
    }

    public void setArGapptOrder(EqBaseOrder inEqBaseOrder) {
        if(inEqBaseOrder != null) {
            super.setArGapptOrderNbr(inEqBaseOrder.getEqboNbr());
        }
    }

    public void setArGapptGate(Gate inGate) {
        if(inGate != null) {
            super.setArGapptGateId(inGate.getGateId());
        }
    }

    /**
     * Name, card id and license number are stored as text, so the archive holds no reference to
     * the driver record; a null driver leaves them unchanged.
     */
    public void setArGapptTruckDriver(TruckDriver inDriver) {
        if(inDriver != null) {
            super.setArGapptTruckDriverName(inDriver.getDriverName());
            super.setArGapptTruckDriverCardId(inDriver.getDriverCardId());
            super.setArGapptTruckDriverLicenseNbr(inDriver.getDriverLicenseNbr());
        }
    }

    public void setArGapptCargoServiceOrder(CargoServiceOrder inServiceOrder) {
        if(inServiceOrder != null) {
            super.setArGapptCargoServiceOrderNbr(inServiceOrder.getSrvoNbr());
        }
    }

    public void setArGapptCargoServiceOrderItem(CargoServiceOrderItem inServiceOrderItem) {
        // An item without a parent order sets nothing; the number recorded is the parent order's
        // number, not one of the item's own.
        if(inServiceOrderItem != null && inServiceOrderItem.getCrgsoiCargoServiceOrder() != null) {
            super.setArGapptCargoServiceOrderItemOrderNbr(inServiceOrderItem.getCrgsoiCargoServiceOrder().getSrvoNbr());
        }
    }

    /**
     * inEntity must be a GateAppointment that is also Serviceable; any other type fails with
     * ClassCastException in the casts here and in archiveEvents.
     */
    public void onArchive(HibernatingEntity inEntity) {
        setArGapptArchiveDate(new Date());
        archiveEvents(inEntity);

        GateAppointment appt = (GateAppointment) inEntity;
        // Package type and commodity are kept as ids only, and only when present.
        if(appt.getGapptPackageType() != null) {
            setArGapptPackageType(appt.getGapptPackageType().getPkgtypeId());
        }
        if(appt.getGapptCommodity() != null) {
            setArGapptCommodity(appt.getGapptCommodity().getCmdyId());
        }
    }

    private void archiveEvents(HibernatingEntity inEntity) {
        ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
        // Each event in the appointment's history is copied into a new ArchiveEvent and saved one
        // by one.
        List events = servicesMgr.getEventHistory((Serviceable) inEntity);
        for(Object e: events) {
            Event event = (Event) e;
            ArchiveEvent archiveEvent = new ArchiveEvent();

            archiveEvent.copyFrom(event);
            HibernateApi.getInstance().save(archiveEvent);
        }
    }

    public void setArGapptImportDeliverOrder(ImportDeliveryOrder inImportDeliveryOrder) {
        if(inImportDeliveryOrder != null) {
            // An archive order with the same original key is reused; only when none is found is
            // the live order cloned.
            ArchiveImportDeliveryOrder ido = ArchiveImportDeliveryOrder.findbyOriginalGkey(inImportDeliveryOrder.getIdoGkey());
            if(ido == null) {
                ido = (ArchiveImportDeliveryOrder) ArgoDatabasePurgeBean.cloneArchiveObject(inImportDeliveryOrder);
            }

            super.setArGapptImportDeliverOrder(ido);
        }
    }

    public List<Entity> getAssociatedEntities() {
        return _truckVisitAppointment != null ?
                Collections.singletonList((Entity) _truckVisitAppointment) :
                Collections.emptyList();
    }

    /**
     * Only an ArchiveTruckVisitAppointment is linked; any other entity is ignored.
     */
    public void linkParentEntity(Entity inEntity) {
        if(inEntity instanceof ArchiveTruckVisitAppointment) {
            setArGapptArTruckVisitAppointment((ArchiveTruckVisitAppointment) inEntity);
        }
    }
}
