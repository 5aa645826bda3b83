package com.talbero.road;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.orders.business.PreadviseSaTestSuite;
import com.talbero.orders.business.eqorders.BasePreadviseTestCase;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;
import junit.framework.TestCase;

public class RoadTransactionsSaTestSuite extends RoadBaseTestCase {

    /**
     * The empty braces make an anonymous subclass. It is used here only for its createBooking
     * helper.
     */
    private BasePreadviseTestCase _preadviseTestCase  = new PreadviseSaTestSuite() {};
    private static final String GATE_ID = "MG";

    private RoadFacade _roadFacade;
    private UserContext _user;

    public void testChassisProfileForMultipleTransactions() {
        final String ctrId1 = "SURU2987683";
        final String ctrId2 = "BABU5789639";
        final String chsprofileId = "FrthFeet";
        final String stageId = "pregate";
        final String bkgNbr = "BKG298";
        final String visitId = "VVK876";
        final String lineId = "KNS29";
        final String tcId = "TC200";
        final String cmdyId = "ALUM";
        final String truckId = "TRKID";
        // Single-element arrays let the anonymous callbacks below hand generated keys back to this
        // method, because captured locals cannot be reassigned.
        final Serializable[] eqoiGkey = new Serializable[1];
        final Serializable[] chsprofileGkey = new Serializable[1];
        final Serializable[] trkCmpGkey = new Serializable[1];
        final Serializable[] tvdGkey = new Serializable[1];
        final Serializable[] bkgGkey = new Long[1];
        final Serializable[] gateGkey = new Serializable[1];

        Object oldSetting = null;
        // The container, truck and booking ids are fixed literals, so units and transactions left
        // by an earlier run are purged or cancelled before the data is built again.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                getSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY);
                purgeUnit(ctrId1);
                purgeUnit(ctrId2);
                cancelTransaction(ctrId1, TranSubTypeEnum.RE);
                cancelTransaction(ctrId2, TranSubTypeEnum.RE);
                cancelTruckVisitByTruckId(truckId);
            }
        });
        //	-------   DATA PREPARATION
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // This setting stays off for the whole test. The finally block at the end writes
                // it again.
                setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, Boolean.FALSE);

                RoadTestDataManager rtm = RoadTestDataManager.getInstance();
                Gate gate = rtm.findOrCreateGateWithDefaultStages("DBGT", "DBGT.xml");
                gateGkey[0] = gate.getGateGkey();
                // Adding this task to the stage for RE transactions is what allows the second
                // submission below to be rejected on chassis profile TEUs.
                RoadTestUtils.includeTask(gate, false, stageId, TranSubTypeEnum.RE, "RejectTranExceedsChassisProfileTEU", (String[][]) null);
                TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(tcId);
                trkCmpGkey[0] = tc.getBzuGkey();
                EquipType equipType = EquipType.findOrCreateEquipType("4200");

                Commodity.findOrCreateCommodity(cmdyId);

                Booking bkg = _preadviseTestCase.createBooking(bkgNbr, visitId, lineId);
                bkgGkey[0] = bkg.getEqboGkey();

                // Both transactions point at this one booking item through TRAN_EQO_ITEM.
                EquipmentOrderItem eqoi = createBookingItem(bkg, equipType, 5L);
                eqoiGkey[0] = eqoi.getPrimaryKey();

                // The second transaction depends on this profile's TEU limits to be rejected. Line
                // 224 later raises one of them so that a resubmit is accepted.
                ChassisProfile profile = ChassisProfile.findOrCreate(chsprofileId, 2, null, null, null, null);
                chsprofileGkey[0] = profile.getChproGkey();

                createUnit(ctrId1, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
                createUnit(ctrId2, "4200", UfvTransitStateEnum.S20_INBOUND, FreightKindEnum.FCL, UnitCategoryEnum.EXPORT, lineId);
            }
        });

        // ---    Truck visit Creation
        try {
            final FieldChanges truckVisitChanges = new FieldChanges();
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truckId);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, "TLRN200");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID, "DRVN");
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, trkCmpGkey[0]);
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_GATE, gateGkey[0]);
            // Tying the profile to the visit makes the reject task check every transaction on this
            // visit against it.
            truckVisitChanges.setFieldChange(RoadField.TVDTLS_CHASSIS_PROFILE, chsprofileGkey[0]);

            final BizRequest tvdReq = new BizRequest(_user);
            final BizResponse tvdResp = new BizResponse();
            final CrudOperation crudVisit = new CrudOperation(null, 1, "TruckVisitDetails", truckVisitChanges, null);
            tvdReq.addCrudOperation(crudVisit);
            tvdReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.createTruckVisit(tvdReq, tvdResp);
                    } catch (BizViolation inBizViolation) {
                        failOnException("Exceptions raised while creating truck visit !", inBizViolation);
                    }
                    displayResponse(tvdResp);
                    // Later transactions and the update need this key to attach to the same visit.
                    tvdGkey[0] = tvdResp.getCreatedPrimaryKey();
                }
            });


            // Create and submit first transaction
            final FieldChanges tranOneChanges = new FieldChanges();
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId1);
            tranOneChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranOneChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            tranOneChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "93882");
            tranOneChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);

            final BizRequest tranOneReq = new BizRequest(_user);
            final CrudOperation tranOneCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranOneChanges, null);
            final BizResponse tranOneResp = new BizResponse();
            tranOneReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranOneReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
            tranOneReq.addCrudOperation(tranOneCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranOneReq, tranOneResp);
                        assertTrueResponseSuccess("Unexpected exception occured when creating service rule", tranOneResp);

                        TruckVisitDetails tvDetails = TruckVisitDetails.hydrate(tvdGkey[0]);
                        // After the first submit the visit must hold exactly one active
                        // transaction. That count is the baseline the final assertion checks
                        // against.
                        TestCase.assertEquals(1, tvDetails.getActiveTransactionCount());
                    } catch (BizViolation inViolation) {
                        failOnException("Unexpected exception raised while doing first gate transaction !", inViolation);
                    }
                    displayResponse(tranOneResp);
                }
            });

            final BizRequest tvdUpdateReq = new BizRequest(_user);
            final BizResponse response = new BizResponse();
            // The update reuses the create's field changes. The existing visit is named by the
            // TRAN_TRUCK_VISIT parameter, not by the changes.
            final CrudOperation updateOperation = new CrudOperation(null, 2, "TruckVisitDetails", truckVisitChanges, null);
            tvdUpdateReq.addCrudOperation(updateOperation);
            tvdUpdateReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tvdUpdateReq.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
            tvdUpdateReq.setParameter(RoadField.TRAN_TRUCK_VISIT.getFieldId(), tvdGkey[0]);
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.updateTruckVisit(tvdUpdateReq, response);
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while updating truck visit !", inViolation);
                    }
                    displayResponse(response);
                }
            });


            // 2nd transaction creation, this transaction will be rejected because of the chassis profile's teu counts
            final FieldChanges tranTwoChanges = new FieldChanges();
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrId2);
            tranTwoChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE);
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, lineId);
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "4200");
            tranTwoChanges.setFieldChange(RoadField.TRAN_EQO, bkgGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_EQO_ITEM, eqoiGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdGkey[0]);
            tranTwoChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "Seal1");
            // Apart from container number and weight, this matches the first transaction, so any
            // rejection comes from the chassis profile check and not from booking data.
            tranTwoChanges.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT, "92000");
            tranTwoChanges.setFieldChange(RoadField.TRAN_COMMODITY_CODE, cmdyId);

            final BizRequest tranTwoReq = new BizRequest(_user);
            final CrudOperation tranTwoCrudOp = new CrudOperation(null, 1, "TruckTransaction", tranTwoChanges, null);
            tranTwoReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranTwoReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
            tranTwoReq.addCrudOperation(tranTwoCrudOp);
            final BizResponse tranTwoResp = new BizResponse();

            // Unlike the other sessions, this one has no throwIfError, because this submission is
            // expected to be rejected.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranTwoReq, tranTwoResp);
                        // The pass condition is the TEU rejection message in the message
                        // collector, not a successful response.
                        TestCase.assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.TRAN_TEUS_IS_MORE_THAN_CHASSIS_PROFILE_TOTAL_TEUS));
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while doing second gate transaction !", inViolation);
                    }
                    displayResponse(tranTwoResp);
                }
            });


            // Increase total teus count for chassis profile
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    ChassisProfile chassisProfile = (ChassisProfile) _hibernateApi.load(ChassisProfile.class, chsprofileGkey[0]);
                    // The profile is loaded by the key captured during data preparation and
                    // changed in its own session before the resubmit.
                    chassisProfile.setChproChassis2Teu(2);
                }
            });


            final BizRequest tranReq = new BizRequest(_user);
            tranReq.setParameter(RoadField.GATE_ID.getFieldId(), "DBGT");
            tranReq.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "pregate");
            // The same crud operation as the rejected attempt is added to a fresh request, so the
            // field changes stay identical.
            tranReq.addCrudOperation(tranTwoCrudOp);

            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        _roadFacade.submitTransaction(tranReq, new BizResponse());
                        TruckVisitDetails tvDetails = TruckVisitDetails.hydrate(tvdGkey[0]);
                        // A count of 2 shows the second transaction was accepted once the profile
                        // limit was raised.
                        TestCase.assertEquals(2, tvDetails.getActiveTransactionCount());
                    } catch (BizViolation inViolation) {
                        failOnException("Exceptions raised while doing second gate transaction !", inViolation);
                    }
                }
            });
        } finally {
            // Revert old security settings
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    setSetting(InventoryConfig.SECURITY_ENFORCE_EQ_STATE_MODIFY, oldSetting);
                }
            });
        }

    }

}
