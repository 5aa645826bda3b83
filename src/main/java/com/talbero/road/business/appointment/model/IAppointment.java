/*
 * Contract shared by appointment entities. It covers identity and state getters, the trucking
 * company, truck, driver and card that callers can read and reassign, and the gate and slot times.
 * It also declares lifecycle operations (cancel, close, cancel-and-recreate, mark used) that can
 * raise a BizViolation, plus checks for used, expired, canceled and closed.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface IAppointment {

    Long getApptNbr();

    Long getApptGkey();

    String getApptRefNbr();

    AppointmentStateEnum getApptState();

    AppointmentTimeSlot getTimeSlot();

    TruckingCompany getTruckingCompany();

    void setTruckingCompany(TruckingCompany trkco);

    String getTruckLicenseNbr();

    void setTruckLicenseNbr(String pTruckLicenseNbr);

    Gate getGate();

    TruckDriver getTruckDriver();

    void setTruckDriver(TruckDriver driver);

    String getDriverCardId();

    void setDriverCardId(String cardId);

    String getTruckId();

    void setTruckId(String truckId);

    Date getSlotStartDate();

    /**
     * Marked nullable, so callers must check the slot end date before using it.
     */
    @Nullable
    Date getSlotEndDate();

    public void cancelAppointment(String userNote) throws BizViolation;

    public void closeAppointment(String userNote) throws BizViolation;

    /**
     * Redeclares clone as public so it can be called through the interface; implementations may
     * still throw CloneNotSupportedException.
     */
    public Object clone() throws CloneNotSupportedException;

    public IAppointment cancelCreateNewAppt() throws BizViolation;

    /**
     * Marked nullable: callers must handle the case where no priority group is returned.
     */
    @Nullable
    AppointmentPriorityGroup findPriorityGroup();

    Long getGuaranteePct() throws BizViolation;

    LogicalEntityEnum getLogicalEntityEnum();

    void markUsed() throws BizViolation;

    /**
     * The overload takes a Boolean flag that implementations receive as inAutoClose.
     */
    void markUsed(Boolean inAutoClose) throws BizViolation;

    boolean isUsed();

    boolean isExpired();

    boolean isCanceled();

    boolean isClosed();

    public String getApptTrkcoId();

    public void setApptTrkcoId(String apptTrkcoId);
}
