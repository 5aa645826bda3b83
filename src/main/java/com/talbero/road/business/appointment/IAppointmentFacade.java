/*
 * Declares the appointment web service operations and the bean id under which the implementation
 * is registered. Every operation reads its input from a BizRequest, writes its output into a
 * BizResponse instead of returning a value, and may throw BizViolation. The operations cover
 * timeslot and form field lookups, configuration checks, submitting, cancelling and closing
 * appointments, linking gate and truck visit appointments, starting jobs, event extraction and
 * yard block quotas.
 */
package com.talbero.road.business.appointment;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

/**
 * Facade for all the appointment web services
 *
 */
public interface IAppointmentFacade {

    /**
     * Interface fields are implicitly public static final, so this id can be used directly to look
     * up the facade bean.
     */
    final static String BEAN_ID = "appointmentFacade";

    void getTimeslotOpenings(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getAppointmentTransTypeFormFields(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getAppointmentTvFormFields(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getConfigurableAppointmentFields(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getConfigurableAppointmentTvFields(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void getAdditionalGateIdsUsingAppointmentRuleSet(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void validateAppointmentSupportedByConfig(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * Like every operation here, the outcome is written into inResponse; callers read results from
     * it, not from a return value.
     */
    void submitGateAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void submitTruckVisitAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void submitTruckVisitAssociatedAppt(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void validateTvAppointmentSupportedByConfig(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void disassociateGateApptsFromTva(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void cancelAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    /**
     * Starts a job from a request, like the other start...Job methods and
     * launchEventBillingExtractJob below.
     */
    void startAutoExpireAppointmentJob(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void extractAppointmentEvents(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void closeAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void startAutoLateAppointmentJob(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void launchEventBillingExtractJob(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void startAutoCanceledNotReusedAppointmentJob(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void associateTruckVisitAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void disassociateTruckVisitAppointment(BizRequest inRequest, BizResponse inResponse) throws BizViolation;


    /**
     * The two yard block quota operations follow the same request and response contract as the
     * rest.
     */
    void getBlockNameForYardBlockQuota(BizRequest inRequest, BizResponse inResponse) throws BizViolation;

    void isQuotaExistsForSameYardBlock(BizRequest inRequest, BizResponse inResponse) throws BizViolation;


}
