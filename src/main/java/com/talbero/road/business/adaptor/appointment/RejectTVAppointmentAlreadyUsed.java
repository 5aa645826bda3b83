/*
 * Rejects a truck visit whose appointment is used by another visit, or is canceled, expired or
 * closed. The appointment comes from the holder, and its flags are checked in the order used,
 * canceled, expired, closed, so at most one message is appended. A used appointment is rejected
 * only when a query finds another, non-canceled truck visit carrying the same appointment number.
 * Visits with no appointment pass unchecked.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ArgoField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

/**
 * Reject the truck if the appointment has been closed, canceled, or expired. If used, make sure
 * it is only used on this truck visit. If another truck visit uses the appointment, reject the truck.
 *
 */
public class RejectTVAppointmentAlreadyUsed
    extends BaseGateTaskAdaptor
    implements IGateAppointmentTask
{
    public static final String BEAN_ID = "rejectTVAppointmentAlreadyUsed";

    @Override
    public void execute(TransactionAndVisitHolder inDao)
    {
        // A null appointment means nothing is checked and no message is added.
        IAppointment appt = inDao.getTruckVisitAppointment();

        if (appt != null)
        {
            appt.getApptState();
            Long apptNbr = appt.getApptNbr();

            // Only the first matching state counts: a used appointment is never also reported as
            // canceled, expired or closed.
            if (appt.isUsed())
            {
                // Make sure if used, it is only used by this visit.
                TruckVisitDetails tvdtls = inDao.getTv();

                if (isApptUsedByDifferentTruck(apptNbr, tvdtls))
                {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__APPT_ALREADY_USED,
                            null, new Object[]{apptNbr});
                }
            }
            else if (appt.isCanceled())
            {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_ALREADY_CANCELED,
                        null, new Object[]{apptNbr});
            }
            else if (appt.isExpired())
            {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_ALREADY_EXPIRED,
                        null, new Object[]{apptNbr});
            }
            else if (appt.isClosed())
            {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                        RoadPropertyKeys.GATE__APPT_ALREADY_CLOSED,
                        null, new Object[]{apptNbr});
            }
        }
    }

    /**
     * Returns true when another visit, not the given one and not in CANCEL status, has this
     * appointment number; the given visit's own key is excluded, so reusing the appointment on the
     * same visit passes.
     */
    private static boolean isApptUsedByDifferentTruck(Long inApptNbr, TruckVisitDetails inTvdtls)
    {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails").
                addDqPredicate(PredicateFactory.ne(ArgoField.CVD_GKEY, inTvdtls.getCvdGkey())).
                addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_TV_APPOINTMENT_NBR, inApptNbr)).
                addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.CANCEL));
        // Only whether any match exists matters, so one key is enough.
        dq.setMaxResults(1);

        Serializable[] tvKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

        // A null or empty key array means no other visit uses the appointment.
        return ((tvKeys != null) && (tvKeys.length != 0));
    }
}
