package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * This Test Suite used for testing creation of gate appointments
 * against existing units in various transit states.
 *  - test Create Gate Appt vs Import Yard
 *  - test Create Gate Appt vs Import Inbound
 *  - test Create Gate Appt vs Import Advised
 *  - test Create Gate Appt vs Import Departed
 *
 *  - test Create Gate Appt DOE and PUI vs Export Yard
 *  - test Create Gate Appt vs Export Advised
 *  - test Create Gate Appt vs Export Inbound
 *  - test Create Gate Appt vs Export Departed
 *
 */
public class GateAppointmentPreadviseUnitSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	    /**
	     * Equipment type id given to the single order item that createBooking adds to every
	     * booking.
	     */
	    private static final String EQ_TYPE_ID_4200 = "4200" ;

		/**
		 * JUnit 3 constructor that takes the name of the test method to run.
		 */
		public GateAppointmentPreadviseUnitSaTestSuite(String inS) {
			super(inS);
		}

		/**
		 * Builds the suite from every public test method of this class.
		 */
		public static Test suite() {
			return new TestSuite(GateAppointmentPreadviseUnitSaTestSuite.class);
		}

		/*
		 * Create appt vs import unit in yard
		 */
		public void testCreateGateApptVsImportYard() {
			// Container, booking and visit ids come from getUniqueId so each run works with its
			// own entities.
			String CTR_ID = getUniqueId("UIYU", 7);
			String BKG_NBR = getUniqueId("14233", 4);
			String CV_ID = getUniqueId("1423", 4);
			// One-element array. Only slot 0 is used, to hold the booking key.
			Serializable bkgGkey[] = new Serializable[1];
			// 1. create import unit in yard
			Serializable yrdUfvGkey = createUnitInYard(CTR_ID, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			// 2. update declared inbound cv of the unit
			CarrierVisit cv = createTestVesselVisit(getTestUserContextAtYrd1111(), CV_ID, "MAT");
			// The unit's declared inbound visit is set before the booking and the appointment are
			// created.
			updateDeclaredIbCv(cv, yrdUfvGkey);
			// 3. create booking
			bkgGkey[0] = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
			BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey[0] ));
			assertTrueResponseSuccess(br);
			// An import unit in the yard is not reused. The appointment must spawn a separate
			// preadvised unit in ADVISED state.
			validateYardUnitVsPadvUnit(br,yrdUfvGkey,UnitVisitStateEnum.ADVISED);
		}

	     /*
	       * test Create Gate Appt vs Import Inbound
	       */
	    public void testCreateGateApptVsImportInbound() {
	        String CTR_ID = getUniqueId("UIIU", 7);
	        String BKG_NBR = getUniqueId("33241", 4);
	        String CV_ID = "33241";
	        // 1. create inbound import unit
			Serializable yrdUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
			// 2. update declared inbound cv of the unit
			CarrierVisit cv = createTestVesselVisit(getTestUserContextAtYrd1111(), "33241", "MAT");
			updateDeclaredIbCv(cv, yrdUfvGkey);
			// 3. create booking
			Serializable bkgGkey = createBooking( BKG_NBR, "33241" );
			//4. create and validate the preadvise unit pointed to gate appointment
	        BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        validateYardUnitVsPadvUnit(br,yrdUfvGkey,UnitVisitStateEnum.ADVISED);
	    }

	    /*
		   * test Create Gate for Import unit at Advised state
		   */
		public void testCreateGateApptVsImportAdvised() {
			String CTR_ID = getUniqueId("UIIU", 7);
			String BKG_NBR = getUniqueId("33241", 4);
			String CV_ID = getUniqueId("C341", 4);
			String TV_ID = getUniqueId("T332", 4);
			// 1. create advised import unit
			Serializable yrdUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL, UfvTransitStateEnum.S10_ADVISED);
			// 2. update declared inbound cv of the unit to a train visit
			CarrierVisit trainVisit = createTestTrainVisit(TV_ID);
	        updateDeclaredIbCv(trainVisit, yrdUfvGkey);
			// 3. create booking
			Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
			BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        // Hydrating the appointment and reading its unit need an open session, which is closed
	        // again below.
	        startHibernateAtYard1111();
			// verify the returned doe gate appointment has spawned a unit...
	        GateAppointment gappt = GateAppointment.hydrate(br.getCreatedPrimaryKey());
	        assertNotNull(gappt.getGapptUnit());
	        endHibernate();
		}

	    /*
	     * test Create Gate Appt vs Import Departed
	     */
	    public void testCreateGateApptVsImportDeparted() {
	    	String CTR_ID = getUniqueId("UIDU", 7);
	        String BKG_NBR = getUniqueId("33421", 4);
	        String CV_ID = getUniqueId("3341", 4);
	        // 1. create departed import unit
			Serializable yrdUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.IMPORT,
					FreightKindEnum.FCL, UfvTransitStateEnum.S70_DEPARTED);
			// 2. update declared inbound cv of the unit
			CarrierVisit cv = createTestVesselVisit(getTestUserContextAtYrd1111(), CV_ID, "MAT");
	        updateDeclaredIbCv(cv, yrdUfvGkey);
			// 3. create booking
	        Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
	        BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        // For a departed import the spawned unit is expected to be ACTIVE, not ADVISED.
	        validateYardUnitVsPadvUnit(br,yrdUfvGkey,UnitVisitStateEnum.ACTIVE);
	    }
	    
	    /*
	     * Create a DOE and then a PUI gate appt for the same booking
	     */
	    public void testCreateDoePuiGateApptsVsExportYard(){
	    	String CTR_ID = getUniqueId("UIDU", 7);
	        String BKG_NBR = getUniqueId("33421", 4);
	        String CV_ID = getUniqueId("3341", 4);
	        // 1. create export unit in yard
			Serializable yrdUfvGkey = createUnit(CTR_ID, UnitCategoryEnum.EXPORT,
					FreightKindEnum.FCL, UfvTransitStateEnum.S40_YARD);
			// 2. update declared inbound cv of the unit
			CarrierVisit cv = createTestVesselVisit(getTestUserContextAtYrd1111(), CV_ID, "MAT");
	        updateDeclaredIbCv(cv, yrdUfvGkey);
			// 3. create booking and DOE appt
	        Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			// The same FieldChanges is reused for both appointments. Only the transaction type
			// changes, so the PUI targets the same container and booking as the DOE.
			FieldChanges changes = getDoeFcs( CTR_ID, bkgGkey );
			BizResponse br = createGateAppointmentViaApi( changes );
			assertTrueResponseSuccess(br);
			// second appt on the same booking, as PUI
			changes.setFieldChange( RoadApptsField.GAPPT_TRAN_TYPE, TruckerFriendlyTranSubTypeEnum.PUI);
			br = createGateAppointmentViaApi( changes );
			assertTrueResponseSuccess(br);
	    }
	    
	    /*
	     * Create Gate Appt vs export unit in advise
	     */
	    public void testCreateGateApptVsExportAdvised() {
	    	String CTR_ID = getUniqueId("EADU", 7);
	    	String BKG_NBR = getUniqueId("33241", 4);
	    	String CV_ID = getUniqueId("C332", 4);
	    	String TV_ID = getUniqueId("T332", 4);
	    	Serializable yrdUfvGkey = createUnit( CTR_ID, UnitCategoryEnum.EXPORT,FreightKindEnum.FCL, UfvTransitStateEnum.S10_ADVISED);
			// 2. update declared inbound cv of the unit to a train visit
	    	CarrierVisit trainVisit = createTestTrainVisit(TV_ID);
	        updateDeclaredIbCv(trainVisit, yrdUfvGkey);
			// 3. create booking for cv
			Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
			BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        startHibernateAtYard1111();
	        // verify the returned doe gate appointment has spawned a unit...
	        
	        GateAppointment gappt = GateAppointment.hydrate(br.getCreatedPrimaryKey());
	        Unit gapptUnit = gappt.getGapptUnit();
	        assertNotNull(gapptUnit);
	        // ...check that it is referencing the unit created
	        UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(yrdUfvGkey);
	        // Unlike the import cases, an advised export unit is reused: the appointment's unit
	        // must be the existing unit.
	        assertTrue(yardUfv.getUfvUnit().equals(gapptUnit));
	        endHibernate();
	    }
	    
	    /*
	     * Create Gate Appt vs export unit in Inbound
	     */
	    public void testCreateGateApptVsExportInbound() {
	    	String CTR_ID = getUniqueId("EIBU", 7);
	    	String BKG_NBR = getUniqueId("33241", 4);
	    	String CV_ID = getUniqueId("C332", 4);
	    	String TV_ID = getUniqueId("T332", 4);
	    	Serializable yrdUfvGkey = createUnit( CTR_ID, UnitCategoryEnum.EXPORT,FreightKindEnum.FCL, UfvTransitStateEnum.S20_INBOUND);
			// 2. update declared inbound cv of the unit to a train visit
	    	CarrierVisit trainVisit = createTestTrainVisit(TV_ID);
	        updateDeclaredIbCv(trainVisit, yrdUfvGkey);
			// 3. create booking for cv
			Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
			BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        startHibernateAtYard1111();
	        // verify the returned doe gate appointment has spawned a unit...
	        GateAppointment gappt = GateAppointment.hydrate(br.getCreatedPrimaryKey());
	        Unit gapptUnit = gappt.getGapptUnit();
	        assertNotNull(gapptUnit);
	        // ...check that it is referencing the unit created
	        UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(yrdUfvGkey);
	        // An inbound export unit is likewise reused rather than duplicated.
	        assertTrue(yardUfv.getUfvUnit().equals(gapptUnit));
	        endHibernate();
	    }
	    
	    /*
	     * Create Gate Appt vs export unit in Departed
	     */
	    public void testCreateGateApptVsExportDeparted() {
	    	String CTR_ID = getUniqueId("EDDU", 7);
	    	String BKG_NBR = getUniqueId("33241", 4);
	    	String CV_ID = getUniqueId("C332", 4);
	    	String TV_ID = getUniqueId("T332", 4);
	    	Serializable yrdUfvGkey = createUnit( CTR_ID, UnitCategoryEnum.EXPORT,FreightKindEnum.FCL, UfvTransitStateEnum.S70_DEPARTED);
			// 2. update declared inbound cv of the unit to a train visit
	    	CarrierVisit trainVisit = createTestTrainVisit(TV_ID);
	        updateDeclaredIbCv(trainVisit, yrdUfvGkey);
			// 3. create booking for cv
			Serializable bkgGkey = createBooking( BKG_NBR, CV_ID );
			//4. create and validate the preadvise unit pointed to gate appointment
			BizResponse br = createGateAppointmentViaApi(getDoeFcs( CTR_ID, bkgGkey ));
	        assertTrueResponseSuccess(br);
	        startHibernateAtYard1111();
	        // verify the returned doe gate appointment has spawned a unit...
	        GateAppointment gappt = GateAppointment.hydrate(br.getCreatedPrimaryKey());
	        Unit gapptUnit = gappt.getGapptUnit();
	        assertNotNull(gapptUnit);
	        // ...check that it is referencing the unit created
	        UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(yrdUfvGkey);
	        assertTrue(yardUfv.getUfvUnit().equals(gapptUnit));
	        endHibernate();
	    }


	/*
	 * create booking with one equipment order item
	 */
	private Serializable createBooking(final String inBkgNbr, final String inCvId) {
		// The anonymous callback cannot assign a local variable, so it writes the booking key into
		// this array.
		final Serializable[] bkgGkey = new Serializable[1];
    	final String inEquipTypeId = EQ_TYPE_ID_4200 ;
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
    			Booking bkg = getBooking(inBkgNbr, inCvId);
    			// Stops the test inside the transaction if no booking is returned for this number
    			// and visit.
    			assertNotNull(bkg);
    			bkgGkey[0] = bkg.getEqboGkey();
    			EquipType eqType = EquipType.findOrCreateEquipType(inEquipTypeId);
    			// The order item has quantity 5 of the 4200 equipment type.
    			EquipmentOrderItem.findOrCreateOrderItem(bkg,5l,eqType);

            }
        });
		// This is set only if the transaction body ran through the gkey assignment. Otherwise it
		// is null.
		return bkgGkey[0];
	}

	/*
	 * verify that the preadvised unit created by the appointment is a different
	 * unit than the yard unit, and is in the expected visit state
	 */
	private void validateYardUnitVsPadvUnit(
			BizResponse inResponse, Serializable inYardUfvGkey,UnitVisitStateEnum inPadvUnitVisitState) {
		// Opens a session for hydrate and the unit getters. It is ended at the end of the method.
		startHibernateAtYard1111();
		// verify the returned doe gate appointment has spawned a preadvised unit...
        GateAppointment gappt = GateAppointment.hydrate(inResponse.getCreatedPrimaryKey());
        Unit gapptUnit = gappt.getGapptUnit();
        assertNotNull(gapptUnit);
		// ...that is not the yard unit created for this scenario
        UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(inYardUfvGkey);
        // The spawned unit must be a different Unit from the one behind the yard visit.
        assertFalse(yardUfv.getUfvUnit().equals(gapptUnit));
        assertEquals(inPadvUnitVisitState,gapptUnit.getUnitVisitState());
        endHibernate();
	}

	/*
	 * used in creating DOE gate appointment vs import or export container
	 */
	private FieldChanges getDoeFcs( String inCtrId, Serializable inBkgGkey) {
		FieldChanges gapptChanges = getGateApptFcs(
				TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime());
		gapptChanges.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);
		// The order field takes the booking's gkey, not its number.
		gapptChanges.setFieldChange(RoadApptsField.GAPPT_ORDER, inBkgGkey);
		return gapptChanges;
	}

	/**
	 * Wraps the base creation in its own session for the given user context. The session is ended
	 * before the visit is returned, so callers need no open session.
	 */
	@Override
	public CarrierVisit createTestVesselVisit(UserContext inUserContext,
			String inCvId,String inLineId) {
		CarrierVisit cv = null;
		startHibernateWithUser(inUserContext);
		cv = super.createTestVesselVisit(inCvId, inLineId);
        assertNotNull(cv);
        endHibernate();
		return cv;
	}

}
