package com.talbero.road.business.appointment.model;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.adaptor.document.CreateDocument;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.atoms.UpdateGapptTimesRuleEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"deprecation"})
public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    /**
     * Runs an Outgate DM transaction for a gate appointment with the CreateDocument task
     * and checks that the document is created for the appointment.
     */
    public void testPrintApptStateOnGateTicket() {

        String ctrId = getUniqueId("DPWU", 7);
        String bkgNbr = getUniqueId("DBKG", 4); //four characters in the api
        String cvId = getUniqueId("DWV", 3); //three characters in the api
        String docTypId = "DEL EMPTY";
        String taskId = "CreateDocument";

        // Cancels any DM transaction already open for this container before the test starts.
        cancelTransaction(ctrId, TranSubTypeEnum.DM);

        // An anonymous callback can only capture effectively final locals, so this one-element
        // array lets the transaction hand the vessel visit key out to the later callback.
        final Serializable[] cvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = getVesselVisit(cvId);
                    cvGkey[0] = cv.getCvGkey();

                    // Puts the unit in the yard (S40_YARD) so an Outgate transaction can take it
                    // out.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv, "B11.1");
                    Unit unit = ufv.getUfvUnit();
                    // An empty storage unit, matching the "DEL EMPTY" document type the task
                    // creates.
                    unit.updateCategory(UnitCategoryEnum.STORAGE); //Update the unit category
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unit.updateLineOperator(getMatBizUnit());

                    // required for document
                    DocumentType.findOrCreateDocumentType("DEL EMPTY", "DEL EMPTY", DocTypeUsageEnum.ANY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        final Booking bkg;
        GateAppointment gappt = createGateAppointmentViaApi();

        startHibernateAtYard1111();
        bkg = getBooking(bkgNbr, cvId);

        Serializable apptGkey = gappt.getGapptGkey();
        endHibernate();

        // Sets the document type for CreateDocument only on the Outgate DM workflow.
        setBiztaskparamValue("CreateDocument", "docTypeId", "DEL EMPTY","Outgate" , TranSubTypeEnum.DM);

        excludeBusinessTask("RejectContainerRequired", TranSubTypeEnum.DM, "Outgate"); //do not check on the facility visit
        excludeBusinessTask("RejectContainerNotAtFacility", TranSubTypeEnum.DM, "Outgate"); //do not check on the facility visit
        excludeBusinessTask("RejectTruckingCompanyNoLineAgreement", TranSubTypeEnum.DM, "Outgate"); //do not check the trucking company line agreement
        excludeBusinessTask("RejectOrderItemRequiredForDispatch", TranSubTypeEnum.DM, "Outgate"); //do not check for an order
        excludeBusinessTask("RejectIfBookingRequired", TranSubTypeEnum.DM, "Outgate"); //do not check for an order
        excludeBusinessTask("RejectContainerCannotBeUsedByLine", TranSubTypeEnum.DM, "Outgate"); //do not check the line agreement

        final TransactionAndVisitHolder[] holder = new TransactionAndVisitHolder[1];

        final MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnitById(ctrId);

                // A Java assert only runs with assertions enabled; without them a null booking
                // shows up as a NullPointerException at line 107.
                assert (bkg != null);

                // The booking fetched at line 85 belongs to the session closed at line 88, so it
                // is loaded again by key inside this transaction before it is set on the truck
                // transaction.
                Booking booking = (Booking) _hibernateApi.load(Booking.class, bkg.getEqboGkey());

                GateAppointment appt = GateAppointment.hydrate(apptGkey);

                holder[0] = getDao(appt, ctrId, TranSubTypeEnum.DM, "Outgate");

                // The adapter is run directly at line 116 rather than through the Outgate flow, so
                // the document type must be on the holder as well as in the task parameter set at
                // line 90.
                holder[0].put("docTypeId", "DEL EMPTY");

                CreateDocument adapter = (CreateDocument) Roastery.getBean("createDocument");
                // The document is created here, before the carrier visit, booking and unit are set
                // on the transaction and before it is submitted at line 128.
                adapter.execute(holder[0]);

                CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                TruckTransaction tran = holder[0].getTran();
                tran.setTranCarrierVisit(cv);
                tran.setTranEqo(booking);
                tran.setTranEqoNbr(bkgNbr);
                tran.setTranUnit(unit);
                tran.setTranCtrNbr(ctrId);
                tran.setTranCtrNbrAssigned(ctrId);
                // Lets submission go on past errors the workflow marks as overridable.
                holder[0].put(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS, Boolean.TRUE);

                TransactionAndVisitHolder tvTran = submitTransaction(holder[0]);

                assert (tvTran != null) : "TransactionAndVisitHolder is null";
            }

        });

        // The collector is returned only after the callback's transaction ends, so success is
        // checked on the finished submission.
        assertTrueResponseSuccess(mc);

        //check that the document was created
        validateDocument(holder[0].getTran(), docTypId, apptGkey, false);

    }
    /**
     * Tests that the trucking company id of a Truck Visit Appointment is resolved from its trucking company.
     */
    public void testTVApptTruckingCompanyId(){

        // The same one-element array pattern as above, so the trucking company key can leave the
        // callback.
        final Serializable[] trkcGkey = new Serializable[1];

        final String trkcCmpId = "CTBT";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Find-or-create lets the test run again without clashing with an existing
                // company.
                final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcCmpId);
                trkcGkey[0] = trkc.getBzuGkey();
            }
        });

        final  TruckVisitAppointment tva = createTruckVisitAppointmentViaApi();


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                // The company is set by key in one transaction and read back at line 170 in a
                // separate one, so the compound id field is checked on a freshly hydrated
                // appointment.
                tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCKING_COMPANY, trkcGkey[0]);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                TruckVisitAppointment tvappt = TruckVisitAppointment.hydrate(tva.getTvapptGkey());
                assertTrue(trkcCmpId.equals(tvappt.getFieldValue(RoadCompoundField.TVAPPT_TRUCKING_COMPANY_ID)));
            }
        });

    }

    /**
     * Preadvises an export unit for a booking, marks its UFV as a direct move, then creates a gate
     * appointment for the unit and checks that the unit's active UFV is still marked as a direct move.
     */
    public void testUfvDirectMoveForUnitWhenAppointmentCreated() {

        final String ctrId = getUniqueId("UDMU", 7);
        // The booking number gets a unique suffix, while the vessel visit id stays fixed at
        // "25446".
        final String bkgNbr = getUniqueId("25446", 4); //four characters in the api
        final String cvId = "25446";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Removes any unit with this id so the preadvise at line 213 starts from no
                // existing unit.
                purgeUnitsByEqId(ctrId);
            }
        });

        final Serializable[] bkgGkey = new Serializable[1];

        final Serializable[] eqTypeGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                final Booking bkg = getBooking(bkgNbr, cvId);
                assertNotNull(bkg);
                bkgGkey[0] = bkg.getEqboGkey();
                final EquipType eqType = EquipType.findOrCreateEquipType("2200");
                eqTypeGkey[0] = eqType.getEqtypGkey();
                // Adds an order item for equipment type 2200 with quantity 100, so the preadvised
                // 2200 unit has a matching item on the booking.
                EquipmentOrderItem.findOrCreateOrderItem( bkg, Long.valueOf(100), eqType);
            }
        });

        final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges preadviseChanges = getPreadviseFieldChanges(ctrId, bkgGkey[0], eqTypeGkey[0]);
        CrudOperation crud = new CrudOperation(null, 2, "Unit", preadviseChanges, null);

        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "ordPreadviseExport");
        assertTrueResponseSuccess(response);


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                UnitFacilityVisit ufv = reloadUfvById(ctrId);
                assertNotNull(ufv);
                // The direct-move flag is set after the preadvise and before the appointment, so
                // line 248 can check that creating the appointment keeps it on the active UFV.
                ufv.updateUfvIsDirectIbToObMove(Boolean.TRUE);
            }
        });


        //Create Appointment
        final FieldChanges gapptChanges = getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());

        gapptChanges.setFieldChange(RoadApptsField.GAPPT_CTR_ID, ctrId);
        // Links the appointment to the same booking the unit was preadvised against.
        gapptChanges.setFieldChange(RoadApptsField.GAPPT_ORDER, bkgGkey[0]);

        final BizResponse br = createGateAppointmentViaApi(gapptChanges);


        assertTrueResponseSuccess(br);

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Serializable gapptGkey = br.getCreatedPrimaryKey();
                GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
                assertNotNull(gappt);

                Unit gapptUnit = gappt.getGapptUnit();
                assertNotNull(gapptUnit);
                UnitFacilityVisit ufv = gapptUnit.getUnitActiveUfvNowActive();
                assertTrue(ufv != null && ufv.getUfvIsDirectIbToObMove());


            }
        });

    }



    /**
     * When a TV Appt is disassociated from a Gate Appt, the Gate Appt gets back the standard
     * time slot it was created with.
     */
    public void testRestoreGapptTimeslot() {

        // The finally block resets the rule to null even when an assertion fails, so CONSECUTIVE
        // does not carry over into other tests.
        try {
            // Setting UPDATE_GAPPT_TIMES_RULE to CONSECUTIVE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The rule instance held in the field is from an earlier session, so it is
                    // hydrated again by key before it is changed in this transaction.
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            // Create Gate Appt with startDateTime.
            final Serializable[] apptGkey = new Serializable[1];

            final Date requestedDateTime = getDate(3, 10, 30, 0, 0).getTime();
            final FieldChanges gapptChanges = getGateApptBasicFcs(TruckerFriendlyTranSubTypeEnum.DOE, requestedDateTime);
            // Need to set Time slots to avoid auto correction to Standard time slot
            // However it should fetch the same time slot as Gate Appt requested date time.
            final TimeSlotBean timeSlot = getStandardTimeSlotBean(requestedDateTime, TruckerFriendlyTranSubTypeEnum.DOE);
            assertNotNull("No Standard Slot found for " + requestedDateTime.toString(), timeSlot);

            gapptChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, timeSlot.getStartDate());
            gapptChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, timeSlot.getEndDate());
            final BizResponse createGapptReq = createGateAppointmentViaApi(gapptChanges);

            assertTrueResponseSuccess(createGapptReq);
            apptGkey[0] = createGapptReq.getCreatedPrimaryKey();

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                }
            });

            final Serializable[] tvApptGkey = new Serializable[1];

            //Requested slot of the Truck Visit Appointment
            final Date tvaRequestedStartDate = getDate(3, 9, 0, 0, 0).getTime();
            final Date tvaEndDate = getDate(3, 9, 59, 0, 0).getTime();

            final FieldChanges tvaChanges = getBasicTruckVisitApptFcs(apptGkey, tvaRequestedStartDate );
            tvaChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, tvaRequestedStartDate);
            tvaChanges.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, tvaEndDate);
            final BizResponse attachTvaRequest = createTruckVisitAppointmentViaApi(tvaChanges);

            assertTrueResponseSuccess(attachTvaRequest);
            // The return value is the truck visit appointment number, not its key, so line 315
            // looks it up by number.
            final Long tvaNbr = (Long)attachTvaRequest.getReturnValue();


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    //Reload a TruckVisit appointment
                    TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvaNbr);
                    assert (tva != null) : "Unfortunately TruckVisitAppointment with " + tvaNbr + " not found";
                    tvApptGkey[0] = tva.getTvapptGkey();
                    final Date tvaStartDate = tva.getSlotStartDate();

                    //Reload a GateAppointment
                    final GateAppointment gappt = GateAppointment.hydrate(apptGkey[0]);

                    //Verify TVA's start date time becomes Gate Appt's start date time
                    assertEquals(tvaStartDate, gappt.getSlotStartDate());
                }
            });
            //Disassociate gate appt from truck visit appointment.
            assertTrueResponseSuccess(disassociateTruckVisitApptFromGateAppt(tvApptGkey[0], apptGkey));

            //Verify gate appointment time slot equal to Standard time slot it spans.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    //Reload a GateAppointment
                    final GateAppointment gappt = GateAppointment.hydrate(apptGkey[0]);

                    assertNotNull(gappt);

                    // After it is disassociated, the gate appointment must fall back to the
                    // standard slot it was created with, not keep the truck visit time.
                    assertEquals(timeSlot.getStartDate(), gappt.getSlotStartDate());
                    assertEquals(timeSlot.getEndDate(), gappt.getSlotEndDate());
                }
            });
        } finally {
            // Resetting UPDATE_GAPPT_TIMES_RULE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

    /**
     * Verifies that the gate appointments of a Truck Visit Appointment are aligned to consecutive slots,
     * ordered by start date: after associating four gate appointments, after associating a fifth earlier one,
     * and after disassociating the first one.
     */
    public void testConsecutiveSlot() {

        try {
            // Setting UPDATE_GAPPT_TIMES_RULE to CONSECUTIVE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(UpdateGapptTimesRuleEnum.CONSECUTIVE);
                }
            });

            // Four gate appointments on the same day at 9:00, 9:30, 10:00 and 10:30, in that
            // order.
            final Serializable[] gateApptGkey = new Serializable[4];
            //Creating Gate Appointments
            gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 0, 0, 0).getTime()));
            gateApptGkey[1] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime()));
            gateApptGkey[2] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 10, 0, 0, 0).getTime()));
            gateApptGkey[3] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 10, 30, 0, 0).getTime()));

            //Creating a Truck Visit Appointment
            final Serializable[] tvApptGkey = new Serializable[1];
            tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
            startHibernateAtYard1111();
            GateAppointment gappt1 = GateAppointment.hydrate(gateApptGkey[0]);
            GateAppointment gappt2 = GateAppointment.hydrate(gateApptGkey[1]);
            GateAppointment gappt3 = GateAppointment.hydrate(gateApptGkey[2]);
            GateAppointment gappt4 = GateAppointment.hydrate(gateApptGkey[3]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            //Associating Gate Appointment to a Truck Visit Appointment
            GateAppointment[] gappts = {gappt1, gappt2, gappt3, gappt4};
            // The association runs in an open session. It is ended at line 394 and a new one is
            // opened to read the result.
            tva.associateGateAppointments(gappts, GateClientTypeEnum.CLERK, null);

            assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());

            endHibernate();

            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            List<GateAppointment> gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            // The chain rule: the first gate appointment starts at the truck visit start, and each
            // next one starts at the consecutive slot start of the one before it.
            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());

            endHibernate();

            //Creating a new Gate Appointment
            Serializable gappt5Gkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 8, 0, 0, 0).getTime()));
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            GateAppointment gappt5 = GateAppointment.hydrate(gappt5Gkey);
            GateAppointment[] gappts5 = {gappt5};
            tva.associateGateAppointments(gappts5, GateClientTypeEnum.CLERK, null);
            assertTrueResponseSuccess(RoadBizUtil.getMessageCollector());
            endHibernate();

            //Get the gate appointments of truck visit appt order by start date
            startHibernateAtYard1111();

            //Reloading TVA to sync with changes.
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(3).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(4).getSlotStartDate().getTime());
            // Kept so that, after the head is removed, line 445 can check that the former second
            // entry now leads.
            GateAppointment firstGappt = gapptOrderStartDate.get(0);
            GateAppointment secondGappt = gapptOrderStartDate.get(1);

            //DisAssociating Gate Appointment from Truck Visit Appointment
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            tva.disassociateGateAppointments(new GateAppointment[]{firstGappt});

            endHibernate();


            // Verify order of gate appoints are re-aligned to consecutive slots.
            startHibernateAtYard1111();
            tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            gapptOrderStartDate = tva.getAppointmentsByStartDateOrder();

            // Five minus the one disassociated leaves four, and they must re-chain from the truck
            // visit start.
            assertEquals(4, gapptOrderStartDate.size());
            assertEquals(secondGappt, gapptOrderStartDate.get(0));
            assertEquals(tva.getSlotStartDate().getTime(), gapptOrderStartDate.get(0).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(0).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(1).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(1).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(2).getSlotStartDate().getTime());
            assertEquals(gapptOrderStartDate.get(2).getConsecutiveSlotStartDate().getTime(), gapptOrderStartDate.get(3).getSlotStartDate().getTime());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            // Resetting UPDATE_GAPPT_TIMES_RULE
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleUpdateGapptTimesRule(null);
                }
            });
        }
    }

}
