/*
 * Exercises the gate's chassis-profile tasks against a live persistence session. The tasks covered
 * are the adaptors looked up by bean name that require, select and reject chassis profiles, the
 * position rules on ChassisProfile itself, and the TEU limits coming from appointments and
 * exchange areas. Each test first removes active truck visits left under its own test key, then
 * builds its data in short startHibernateWithUser/endHibernate sessions. It runs an adaptor over a
 * TransactionAndVisitHolder and checks the messages collected. Several tests stand in for the
 * selectChassisProfile step by putting a profile set on the holder before the task under test
 * runs. Shared helpers submit transactions, replay the visit-wide position check and reset chassis
 * fields between cases.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.appointment.model.AppointmentTestData;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Each test reserves its own number through getTestKey, so the visits, containers and exchange
 * areas it creates don't collide with other tests' data. Chassis profiles use fixed ids such as
 * "20" and "40" across tests, so most tests clear them before building their own.
 */
public class ChassisProfileSaTestSuite extends BaseRoadTestCase implements GateConfigurationParameterConstants {

	/**
	 * Handed to the base test case through getPrefix.
	 */
	private static final String PREFIX = "CHP";
	/**
	 * Assertion texts shared by the position checks in test40ChassisPositions.
	 */
	private static final String ERROR_EXPECTED = "Error Expected";
	private static final String NO_ERROR_EXPECTED = "No Error Expected";
	/**
	 * Filled in setUp before each test and passed to every startHibernateWithUser call, so all
	 * sessions in a test run with the same user context.
	 */
	private UserContext _user;
    /**
     * Stage id given to every TransactionAndVisitHolder built here and to setNextStageId, so each
     * adaptor is run as at this one stage.
     */
    private static final String STAGE_ID__INGATE = "ingate";
	/**
	 * @param inName
	 */
	public ChassisProfileSaTestSuite(final String inName) {
		super(inName);
	}



	 /**
     * @see junit.framework.TestCase#setUp()
     */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		_user = getTestUserContextAtYrd1111();
	}
	
    /**
     * @see junit.framework.TestCase#tearDown()
     */
	@Override
	protected void tearDown() throws Exception
	{
	   super.tearDown();
	}
	   	
    /**
    * Test to verify whether rejectChassisProfileRequired is working as expected.
    */
    public void testChassisProfileRequired() throws Exception {
        // The test key doubles as the truck licence number of the visit, which is how both the
        // pre-clean and the finally block find it again through findTVActiveByTruckLicenseNbr.
        final long testKey = getTestKey(1);
        final String testId = String.valueOf(testKey);
        
        startHibernateWithUser(_user);
        // The gate is fetched in its own short session and then reused across the later sessions
        // of this test.
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        endHibernate();
		
		startHibernateWithUser(_user);
        // Deletes active visits left by an earlier aborted run under the same licence number, so
        // the visit created below is the only one; the same loop runs again in finally.
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        // Profiles are looked up by fixed ids, so leftovers from other tests would change which
        // profiles exist and how many match; they are cleared before and again after the test.
        clearChassisProfiles();
        endHibernate();
        
        try{
			// Setup test data.
    		{
            startHibernateWithUser(_user);
            // Test profiles.
            ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
            ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
    		chpro40.setChproHasCenterPins(true);
            ChassisProfile chpro40Only = ChassisProfile.findOrCreate("40ONLY", 2, null, null, null, null);
            endHibernate();
            
            // New TV.
            startHibernateWithUser(_user);
            TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId);
            endHibernate();
            
            // The adaptor bean is fetched once and reused for all three cases. Each case builds a
            // new holder and binds a new collector, so messages from one case can't be counted in
            // the next.
            final IGateTaskAdaptor rejectChassisProfileRequired = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileRequired");

    		// Chassis profile being null is ignored here.

            // ********************************************
            // Positive.
            // ********************************************
            { // Only 1 profile selected.
            	startHibernateWithUser(_user);
            	// The holder carries no transaction (last argument null), so
            	// rejectChassisProfileRequired is judged only on the profile set put on the
            	// holder.
            	TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
            	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                // Binding mc on the bound TransactionParms is what lets the assertions that follow
                // read the adaptor's messages from mc directly.
                TransactionParms.getBoundParms().setMessageCollector(mc);
            	// Simulate selectChassisProfile adaptor.
            	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
            	// Exactly one profile in the set is the accepted case: no error of any kind is
            	// expected.
            	profiles.add(chpro20);
                tranTv.setChassisProfiles(profiles);            	
            	
            	rejectChassisProfileRequired.execute(tranTv); 
            	assertFalse("MessageCollector has errors", mc.hasError());
            	endHibernate();
            }

            // ********************************************
            // Negative.
            // ********************************************
            { // Zero profiles.
            	startHibernateWithUser(_user);
            	final TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                TransactionParms.getBoundParms().setMessageCollector(mc);
                // Simulate selectChassisProfile adaptor.
	        	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
	            // An empty set, not null, stands for a selection that found nothing. Exactly one
	            // message is expected, the SEVERE GATE__CHASSIS_PROFILE_REQUIRED.
	            tranTv.setChassisProfiles(profiles);
	            rejectChassisProfileRequired.execute(tranTv);
	            
	            assertMessageCount(mc, 1);
	            assertHasMessage(mc, RoadPropertyKeys.GATE__CHASSIS_PROFILE_REQUIRED , MessageLevel.SEVERE);
            	endHibernate();
            }

            { // > 1 profile selected.
            	startHibernateWithUser(_user);
            	final TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
            	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                TransactionParms.getBoundParms().setMessageCollector(mc);
            	// Simulate selectChassisProfile adaptor.
            	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
            	// Two profiles in the set model an ambiguous selection; the single expected
            	// message changes to GATE__MULTIPLE_CHASSIS_PROFILES_MATCH.
            	profiles.add(chpro40);
            	profiles.add(chpro40Only);
                tranTv.setChassisProfiles(profiles);            	

    			rejectChassisProfileRequired.execute(tranTv);
	            
	            assertMessageCount(mc, 1);
	            assertHasMessage(mc, RoadPropertyKeys.GATE__MULTIPLE_CHASSIS_PROFILES_MATCH  , MessageLevel.SEVERE);
            	endHibernate();
            	
            }
    		}

        } 
        finally {
        	// Clean up.
        	startHibernateWithUser(_user);
            // Runs even when an assertion fails, so the next run's pre-clean finds nothing and the
            // shared profile ids are free for other tests.
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
            	Roastery.getHibernateApi().delete(tvdtls);
            }
            clearChassisProfiles();
            endHibernate();
        }
    }
    
    /**
    * Test selectChassisProfile adapter.
     */
    public void testSelectChassisProfile() throws Exception {
        final long testKey = getTestKey(2);
        final String testId = String.valueOf(testKey);
        
        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        endHibernate();

		startHibernateWithUser(_user);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        clearChassisProfiles();
        endHibernate();

        try {
        	// TV.
        	{
        		startHibernateWithUser(_user);
        		// tvdtls is created once and reused by every later session of this test; each case
        		// refreshes it first, so its state is reloaded from the database before the
        		// chassis fields are changed.
        		TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId);
        		endHibernate();

        		// Test profiles.
                startHibernateWithUser(_user);
        		ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
        		chpro40.setChproHasCenterPins(true);
        		// The length overall of 12.2 on "40" matters for the length cases further down,
        		// where only "20" at 6.1 is meant to match.
        		chpro40.setChproLengthOverall(12.2d);
                ChassisProfile chproOther = ChassisProfile.findOrCreate("OTHER", null, null, null, null, null);
                // OTHER has no TEU value and is prohibited. The expectations never count it:
                // chassis count 1 with only "40" and OTHER present gives exactly one match, "40".
                chproOther.setChproIsProhibited(true);
        		endHibernate();
			
			
	            // ********************************************
	            // Chassis count populated, but no TEUs.
	            // ********************************************
			    // Chassis count = 1 -> the only non-prohibited profile is selected.
	        	{
            		startHibernateWithUser(_user);
            		Roastery.getHibernateApi().refresh(tvdtls);
            		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
            		// resetChassisProfiles clears both the holder's profile set and every chassis
            		// field on the visit, so only the field set on the next line drives the
            		// selection.
            		resetChassisProfiles(tranTv);
	
            		tvdtls.setTvdtlsChassisCount(1);
            		// One match is expected. selectAndCheckProfile then also requires
            		// selectChassisProfile to have written that profile onto the visit with id
            		// "40".
            		selectAndCheckProfile(tranTv, 1, "40");
            		endHibernate();
	        	}
		    // Chassis total TEU = 2 -> the only non-prohibited profile is selected.
	        	{
            		startHibernateWithUser(_user);
            		Roastery.getHibernateApi().refresh(tvdtls);
            		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
            		resetChassisProfiles(tranTv);
	
            		// A total of 2 TEU matches "40", the only non-prohibited profile so far and
            		// itself 2 TEU.
            		tvdtls.setTvdtlsChassisTotalTeu(2);
            		selectAndCheckProfile(tranTv, 1, "40");
            		endHibernate();
	        	}
            		
				// More chassis profiles.
	        	{
                    startHibernateWithUser(_user);
                    // Adds "20" (1 TEU, 6.1 long), "40ONLY" (2 TEU) and "60" (3 TEU), giving five
                    // profiles, four of them not prohibited.
                    ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
                    chpro20.setChproLengthOverall(6.1d);
                    ChassisProfile.findOrCreate("40ONLY", 2, null, null, null, null);
                    ChassisProfile.findOrCreate("60", 3, null, null, null, null);
                    endHibernate();
	        	}

		    // Chassis count = 1 -> all non-prohibited profiles match.
	        	{
	        		startHibernateWithUser(_user);
	        		Roastery.getHibernateApi().refresh(tvdtls);
	        		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
	        		resetChassisProfiles(tranTv);

	        		tvdtls.setTvdtlsChassisCount(1);
	        		// With only a chassis count of one, all four non-prohibited single-segment
	        		// profiles match: 20, 40, 40ONLY and 60. The expected id is null because a
	        		// count other than 1 means no profile may be set on the visit.
	        		selectAndCheckProfile(tranTv, 4, null);
	        		endHibernate();
	        	}
                	
               	// ********************************************
               	// Populate exact chassis profile.
               	// ********************************************
           	    // Chassis id -> profile will be selected.
               	{
               		startHibernateWithUser(_user);
               		Roastery.getHibernateApi().refresh(tvdtls);
               		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
               		resetChassisProfiles(tranTv);
	
               		// Naming the profile on the visit is expected to make it the sole match,
               		// although count, TEU and length are all empty.
               		tvdtls.setTvdtlsChassisProfile(ChassisProfile.findById("20"));
           			selectAndCheckProfile(tranTv, 1, "20");
           			endHibernate();
               	}
	
           	    // Chassis length overall -> profile will be selected.
               	{
               		startHibernateWithUser(_user);
               		Roastery.getHibernateApi().refresh(tvdtls);
               		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
               		resetChassisProfiles(tranTv);
	
	        		// 6.1 equals the length overall of "20"; "40" is 12.2 and the others have
	        		// none, so one match, "20", is expected.
	        		tvdtls.setTvdtlsChassisLengthOverall(6.1d);
		            selectAndCheckProfile(tranTv, 1, "20");
		            endHibernate();
               	}
                	
			// Length tolerance.
               	{
               		startHibernateWithUser(_user);
               		Roastery.getHibernateApi().refresh(tvdtls);
               		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
               		// The tolerance is passed as a string parameter on the holder. With "1" the
               		// band around "20" runs from 6.1 - 1 = 5.1 to 6.1 + 1 = 7.1. The test expects
               		// matches at 7.1 and 5.1 and none at 8.2 or 4.
               		tranTv.put("lengthTolerance", "1");
               		// The reset touches only the profile set and the visit's chassis fields, so
               		// the tolerance stays on the holder for all four probes below.
               		resetChassisProfiles(tranTv);
	
				// Within tolerance (longer).
	        		tvdtls.setTvdtlsChassisLengthOverall(7.1d);
		            // 7.1 is exactly 1 above 6.1, at the tolerance, and is expected to match.
		            selectAndCheckProfile(tranTv, 1, "20");
		
			    // Outside tolerance (longer than tolerance).
               		resetChassisProfiles(tranTv);
		            // 8.2 is 2.1 above 6.1, past the tolerance, and 4.0 below the 12.2 of "40", so
		            // nothing matches.
		            tvdtls.setTvdtlsChassisLengthOverall(8.2d);
		            selectAndCheckProfile(tranTv, 0, null);
	
			// Outside tolerance (less than standard chassis length).
               		resetChassisProfiles(tranTv);
		            tvdtls.setTvdtlsChassisLengthOverall(4d);
		            // 4 is 2.1 below 6.1, outside the band, so nothing matches.
		            selectAndCheckProfile(tranTv, 0, null);
	
			    // Within tolerance (less than standard chassis length because of tolerance).
               		resetChassisProfiles(tranTv);
		            tvdtls.setTvdtlsChassisLengthOverall(5.1d);
		            // 5.1 is exactly 1 below 6.1 and is expected to match again.
		            selectAndCheckProfile(tranTv, 1, "20");
	
		            endHibernate();
               	}
	                	
		//  ********************************************
		//  TEUs populated (as opposed to just the chassis count).
		//  ********************************************
		// Chassis TEUs.
          		{
            		startHibernateWithUser(_user);
            		Roastery.getHibernateApi().refresh(tvdtls);
            		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
            		resetChassisProfiles(tranTv);
	
            		// Chassis1Teu 1 picks "20" and 3 picks "60". With 2, both "40" and "40ONLY"
            		// match, so the visit is left without a profile.
            		tvdtls.setTvdtlsChassis1Teu(1);
            		selectAndCheckProfile(tranTv, 1, "20");
	
              		resetChassisProfiles(tranTv);
		            tvdtls.setTvdtlsChassis1Teu(3);
		            selectAndCheckProfile(tranTv, 1, "60");
	
            		resetChassisProfiles(tranTv);
            		tvdtls.setTvdtlsChassis1Teu(2);
            		selectAndCheckProfile(tranTv, 2, null);
	
                	// Total Chassis TEU.
		    // Chassis total TEU = 3 -> only the 60 profile matches.
            		resetChassisProfiles(tranTv);
            		// A total of 3 TEU matches only "60" while no double profile exists yet.
            		tvdtls.setTvdtlsChassisTotalTeu(3);
            		selectAndCheckProfile(tranTv, 1, "60");
	
               		endHibernate();
          		}

       			// Doubles.
               	{
               		startHibernateWithUser(_user);
               		// The first double profile: a 1-TEU segment followed by a 2-TEU segment, 3 TEU
               		// in total. Adding it changes several expectations below compared with the
               		// runs above.
               		ChassisProfile.findOrCreate("2040", 1, 2, null, null, null);
               		endHibernate();
               	}
		    // Chassis count = 2.
           		{
               		startHibernateWithUser(_user);
               		Roastery.getHibernateApi().refresh(tvdtls);
               		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
					resetChassisProfiles(tranTv);
	
	                // Two chassis are expected to match only "2040", the one profile with two
	                // segments.
	                tvdtls.setTvdtlsChassisCount(2);
					selectAndCheckProfile(tranTv, 1, "2040");
		        	endHibernate();
           		}

		    // Chassis total TEU (ambiguous match)
           		{
               		startHibernateWithUser(_user);
               		Roastery.getHibernateApi().refresh(tvdtls);
               		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
               		resetChassisProfiles(tranTv);
	
	                // A total of 3 TEU now matches both "60" and "2040", so the count is 2 where
	                // the same value gave 1 before.
	                tvdtls.setTvdtlsChassisTotalTeu(3);
           			selectAndCheckProfile(tranTv, 2, null);
		        	endHibernate();
           		}
	    	    // Chassis TEUs.
	        	{
	        		startHibernateWithUser(_user);
	        		Roastery.getHibernateApi().refresh(tvdtls);
	        		TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
	        		resetChassisProfiles(tranTv);
	    	
	        		// The expectation leaves out "2040" although its first segment is also 1 TEU,
	        		// so a profile with more segments than the chassis values given is not
	        		// expected to match.
	        		tvdtls.setTvdtlsChassis1Teu(1);
	        		selectAndCheckProfile(tranTv, 1, "20");
	    		
	          		resetChassisProfiles(tranTv);
		            tvdtls.setTvdtlsChassis1Teu(3);
		            selectAndCheckProfile(tranTv, 1, "60");
	    	
	        		resetChassisProfiles(tranTv);
	        		tvdtls.setTvdtlsChassis1Teu(2);
	        		selectAndCheckProfile(tranTv, 2, null);
	    		
	            	// Total Chassis TEU.
	        		resetChassisProfiles(tranTv);
	        		tvdtls.setTvdtlsChassisTotalTeu(3);
	        		// A total of 3 TEU again gives two matches, "60" and "2040".
	        		selectAndCheckProfile(tranTv, 2, null);
	    	        	
	    		    // Chassis TEUs (compatible)
	        		resetChassisProfiles(tranTv);
		        // Giving both segment values, 1 then 2, narrows the match to "2040" alone.
		        tvdtls.setTvdtlsChassis1Teu(1);
		        tvdtls.setTvdtlsChassis2Teu(2);
		        selectAndCheckProfile(tranTv, 1, "2040");
	
               		endHibernate();
	            }
        	}
		} 
        	finally {
        		// clean up.
            		startHibernateWithUser(_user);
                // Same cleanup as the pre-clean, run even when an assertion fails.
                for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
                	Roastery.getHibernateApi().delete(tvdtls);
                }
                clearChassisProfiles();
                endHibernate();
        	}
    }

	/**
	 * Adapter runner.
	 */
	private static void selectAndCheckProfile(final TransactionAndVisitHolder inTranTv, final int inMatchingProfileCount, final String inMatchingProfileId) throws BizViolation {
        IGateTaskAdaptor selectChassisProfile = (IGateTaskAdaptor)Roastery.getBean("selectChassisProfile");
		selectChassisProfile.execute(inTranTv);
		assertEquals("# of matching profiles", inMatchingProfileCount, inTranTv.getChassisProfiles().size());
		if (inMatchingProfileCount == 1) {
			assertNotNull("No chassis profile selected", inTranTv.getTv().getTvdtlsChassisProfile());
			assertEquals("Selected chassis profile id", inMatchingProfileId, inTranTv.getTv().getTvdtlsChassisProfile().getChproId());
		} else {
			assertNull("Unexpected profile selected", inTranTv.getTv().getTvdtlsChassisProfile());
	}
	}

   
    /**
    * Test getSupportedPositions.
     */
    public void testChassisProfileSupportedPositions() throws Exception {
        final long testKey = getTestKey(3);
        final String testId = String.valueOf(testKey);
        
   		startHibernateWithUser(_user);
        // Only makes sure the test gate exists; this test creates no visit, but it still runs the
        // same visit cleanup as the others.
        RoadTestUtils.findOrCreateTestGate();
        endHibernate();
        
		startHibernateWithUser(_user);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        clearChassisProfiles();
        endHibernate();
        
        try{
    		startHibernateWithUser(_user);
    		// Data and all assertions share one session. The ids here ("40nopins", "20-40", "4x40"
    		// and so on) range from one to four segments, and center pins are set explicitly where
    		// the 20' expectations depend on them.
    		ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
    		chpro40.setChproHasCenterPins(true);
    		chpro40.setChproLengthOverall(12.2d);
            ChassisProfile chproOther = ChassisProfile.findOrCreate("OTHER", null, null, null, null, null);
            chproOther.setChproIsProhibited(true);
            ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
            chpro20.setChproLengthOverall(6.1d);
            ChassisProfile chpro40Only = ChassisProfile.findOrCreate("40nopins", 2, null, null, null, null);
            chpro40Only.setChproHasCenterPins(false);
            ChassisProfile chpro60 = ChassisProfile.findOrCreate("60", 3, null, null, null, null);
            ChassisProfile chpro2040 = ChassisProfile.findOrCreate("20-40", 1, 2, null, null, null);
            chpro2040.setChproHasCenterPins(true);
            ChassisProfile chpro4020 = ChassisProfile.findOrCreate("40-20", 2, 1, null, null, null);
            chpro4020.setChproHasCenterPins(true);
            ChassisProfile chpro4040 = ChassisProfile.findOrCreate("40-40", 2, 2, null,null,null);
            chpro4040.setChproHasCenterPins(true);
            ChassisProfile chpro4040Only = ChassisProfile.findOrCreate("40-40no pins", 2, 2, null,null,null);
            chpro4040Only.setChproHasCenterPins(false);
			// 4 x 40
            ChassisProfile chpro440 = ChassisProfile.findOrCreate("4x40", 2, 2, 2, 2, null);
            chpro440.setChproHasCenterPins(true);
            ChassisProfile chpro440Only = ChassisProfile.findOrCreate("4x40nopins", 2, 2, 2, 2, null);
            chpro440Only.setChproHasCenterPins(false);
            
            // Validate.
            
            {
				// printProfile only logs. The assertions compare both the size of the position set
				// and the comma-joined text from getSupportedPositionsText, which is the empty
				// string when no position exists.
				printProfile(chpro20);
	            // A single 1-TEU segment offers position 1 to a 20' box and nothing to a 40'.
	            Set<Integer> positions = chpro20.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 1, positions.size());
	            assertEquals("20' positions", "1", chpro20.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro20.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 0, positions.size());
	            assertEquals("40' positions", "", chpro20.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }
            
            {
				printProfile(chpro40Only);
	            // Without center pins, a 2-TEU segment takes no 20' box at all, only a 40' at
	            // position 2.
	            Set<Integer> positions = chpro40Only.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 0, positions.size());
	            assertEquals("20' positions", "", chpro40Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro40Only.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 1, positions.size());
	            assertEquals("40' positions", "2", chpro40Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro40);
	            // With center pins, the same 2-TEU segment offers 20' positions 1, 2 and 3, and
	            // the 40' stays at 2, the middle of that range.
	            Set<Integer> positions = chpro40.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 3, positions.size());
	            assertEquals("20' positions", "1,2,3", chpro40.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro40.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 1, positions.size());
	            assertEquals("40' positions", "2", chpro40.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro60);
	            // A 3-TEU segment spans positions 1 to 5 with 40' positions 2 and 4. In these
	            // expectations a segment of n TEU covers 2n - 1 numbers and a 40' sits on the even
	            // ones. No center pins are set here, yet 20' positions are expected.
	            Set<Integer> positions = chpro60.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 5, positions.size());
	            assertEquals("20' positions", "1,2,3,4,5", chpro60.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro60.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 2, positions.size());
	            assertEquals("40' positions", "2,4", chpro60.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro2040);
	            // Segments share one running scale with one number skipped between them. The 1-TEU
	            // segment takes 1, position 2 is skipped, and the 2-TEU segment takes 3 to 5, so
	            // its 40' sits at 4.
	            Set<Integer> positions = chpro2040.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 4, positions.size());
	            assertEquals("20' positions", "1,3,4,5", chpro2040.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro2040.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 1, positions.size());
	            assertEquals("40' positions", "4", chpro2040.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro4020);
	            // Reversed order: the 2-TEU segment takes 1 to 3 with its 40' at 2, position 4 is
	            // skipped, and the 1-TEU segment takes 5.
	            Set<Integer> positions = chpro4020.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 4, positions.size());
	            assertEquals("20' positions", "1,2,3,5", chpro4020.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro4020.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 1, positions.size());
	            assertEquals("40' positions", "2", chpro4020.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro4040Only);
	            // Two 2-TEU segments without pins span 1 to 3 and 5 to 7 with 4 skipped. Only 40'
	            // boxes fit, at 2 and 6.
	            Set<Integer> positions = chpro4040Only.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 0, positions.size());
	            assertEquals("20' positions", "", chpro4040Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro4040Only.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 2, positions.size());
	            assertEquals("40' positions", "2,6", chpro4040Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro4040);
	            // With pins, every number of 1 to 3 and 5 to 7 is open to a 20' box, six positions
	            // in all.
	            Set<Integer> positions = chpro4040.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 6, positions.size());
	            assertEquals("20' positions", "1,2,3,5,6,7", chpro4040.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro4040.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 2, positions.size());
	            assertEquals("40' positions", "2,6", chpro4040.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro440Only);
	            Set<Integer> positions = chpro440Only.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 0, positions.size());
	            assertEquals("20' positions", "", chpro440Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro440Only.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            // Four segments step by 4, giving 40' positions 2, 6, 10 and 14; without pins no
	            // 20' position is offered.
	            assertEquals("# of 40' positions", 4, positions.size());
	            assertEquals("40' positions", "2,6,10,14", chpro440Only.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chpro440);
	            Set<Integer> positions = chpro440.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            // The 20' positions leave out the skipped numbers 4, 8 and 12, so the four
	            // 3-number segments give twelve.
	            assertEquals("# of 20' positions", 12, positions.size());
	            assertEquals("20' positions", "1,2,3,5,6,7,9,10,11,13,14,15", chpro440.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chpro440.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 4, positions.size());
	            assertEquals("40' positions", "2,6,10,14", chpro440.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            {
				printProfile(chproOther);
	            // OTHER, with no TEU value and marked prohibited, is expected to offer no position
	            // for either length.
	            Set<Integer> positions = chproOther.getSupportedPositions(EquipBasicLengthEnum.BASIC20);
	            assertEquals("# of 20' positions", 0, positions.size());
	            assertEquals("20' positions", "", chproOther.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));

	            positions = chproOther.getSupportedPositions(EquipBasicLengthEnum.BASIC40);
	            assertEquals("# of 40' positions", 0, positions.size());
	            assertEquals("40' positions", "", chproOther.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
            }

            endHibernate();

        } 
        finally {
        	// clean up.
            startHibernateWithUser(_user);
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
            	Roastery.getHibernateApi().delete(tvdtls);
            }
            clearChassisProfiles();
            endHibernate();
        }
	}
    

    /**
     * Test to verify whether RejectChassisProfileAppointmentTeuExceeded is working as expected.
     */
    public void testChassisProfileTeuExceedsAppointment() throws Exception {
        final long testKey = getTestKey(4);
        final String testId = String.valueOf(testKey);
        
        // Builds the appointment and its quota rule for the requested date from
        // getEffectiveDate(1).
        AppointmentTestData data = new AppointmentTestData();
        data.setRequestedDate(getEffectiveDate(1));
                
        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        endHibernate();
		
		startHibernateWithUser(_user);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        clearChassisProfiles();
        
        // Create an appointment with chassis profile total TEU set to 2.
        TruckVisitAppointmentQuotaRule tvaRule = data.getTvRule();
		tvaRule.extendSlotEndTime(true);
        TruckVisitAppointment tva = data.createTva(0);
        // The appointment allows 2 TEU of chassis, and the visit below declares 3. That gap is
        // what RejectChassisProfileAppointmentTeuExceeded is expected to flag.
        tva.setTvapptChassisTotalTeu(2);
        // Only the key is kept: each later session loads the appointment again by gkey instead of
        // reusing the entity from this session.
        Long tvaGkey = tva.getTvapptGkey();
		
        endHibernate();
        
        try{
			// Setup test data.
    		{
    			// New TV - populate total TEU to 3.
    			startHibernateWithUser(_user);
    			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId);
    			TruckVisitAppointment tva1= (TruckVisitAppointment) Roastery.getHibernateApi().load(TruckVisitAppointment.class, tvaGkey);
    			// The visit refers to the appointment by number, while the holder below gets the
    			// entity itself through setTvAppt.
    			tvdtls.setTvdtlsTvAppointmentNbr(tva1.getApptNbr());
    			tvdtls.setTvdtlsChassisTotalTeu(3);
    			endHibernate();
			
    			// Chassis Profile - Set total TEU to 2.
    			startHibernateWithUser(_user);
    			ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
    			chpro40.setChproHasCenterPins(true);
    			chpro40.setChproLengthOverall(12.2d);
    			endHibernate();
            
    			// SUT
    			startHibernateWithUser(_user);
    			Roastery.getHibernateApi().refresh(tvdtls);
    			TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
    			TruckVisitAppointment tva2 = (TruckVisitAppointment) Roastery.getHibernateApi().
    				load(TruckVisitAppointment.class, tvaGkey);
    			tranTv.setTvAppt(tva2);
    			
    			// Constructed directly instead of being fetched by bean name like the other
    			// adaptors in this suite.
    			RejectChassisProfileAppointmentTeuExceeded rejectApptTeu = new RejectChassisProfileAppointmentTeuExceeded();
    			rejectApptTeu.execute(tranTv); 
    			
    			RoadBizUtil.getMessageCollector();
    			// This test binds no collector of its own, so the assertion reads whatever
    			// RoadBizUtil.getMessageCollector() returns for the current context. It expects a
    			// SEVERE GATE__CHASSIS_APPOINTMENT_TEU_EXCEEDED there.
    			assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__CHASSIS_APPOINTMENT_TEU_EXCEEDED, MessageLevel.SEVERE);
    			endHibernate();
    		}
        } 
        finally {
        	// Clean up.
        	startHibernateWithUser(_user);
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
            	Roastery.getHibernateApi().delete(tvdtls);
            }
            clearChassisProfiles();
            endHibernate();
        }
    }    
  

    /**
     * A chassis profile with a single 20' slot must reject a 40' container.
     */
    public void test20ChassisWontTake40Container() throws Exception {
        final long testKey = getTestKey(5);
        final String testId = String.valueOf(testKey);
        
        startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        endHibernate();
		
		startHibernateWithUser(_user);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        clearChassisProfiles();
        endHibernate();
        
        try{
            // Chassis profile - one 20 slot.
            startHibernateWithUser(_user);
            ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
            endHibernate();
            
            startHibernateWithUser(_user);
    		// 40 ISO.
            EquipType.findOrCreateEquipType("4200");
            // A fixed text plus the test key keeps the container id unique per test, and the
            // translated message below is checked for it.
            String ctrId = "CHPU" + String.valueOf(testKey);
            Container.findOrCreateContainer(ctrId, "4200", DataSourceEnum.TESTING);

         	// Set up the truck visit.
            TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId);
            // The profile is set directly on the visit, and the holder's set below mirrors it
            // instead of running selectChassisProfile.
            tvdtls.setTvdtlsChassisProfile(chpro20);
			TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.TC, Long.valueOf(testKey));
	        // Position 2 lies outside what "20" offers: position 1 for a 20' box and none for a
	        // 40', as testChassisProfileSupportedPositions asserts.
	        tran.setTranCtrTruckPosition(2);
	        tran.setTranCtrNbr(ctrId);
            endHibernate();
    		
        	IGateTaskAdaptor readContainer = (IGateTaskAdaptor)Roastery.getBean("readContainer");
        	IGateTaskAdaptor rejectBadTruckPosition = (IGateTaskAdaptor)Roastery.getBean("rejectBadTruckPosition");
            
            startHibernateWithUser(_user);
        	TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, tran);
        	MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            TransactionParms.getBoundParms().setMessageCollector(mc);
        	// Simulate selectChassisProfile adaptor.
        	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
        	profiles.add(chpro20);
            tranTv.setChassisProfiles(profiles);            	
           	
        	// readContainer runs first so the container is read onto the transaction before
        	// rejectBadTruckPosition judges its position.
        	readContainer.execute(tranTv);
        	rejectBadTruckPosition.execute(tranTv);
        	
        	assertTrue("MessageCollector has errors", mc.hasError());
        	assertHasMessage(ContextHelper.getThreadMessageCollector(), RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, MessageLevel.SEVERE);
            
            // Takes the first collected message, so it relies on the position message being first.
            // It translates that message to check that its parameters reach the text: profile id,
            // container id and position.
            UserMessage msg = (UserMessage)ContextHelper.getThreadMessageCollector().getMessages().get(0);
            MessageTranslator translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
            String message = translator.getMessage(msg.getMessageKey(), msg.getParms());

			assertTrue("Missing parameter 20",message.contains("20"));
			// The literal has to equal ctrId, which is "CHPU" plus the test key, so it holds only
			// while getTestKey(5) yields 1705.
			assertTrue("Missing parameter CHPU1705",message.contains("CHPU1705"));
			assertTrue("Missing parameter 2",message.contains("position 2"));

        	endHibernate();
	
        } 
        finally {
        	// Clean up.
        	startHibernateWithUser(_user);
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
            	Roastery.getHibernateApi().delete(tvdtls);
            }
            clearChassisProfiles();
            endHibernate();
        }
    }    
    /**
     * If the Chassis Profile has been marked as Prohibited then raise an error.
     * @throws BizViolation Biz Violation.
     */
    public void testChassisProfileNotSupportedChassisProfileProhibited() throws BizViolation {
    	// The three NotSupported tests cancel leftover visits instead of deleting them, and create
    	// the visit with the thread's facility.
    	String testId = String.valueOf(getTestKey(6));
    	startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit(); 
		}
		clearChassisProfiles();
		endHibernate();

		startHibernateWithUser(_user);
		ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
		// Marking the profile prohibited is the condition the adaptor is expected to report as
		// GATE__CHASSIS_PROFILE_NOT_SUPPORTED.
		chpro20.setChproIsProhibited(Boolean.TRUE);
		endHibernate();
		
		try{
			startHibernateWithUser(_user);
			Gate gate = RoadTestUtils.findOrCreateTestGate();
			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			tvdtls.setTvdtlsChassisProfile(chpro20);
			// The holder carries no transaction and no profile set; the adaptor only has the
			// profile stored on the visit.
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupported");
			task.execute(dao);
			assertTrue(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED));
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			// endHibernate sits in finally so the session opened inside try is closed whether the
			// assertions pass or not.
			endHibernate();
		}
	}

	/**
	 * If the chassis profile has not been picked at the gate then raise no error.
	 * @throws BizViolation Biz Violation.
	 */
	public void testChassisProfileNotSupportedNoChassisProfile() throws BizViolation {
		String testId = String.valueOf(getTestKey(7));
		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			// No profile is created or put on the visit in this test, and chassis profiles are not
			// cleared here either.
			tv.cancelTruckVisit();
		}
		endHibernate();

		try{
			startHibernateWithUser(_user);
			Gate gate = RoadTestUtils.findOrCreateTestGate();
			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupported");
			task.execute(dao);
			// Without a profile on the visit, the not-supported message must be absent.
			assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED));
			
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			endHibernate();
		}
	}

	/**
	 * If the chassis profile has been marked as not prohibited then raise no error.
	 * @throws BizViolation Biz Violation.
	 */
	public void testChassisProfileNotSupportedChassisProfileNotProhibited() throws BizViolation {
		String testId = String.valueOf(getTestKey(8));
		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();

		startHibernateWithUser(_user);
		ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
		// Explicitly not prohibited, the mirror of the prohibited case above; the message must be
		// absent.
		chpro20.setChproIsProhibited(Boolean.FALSE);
		endHibernate();
		
		try{
			startHibernateWithUser(_user);
			Gate gate = RoadTestUtils.findOrCreateTestGate();
			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			tvdtls.setTvdtlsChassisProfile(chpro20);
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupported");
			task.execute(dao);
			assertFalse(RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED));
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			endHibernate();
		}
	}

	/**
	 * If the truck visit has neither a chassis profile nor an exchange area then raise no error.
	 * @throws BizViolation Biz Violation.
	 */
	public void testChassisProfileNotSupportedChassisProfileAtExchangeAreaWithoutChassisProfile() throws BizViolation{
		String testId = String.valueOf(getTestKey(9));

		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();

		try{
			startHibernateWithUser(_user);
			Gate gate = RoadTestUtils.findOrCreateTestGate();
			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			// Neither a profile nor a transaction with an exchange area is present. No error of
			// any kind may be recorded, a broader check (hasError) than the single message key
			// used in the tests above.
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupportedAtExchangeArea");
			task.execute(dao);
			assertFalse(RoadBizUtil.getMessageCollector().hasError());
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			endHibernate();
		}
	}
	
	/**
	 * If the truck visit contains a chassis profile with total TEU less than the max. allowed truck limit 
	 * for the exchange area of the transaction and has no exchange lane 
	 * associated then no error should be raised.
	 * @throws BizViolation Biz Violation.
	 */
	public void testTruckVisitDetailsExchangeAreaSupportsChsProfileTotalTeuNoExchangeLane() throws BizViolation{
	    String testId = String.valueOf(getTestKey(11));
        TruckTransaction tran = null;
        
		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();
		
		// Chassis profile with total TEU less than max. allowed limit for the related Exchange Area
		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		final ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, null, null, null, null);
		// Exchange Area
		ExchangeArea area = ExchangeArea.findOrCreate(testId);
		assertNotNull(area);
		// Exchange Area with max truck limit of 2 TEU
		area.setXchareaMaxTruckLength(2);
		endHibernate();

		try{
			startHibernateWithUser(_user);
			final TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			// set chassis profile with 1 TEU
			tvdtls.setTvdtlsChassisProfile(chpro20);
			// The visit's next stage matches the stage the holder is built with.
			tvdtls.setNextStageId(STAGE_ID__INGATE);
			final TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			// The area reaches the adaptor through the transaction: its id is set on tran, and
			// tran is put on the holder.
			tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
			tran.setTranExchangeAreaId(area.getXchareaId());
			dao.setTran(tran);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupportedAtExchangeArea");
			task.execute(dao);
			assertFalse(RoadBizUtil.getMessageCollector().hasError());
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			// The transaction is cancelled rather than deleted on the way out; tran is still null
			// only if setup failed before it was created.
			if(tran!=null){
				tran.setTranStatus(TranStatusEnum.CANCEL);
			}
			endHibernate();
		}
	}
	
	/**
	 * If the truck visit contains a chassis profile with total TEU greater than the max. allowed truck limit 
	 * for the exchange area maintained on the truck visit and has no exchange lane 
	 * associated then error should be raised.
	 * @throws BizViolation Biz Violation.
	 */
	public void testTruckVisitDetailsExchangeAreaMaxTeuLessThanChsProfileTotalTeuNoExchangeLane() throws BizViolation{
		String testId = String.valueOf(getTestKey(13));
        TruckTransaction tran = null;

		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();
		
		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		// Here "20" is created with two 1-TEU segments, 2 TEU in total, which exceeds the area's
		// limit of 1.
		final ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, 1, null, null, null);
		// Exchange Area
		ExchangeArea area = ExchangeArea.findOrCreate(testId);
		assertNotNull(area);
		// Exchange Area with max truck limit of 1 TEU
		area.setXchareaMaxTruckLength(1);
		endHibernate();

		try{
			startHibernateWithUser(_user);
			final TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			// chassis profile with 2 TEU
			tvdtls.setTvdtlsChassisProfile(chpro20);
			tvdtls.setNextStageId(STAGE_ID__INGATE);
			final TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
			tran.setTranExchangeAreaId(area.getXchareaId());
			// Unlike the next test, tran is not put on the holder. The expected error relies on
			// the area being reachable from the visit once maintainExchangeArea has run.
			tvdtls.maintainExchangeArea();
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupportedAtExchangeArea");
			task.execute(dao);
			assertTrue("Error expected as Exchange Area does not support chassis profile's total TEU ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED_AT_INTERCHANGE));
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			if(tran!=null){
				tran.setTranStatus(TranStatusEnum.CANCEL);
			}
			endHibernate();
		}
	}
	
	/**
	 * If the truck visit contains a chassis profile with total TEU greater than the max. allowed truck limit 
	 * for the exchange area of the transaction and has no exchange lane 
	 * associated then error should be raised.
	 * @throws BizViolation Biz Violation.
	 */
	public void testTransactionExchangeAreaMaxTeuLessThanChsProfileTotalTeuNoExchangeLane() throws BizViolation{
		String testId = String.valueOf(getTestKey(15));
		TruckTransaction tran = null;

		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();
		
		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		final ChassisProfile chpro20 = ChassisProfile.findOrCreate("20", 1, 1, null, null, null);
		// Exchange Area
		ExchangeArea area = ExchangeArea.findOrCreate(testId);
		assertNotNull(area);
		// Exchange Area with max truck limit of 1 TEU
		area.setXchareaMaxTruckLength(1);
		endHibernate();

		try{
			startHibernateWithUser(_user);
			final TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			// chassis profile with 2 TEU
			tvdtls.setTvdtlsChassisProfile(chpro20);
			tvdtls.setNextStageId(STAGE_ID__INGATE);
			final TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
			tran.setTranExchangeAreaId(area.getXchareaId());
			// Same data as the test above, but here the area reaches the adaptor through the
			// holder's transaction rather than through the visit.
			dao.setTran(tran);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("rejectChassisProfileNotSupportedAtExchangeArea");
			task.execute(dao);
			assertTrue("Error expected as Exchange Area does not support chassis profile's total TEU ", RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CHASSIS_PROFILE_NOT_SUPPORTED_AT_INTERCHANGE));
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			if(tran!=null){
				tran.setTranStatus(TranStatusEnum.CANCEL);
			}
			endHibernate();
		}
	}
	
	/**
	 * If no active chassis profile exists then selectChassisProfile should create and pick
	 * the default chassis profile.
	 * @throws BizViolation Biz Violation.
	 */
	public void testDefaultChassisProfile() throws BizViolation{

		String testId = String.valueOf(getTestKey(16));
		TruckTransaction tran = null;
		startHibernateWithUser(_user);
		for (TruckVisitDetails tv : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId)) {
			tv.cancelTruckVisit();
		}
		clearChassisProfiles();
		endHibernate();

		startHibernateWithUser(_user);
		Gate gate = RoadTestUtils.findOrCreateTestGate();
		ExchangeArea area = ExchangeArea.findOrCreate(testId);
		ExchangeLane lane = ExchangeLane.findOrCreate(testId, area);
		assertNotNull(area);
		assertNotNull(lane);
		endHibernate();

		try{
			startHibernateWithUser(_user);
			// The same query runs before and after the adaptor. It counts zero active profiles
			// first, which relies on clearChassisProfiles above, and one afterwards.
			DomainQuery dqChassisProfile = QueryUtils.createDomainQuery("ChassisProfile").addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE ));
			assertEquals("Count of Chassis Profiles", 0, Roastery.getHibernateApi().findCountByDomainQuery(dqChassisProfile));
			TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId, ContextHelper.getThreadFacility());
			assertNotNull(tvdtls);
			tvdtls.setNextStageId(STAGE_ID__INGATE);
			// The lane is set on both the visit and the transaction, and the area id on the
			// transaction.
			tvdtls.setTvdtlsExchangeLane(lane);
			TransactionAndVisitHolder dao = new TransactionAndVisitHolder(gate, STAGE_ID__INGATE, tvdtls, null);
			tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
			tran.setTranExchangeAreaId(area.getXchareaId());
			tran.setTranExchangeLane(lane);
			dao.setTran(tran);
			final IGateTaskAdaptor task = (IGateTaskAdaptor)Roastery.getBean("selectChassisProfile");
			task.execute(dao);
			assertEquals("Count of Chassis Profiles", 1,
					Roastery.getHibernateApi().findCountByDomainQuery(dqChassisProfile));
			assertNotNull("Chassis Profile", tvdtls.getTvdtlsChassisProfile());
			// The profile created when no active one exists is expected to get the id "40" and to
			// be set on the visit.
			assertEquals("Expected Chassis Profile", "40", tvdtls.getTvdtlsChassisProfile().getChproId());
		} catch (BizViolation inBizViolation) {
			fail("No BizViolation Should be thrown");
		} finally{
			if (tran != null) {
				tran.setTranStatus(TranStatusEnum.CANCEL);
			}
			endHibernate();
		}
	}
	
    /**
    * Checks that containers placed on positions a 40' chassis profile does not support
    * are rejected, both per transaction and when the stage is done.
     */
    public void test40ChassisPositions() throws Exception {
        final long testKey = getTestKey(17);
        final String testId = String.valueOf(testKey);
        
   		startHibernateWithUser(_user);
        Gate gate = RoadTestUtils.findOrCreateTestGate();
        endHibernate();
        
		startHibernateWithUser(_user);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
        	Roastery.getHibernateApi().delete(tvdtls);
        }
        clearChassisProfiles();
        endHibernate();
        
        try{
        	// Chassis profiles.
    		startHibernateWithUser(_user);
    		ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
    		chpro40.setChproHasCenterPins(true);
    		endHibernate();

    		startHibernateWithUser(_user);
			// 40 ISO.
    		{
                EquipType.findOrCreateEquipType("4200");
                // Five ids derived from the test key. The first two get type 4200, as the 40'
                // boxes of this test, and the other three get 2200.
                String[] ctrIds = getCtrIds(testKey, 5);
                String ctr40Id1 = ctrIds[0];
                String ctr40Id2 = ctrIds[1];
                String ctr20Id1 = ctrIds[2];
                String ctr20Id2 = ctrIds[3];
                String ctr20Id3 = ctrIds[4];
                Container.findOrCreateContainer(ctr40Id1, "4200", DataSourceEnum.TESTING);
                Container.findOrCreateContainer(ctr40Id2, "4200", DataSourceEnum.TESTING);
                Container.findOrCreateContainer(ctr20Id1, "2200", DataSourceEnum.TESTING);
                Container.findOrCreateContainer(ctr20Id2, "2200", DataSourceEnum.TESTING);
                Container.findOrCreateContainer(ctr20Id3, "2200", DataSourceEnum.TESTING);		// 5th container is a 20.

             	// Set up the truck visit.
                TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, testId);
                // The visit holds "40" with center pins. Per the supported-positions test, a 20'
                // box fits at 1, 2 or 3 and a 40' only at 2.
                tvdtls.setTvdtlsChassisProfile(chpro40);
                endHibernate();

               	// Inbound.
               	{
               	
               		{
               			// Each block first cancels the visit's active transactions, so containers
               			// from earlier blocks don't occupy positions.
               			cancelAllTransactions(tvdtls);
               			// 20 at position 4 is rejected.
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                        // Position 4 lies outside 1 to 3, so the per-transaction check rejects the
                        // 20'.
                        submitTransaction(mc, testKey, tvdtls, ctr20Id1, 4, TranSubTypeEnum.RM, true);
                        assertTrue(ERROR_EXPECTED, mc.hasError());
                        assertHasMessage(mc, RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, MessageLevel.SEVERE);
                        
			// Same position without the position check.
                        MessageCollector mcOK = MessageCollectorFactory.createMessageCollector();
                        // The same container at 4 without the check leaves an accepted but
                        // misplaced transaction on the visit, and the stage-done check below is
                        // expected to catch it.
                        submitTransaction(mcOK, testKey, tvdtls, ctr20Id1, 4, TranSubTypeEnum.RM, false);
                        assertFalse(NO_ERROR_EXPECTED, mcOK.hasError());
               	
               		}
               		
				{
				// stageDonePositionOnTruckNotAvailableInbound. 		
						MessageCollector mcVisit = MessageCollectorFactory.createMessageCollector();
					// No transaction on the holder here; rejectBadTruckPosition is expected to
					// find the misplaced one among the visit's transactions.
					stageDone(mcVisit, tvdtls);
					assertTrue(ERROR_EXPECTED, mcVisit.hasError());
					assertHasMessage(mcVisit, RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, MessageLevel.SEVERE);
				}
               		
               		
               	}
               	
               	// Inbound.
               	{
               	
               		{
               			cancelAllTransactions(tvdtls);
               			// 20 at position 2 is accepted, 20 at position 5 is rejected.
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                	    // Position 2 lies inside 1 to 3 and passes. mc is shared with the next
                	    // submission, so the error asserted after it can only come from that one.
                	    submitTransaction(mc, testKey, tvdtls, ctr20Id1, 2, TranSubTypeEnum.RM, true);
                	    assertFalse(NO_ERROR_EXPECTED, mc.hasError());
                	    
                	    // Position 5 is beyond the 1 to 3 range of the single 2-TEU segment.
                	    submitTransaction(mc, testKey, tvdtls, ctr20Id2, 5, TranSubTypeEnum.RM, true);
                	    assertTrue(ERROR_EXPECTED, mc.hasError());
                        assertHasMessage(mc, RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, MessageLevel.SEVERE);
                        
			// Same position without the position check.
                        MessageCollector mcOK = MessageCollectorFactory.createMessageCollector();
                        // Again placed without the check, so the stage-done run below has a
                        // misplaced transaction to report.
                        submitTransaction(mcOK, testKey, tvdtls, ctr20Id2, 5, TranSubTypeEnum.RM, false);
                        assertFalse(NO_ERROR_EXPECTED, mcOK.hasError());
               	
               		}
               		
				{
				// stageDonePositionOnTruckNotAvailableInbound. 		
						MessageCollector mcVisit = MessageCollectorFactory.createMessageCollector();
					stageDone(mcVisit, tvdtls);
					assertTrue(ERROR_EXPECTED, mcVisit.hasError());
					assertHasMessage(mcVisit, RoadPropertyKeys.GATE__CHASSIS_PROFILE_WONT_TAKE_CONTAINER_INBOUND, MessageLevel.SEVERE);
				}
               		
               		
               	}
                
               	// Outbound 40 with 20s at positions 1 and 3.
               	{
               	
               		{
               			cancelAllTransactions(tvdtls);
               			// 20s at positions 1 and 3 are accepted.
                        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                    	    // 20' boxes at positions 1 and 3 both fit, the first under subtype TC
                    	    // and the second under RM.
                    	    submitTransaction(mc, testKey, tvdtls, ctr20Id1, 1, TranSubTypeEnum.TC, true);
                    	    assertFalse(NO_ERROR_EXPECTED, mc.hasError());
                   	    submitTransaction(mc, testKey, tvdtls, ctr20Id1, 3, TranSubTypeEnum.RM, true);
                   	    assertFalse(NO_ERROR_EXPECTED, mc.hasError());
                        
                // No position available.
                        submitTransaction(mc, testKey, tvdtls, ctr40Id1, 2, TranSubTypeEnum.DM, true);
                        assertTrue(ERROR_EXPECTED, mc.hasError());
                        assertHasMessage(mc, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND, MessageLevel.SEVERE);
               	
                // Placing the same 40' without the check gives the stage-done run below the
                // conflicting set it must report.
                MessageCollector mcOK = MessageCollectorFactory.createMessageCollector();
                submitTransaction(mcOK, testKey, tvdtls, ctr40Id1, 2, TranSubTypeEnum.DM, false);
                assertFalse(NO_ERROR_EXPECTED, mcOK.hasError());
               	
               		}
               		
			{
			// stageDonePositionOnTruckNotAvailableOutbound. 		
						MessageCollector mcVisit = MessageCollectorFactory.createMessageCollector();
					// The visit-wide check reports the outbound message for the placements made
					// without the check.
					stageDone(mcVisit, tvdtls);
					assertTrue(ERROR_EXPECTED, mcVisit.hasError());
					assertHasMessage(mcVisit, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_OUTBOUND, MessageLevel.SEVERE);
			}
               		
               		
               	}
    		}
                
        } 
        finally {
        	// Clean up.
            startHibernateWithUser(_user);
            for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId) ){
            	Roastery.getHibernateApi().delete(tvdtls);
            }
            clearChassisProfiles();
            endHibernate();
        }
	}
    

    // Submit a transaction.
    private void submitTransaction(MessageCollector inMc, Long inTestKey, TruckVisitDetails inTvdtls, String inCtrId, Integer inPosOnTruck, TranSubTypeEnum inTranType, boolean inCheckPositions) throws BizViolation
    {
    	IGateTaskAdaptor readContainer = (IGateTaskAdaptor)Roastery.getBean("readContainer");
    	IGateTaskAdaptor rejectBadTruckPosition = (IGateTaskAdaptor)Roastery.getBean("rejectBadTruckPosition");

    	{
        	startHibernateWithUser(_user);
        	TruckTransaction tran = TruckTransaction.create(inTvdtls, inTranType, inTestKey);
	        tran.setTranCtrTruckPosition(inPosOnTruck);
	        tran.setTranCtrNbr(inCtrId);
            	TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), STAGE_ID__INGATE, inTvdtls, tran);
            	TransactionParms.getBoundParms().setMessageCollector(inMc);
            	// Simulate selectChassisProfile adaptor.
            	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
            	// The set holds only the profile read from the visit passed in, standing in for
            	// what selectChassisProfile would have chosen.
            	profiles.add(inTvdtls.getTvdtlsChassisProfile());
                tranTv.setChassisProfiles(profiles);            	
             
            readContainer.execute(tranTv);    	
            if (inCheckPositions) {
            	rejectBadTruckPosition.execute(tranTv);
            }

            endHibernate();
    	}

    }

    // Run the truck position check for the whole visit, as at stage done.
    private void stageDone(MessageCollector inMc, TruckVisitDetails inTvdtls) throws BizViolation
    {
    	IGateTaskAdaptor rejectBadTruckPosition = (IGateTaskAdaptor)Roastery.getBean("rejectBadTruckPosition");

        startHibernateWithUser(_user);
       	TransactionParms.getBoundParms().setMessageCollector(inMc);
        TransactionAndVisitHolder tranTv = new TransactionAndVisitHolder(inTvdtls.getTvdtlsGate(), STAGE_ID__INGATE, inTvdtls, null);
    	// Simulate selectChassisProfile adaptor.
    	Set<ChassisProfile> profiles = new HashSet<ChassisProfile>();
    	profiles.add(inTvdtls.getTvdtlsChassisProfile());
        tranTv.setChassisProfiles(profiles);            	
     
        rejectBadTruckPosition.execute(tranTv);    	
        endHibernate();
	
    }

    // Cancel all active transactions.
    private void cancelAllTransactions(TruckVisitDetails inTvdtls)
    {
    	startHibernateWithUser(_user);
		// A BizViolation from one cancellation is swallowed, so the loop still tries the remaining
		// transactions.
		for (TruckTransaction tran : inTvdtls.getActiveTransactions()) {
			try {
				tran.cancelTransaction();
			} catch (BizViolation bv) {
        		// Okay.
            }
        }
            endHibernate();

    }

	// Helper.
	private void printProfile(final ChassisProfile inProfile)
	{
		LOGGER.info(inProfile.getChproId() + " [20' slots] " + inProfile.getSupportedPositionsText(EquipBasicLengthEnum.BASIC20));
		LOGGER.info(inProfile.getChproId() + " [40' slots] " + inProfile.getSupportedPositionsText(EquipBasicLengthEnum.BASIC40));
	}
	
	/**
	 * Clears the selected chassis profiles and all Chassis Profile information on Truck Visit Details.
	 * @param inTranTv
	 */
	private static void resetChassisProfiles(TransactionAndVisitHolder inTranTv) {
		inTranTv.setChassisProfiles(null);
		clearChassisAttributes(inTranTv.getTv());
	}

	/**
	 * Clears all Chassis Profile information on Truck Visit Details.
	 * @param inTvdtls
	 */
	private static void clearChassisAttributes(final TruckVisitDetails inTvdtls) {
		inTvdtls.setTvdtlsChassisProfile(null);
		inTvdtls.setTvdtlsChassisCount(null);
		inTvdtls.setTvdtlsChassisTotalTeu(null);
		inTvdtls.setTvdtlsChassisLengthOverall(null);
		inTvdtls.setTvdtlsChassisTotalTeu(null);
		inTvdtls.setTvdtlsChassis1Teu(null);
		inTvdtls.setTvdtlsChassis2Teu(null);
		inTvdtls.setTvdtlsChassis3Teu(null);
		inTvdtls.setTvdtlsChassis4Teu(null);
		inTvdtls.setTvdtlsChassis5Teu(null);
	}

	/**
	 * @see BaseRoadTestCase#getPrefix()
	 */
	@Override
	protected String getPrefix() {
		return PREFIX;
	}


    /**
     * Declared at the end of the class but static, so it is set up when the class loads, before
     * printProfile uses it.
     */
    private static final Logger LOGGER = Logger.getLogger(ChassisProfileSaTestSuite.class);


}
