package com.talbero.road.business.api;

import com.talbero.community.message.Message;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.IftDAO;
import com.talbero.road.business.model.TruckVisitDetails;

/**
 * Gate processing for inter-facility transfers (IFT): submits the truck visit at the IFT gate and
 * receives the transferred unit at the next facility. Looked up as the "iftRoadManager" bean.
 */
public interface IftRoadManager {

    /**
     * Interprets the incoming request to carry out gate processing.
     * Request message is of the form
     * /ift-request
     *     truck-license-nbr
     *     unit-id
     *
     * /ift-response
     *     result
     *     error-message
     *     /messages
     *         long-message
     *         message
     *         message
     *
     * @param inMessage Message structure containing the recommended sections
     * @return messageResponse - a message object with appropriate info set
     */
    Message handleBentoRequest(Message inMessage);

    /**
     * Finds or creates an in-progress truck visit at the IFT gate.
     * We then submit a delivery transaction for the unit (DM, DE or DI) and stage done.
     *
     * @param inUserContext         user context to be use
     * @param inTruckId             truck id of the truck
     * @param inTruckLicenseNbr     truck license number
     * @param inCheId				che id of the equipment
     * @param inEqId                equipment id which needs to be moved to another facility
     * @return the truck visit detail whose transactions are submitted, if successful.
     */
    TruckVisitDetails submitTruckVisit(UserContext inUserContext, String inTruckId, String inTruckLicenseNbr, String inCheId, String inEqId) throws BizViolation;

    /**
     * Receives the unit at the next facility.
     * If an EDO is given, it must have the IFT purpose and a next facility other than this one;
     * an ERO item is then generated for it. A truck visit with an RM transaction is submitted
     * at the next facility under a user context scoped to that facility.
     *
     * @param inTruckId             truck id of the truck
     * @param inTruckLicenseNbr     truck license number
     * @param inUnit                unit to be received at the next facility
     * @param inIftDao              holds the facility, EDO and truck transaction; receives the ERO item
     */
    void receiveAtNextFacility(String inTruckId, String inTruckLicenseNbr, Unit inUnit, IftDAO inIftDao) throws BizViolation;

    /**
     * Creates UnitVAO for the unit at the facility.
     * Only the RE and DI sub types produce a value object.
     *
     * @param inUnitId       the number of the unit (containerId)
     * @param inTranSubType  transaction sub type
     * @return the UnitVAO
     */
    ValueObject getUnitVaoForIFT(String inUnitId, TranSubTypeEnum inTranSubType) throws BizViolation;
}
