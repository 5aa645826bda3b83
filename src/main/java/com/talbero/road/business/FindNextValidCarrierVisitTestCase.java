/*
 * Tests RoadManager.findNextValidCarrierVisit on in-memory carrier visits and vessel visit details
 * linked both ways, with no database. setUp marks the first visit DEPARTED, makes its details
 * return the second visit's details as the next visit for the service, and sets roll-late on the
 * line operator. The tests expect the second visit to be returned, or the first one when the
 * second has also departed.
 */
package com.talbero.road.business;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.road.business.api.RoadManager;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class FindNextValidCarrierVisitTestCase extends TestCase {

	private RoadManager manager;
	private MockCarrierVisit cv1, cv2;
	private MockVesselVisitDetails vvd1, vvd2;
	private MockLineOperator lineOp;

	/**
	 * These subclasses exist only to expose the protected setters so fixtures can be wired without
	 * persistence.
	 */
	private static class MockCarrierVisit extends CarrierVisit {

		public void updateCvCvd( VisitDetails cvCvd ) {
			setCvCvd(cvCvd);
		}

		@Override
		public void updateCvId( String cvId ) {
			setCvId( cvId );
		}
	}

	private static class MockVesselVisitDetails extends VesselVisitDetails {

		public void updateCvdCv( CarrierVisit cvdCv ) {
			setCvdCv(cvdCv);
		}
	}

	private static class MockLineOperator extends LineOperator {

		public void updateLineopRollLateCtr( Boolean rollLateCtr ) {
			setLineopRollLateCtr( rollLateCtr );
		}
	}
	
	
	protected void setUp() {
		manager = ( RoadManager ) Roastery.getBean( "roadManager" );  
		cv1 = new MockCarrierVisit();
		cv1.updateCvId( "ABC149" );
		cv1.setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
		cv2 = new MockCarrierVisit();
		cv2.updateCvId( "XYZ268" );
		
		// The override reads the vvd2 field when it is called, not when it is created, so the
		// later assignment on the next line is what it returns.
		vvd1 = new MockVesselVisitDetails() {
			@Override
			public List< VesselVisitDetails > findNextVisitsForService() {
				List< VesselVisitDetails > details = new ArrayList< VesselVisitDetails >();
				details.add( vvd2 );
				return details;
			}
		};
		
		vvd2 = new MockVesselVisitDetails();
		
		// Each visit and its details point at each other, so the lookup can move from a visit to
		// its details and back.
		cv1.updateCvCvd( vvd1 );
		vvd1.updateCvdCv( cv1 );
		
		cv2.updateCvCvd( vvd2 );
		vvd2.updateCvdCv( cv2 );
		
		lineOp = new MockLineOperator();
		lineOp.updateLineopRollLateCtr( true );
	}

	protected void tearDown() {
		
	}

	public void testFindNextVisitsForService() 
		throws Exception {
		
		final List< VesselVisitDetails > details = vvd1.findNextVisitsForService();
		assertEquals( vvd2, details.get( 0 ) );
	}
	
	public void testNextValidCarrierVisitFound()
		throws Exception {
		
		// cv1 has departed and cv2 has no phase set, so cv2 is expected as the next valid visit.
		final CarrierVisit actualCv = manager.findNextValidCarrierVisit( cv1, lineOp, "MATU4527103", false, false );
		
		assertEquals( cv2.getCvId(), actualCv.getCvId() );		
	}

	public void testNextValidCarrierVisitNotFound()
		throws Exception {

		// With both visits departed, the expected result falls back to the starting visit cv1.
		cv2.setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);

		final CarrierVisit actualCv = manager.findNextValidCarrierVisit( cv1, lineOp, "MATU4527103", false, false );

		assertEquals( cv1.getCvId(), actualCv.getCvId() );
	}

}
