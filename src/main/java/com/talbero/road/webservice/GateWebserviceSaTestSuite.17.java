package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.jdom.Element;
import org.jdom.Namespace;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase
        implements RoadTestConstants, IGateWebserviceTestHelper {

    /**
     * Returns the first task parameter whose id equals inParamId. Returns null when the task has
     * no parameter set or no id matches.
     */
    private GateBizTaskParam findBizTaskParam(GateBizTask inTask, String inParamId) {
        GateBizTaskParam param = null;

        Set params = inTask.getBiztaskParams();
        if (params != null) {
            Iterator itr = params.iterator();
            // Iteration stops at the first match, so only one of several equal ids is ever
            // returned.
            while (itr.hasNext() && (param == null)) {
                GateBizTaskParam bizTaskParam = (GateBizTaskParam) itr.next();
                if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
                    param = bizTaskParam;
                }
            }
        }
        return param;
    }

    private Calendar _appointmentTime;

    /**
     * Builds a quota rule set, a rule effective from April 1 to April 29, 2008, and one RF time
     * slot on April 15, 09:00 to 09:59. Runs in its own session and returns the slot's gkey. It
     * also leaves the requested time, April 15, 2008 at 14:30, in _appointmentTime.
     */
    private Serializable createAppointmentInfrastructure(String inRuleSetId) {
    	
    	startHibernateAtYard1111();

        // Effective date range of the appointment rule
        Date effectStartDate;
        Date effectEndDate;
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2008);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        effectStartDate = calendar.getTime();
        // Only the day changes, so the end is April 29, 2008 at 00:00, 28 days after the start.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        effectEndDate = calendar.getTime();

        Date startTimeDate;
        Date endTimeDate;
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is fixed at 1970-01-01, so only the time of day carries meaning: the rule
        // window is 09:00 to 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);
        endTimeDate = time.getTime();
        
        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2008);
        requestedDate.set(Calendar.MONTH, Calendar.APRIL);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        _appointmentTime = requestedDate;

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(inRuleSetId,
                "gatewebservice.");
        //Create a rule for the above ruleSet
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                inRuleSetId, "Created in gatewebservice-test",
                startTimeDate, endTimeDate, new Long(15L), new Long(60L), new Long(0L), null);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // The receive-full quota of 10 is set after creation, and the update below saves it in the
        // open session.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10L));
        Roastery.getHibernateApi().update(rule);

        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2008);
        expectedDate.set(Calendar.MONTH, Calendar.APRIL);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);
        Date expectedStartDate = expectedDate.getTime();
        // The slot ends at 09:59, inside the rule's 09:00 to 11:00 window and on a date within the
        // effective range.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();

        // Explicitly set the appt. start / end times of the timeslot
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate,
                GeneralTransactionTypeEnum.RF, expectedEndDate);
        // Only the key is returned, read after the session ends; the slot object itself belongs to
        // the closed session.
        endHibernate();
        return persistedSlot.getAtslotGkey();
    }
    
	/**
	 * Checks Swap of empty at outgate
	 * 
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testSwapEmptyCtrAtOutgate() throws BizViolation {
    	
    	String gateConfigId = "PNCT_GATE";
		String gateId = "PNCT";
		String gateConfigFile = "PNCT_gate_configuration.xml";
		
		// Slot names are the test id with a two-digit suffix; a key of 123 gives slots "12301" and
		// "12302".
		Long testKey = getTestKey(74);
		String[] ctrIds = getCtrIds(testKey, 2);
		String testId = String.valueOf(testKey);
		String slot1 = testId + "01";
		String slot2 = testId + "02";
		// Sized for exactly one transaction per submit; the response loops below write one key per
		// child element, so a response with more children would overrun this array.
		Long[] tranGkeys = new Long[1];
		
		// Cleanup runs in its own session and ends before setup starts, so leftovers from earlier
		// runs are gone when the same ids are recreated.
		startHibernateAtYard1111();
        //clean up existing Transactions
        clearTransactionsAndUnits(testKey, ctrIds);
		endHibernate();
		
		startHibernateAtYard1111();
        
		//Creating line operator
		LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
		//Creating equipment type
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		//Creating Edo
		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
		//Creating Edo Items
		EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(10), type2200);
		
		endHibernate();
		
		startHibernateAtYard1111();
		//Creating gate configuration
		String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
		// A Java assert runs only when assertions are enabled; the assertNotNull below checks the
		// configuration in every case.
		assert (xmlStr != null);
		GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
		assertNotNull("GateConfiguration not found", gateConfig);
		Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
		// The lane id equals the gate id, which matches the lane-id sent in every gate request.
		GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);
		// The truck visit request names trucking company UNKN, so that company must exist first.
		TruckingCompany.findOrCreateTruckingCompany("UNKN");
		endHibernate();
		

		startHibernateAtYard1111();
		// Creating Yard Equipment
        UnitFacilityVisit ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
        assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
        
        UnitFacilityVisit ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
        assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
		endHibernate();
		
		//Creating Truck Visit
		
		String xmlCreateTruckVisit = "<gate>\n" + 
		"  <create-truck-visit>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>ingate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck trucking-co-id=\"UNKN\" />\n" + 
		"    <driver card-id=\"62004\" />\n" + 
		"    <truck-visit gos-tv-key=\"114094\" />\n" + 
		"    <timestamp>2017-01-14T23:57:46</timestamp>\n" + 
		"  </create-truck-visit>\n" + 
		"</gate>";
		
        // The returned key is sent as tv-key, alongside the same gos-tv-key, in both later
        // submissions.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

		
		//Creating Transactions for Ingate
		String xmlSubmitTransIngate = "<gate>\n" + 
		"  <submit-multiple-transactions>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>ingate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck-visit gos-tv-key=\"114094\" tv-key=\""+ tvGkey +"\" />\n" + 
		"    <truck-transactions>\n" + 
		"\t<truck-transaction tran-type=\"DM\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\">\n" +
		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
		"          <accessory />\n" + 
		"        </container>\n" + 
		"      </truck-transaction>\n" + 
		"    </truck-transactions>\n" + 
		"  </submit-multiple-transactions>\n" + 
		"</gate>";
		
		Element eTrans = submitMultipleTransactions(xmlSubmitTransIngate, false);
	    
	    List<Element> transactionsIngate = eTrans.getChildren();
	    assertFalse("Multiple submit Response is Empty", transactionsIngate.isEmpty());
	    
	    Iterator itrTranListIngate = transactionsIngate.iterator();
	    
	    for (int i = 0; i < transactionsIngate.size(); i++) {
	      Element tranElement = (Element)itrTranListIngate.next();
	      // The tran-key attribute is read in the namespace of the response element itself.
	      tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
	    }
	    
	    for (int i = 0; i < tranGkeys.length; i++) {
			
			startHibernateAtYard1111();
			Long tranGkey = ((Long)tranGkeys[i]).longValue();
			TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			if (tran != null) {
				// At ingate the transaction is expected to be OK, subtype DM, on a
				// storage-category unit.
				assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
				assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
				assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUfv().getUfvUnit().getUnitCategory()
						.getName());
			}
			endHibernate();
		}
	    
		//Creating Transactions for Outgate  
		String xmlSubmitTransOutgate = "<gate>\n" + 
		"  <submit-multiple-transactions>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>outgate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck-visit gos-tv-key=\"114094\" tv-key=\""+ tvGkey +"\" />\n" + 
		"    <truck-transactions>\n" + 
		"      <truck-transaction tran-key=\""+tranGkeys[0]+"\" tran-type=\"DM\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
		ctrIds[1]+ "\">\n" + 
		"        <container eqid=\"" + ctrIds[1] + "\" type=\"2200\">\n" + 
		"          <accessory />\n" + 
		"        </container>\n" + 
		"      </truck-transaction>\n" + 
		"    </truck-transactions>\n" + 
		"  </submit-multiple-transactions>\n" + 
		"</gate>";
			
		Element eTransOutgate = submitMultipleTransactions(xmlSubmitTransOutgate, true);
	    
	    List<Element> transactionsOutgate = eTransOutgate.getChildren();
	    assertFalse("Multiple submit Response is Empty", transactionsOutgate.isEmpty());
	    
	    Iterator itrTranListOutgate = transactionsOutgate.iterator();
	    
	    for (int i = 0; i < transactionsOutgate.size(); i++) {
	          Element tranElementOutgate = (Element)itrTranListOutgate.next();
	          tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElementOutgate, "tran-key", tranElementOutgate.getNamespace());
	    }
	    
	    for (int i = 0; i < tranGkeys.length; i++) {
			
			startHibernateAtYard1111();
		    Long tranGkey = ((Long)tranGkeys[i]).longValue();
		      
		    TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		    
		    if (tran != null) {
		          // At outgate the same transaction must be COMPLETE; here the unit is read from
		          // the transaction directly rather than through its facility visit.
		          assertEquals("Tran " + i + "Status OK", "COMPLETE", tran.getTranStatus().getName());
		          assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
		          assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUnit().getUnitCategory().getName());
		    	}
		    endHibernate();
	    	}
	    
	  //Checks the swapped container departed and the original one is back in the yard
	    startHibernateAtYard1111();
	    UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
	    Unit departedUnit = 
	    		uf.findDepartedUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	    assertEquals("Unit " + ctrIds[1] + " is not departed", UnitVisitStateEnum.DEPARTED, departedUnit
	        .getUnitVisitState());
	    Unit yardUnit = 
	    		uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
	    assertEquals(
	        "Unit " + ctrIds[0] + " is not back to yard", 
	        UfvTransitStateEnum.S40_YARD, 
	        yardUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvTransitState());
	    endHibernate();
	}	
    /**
     * Checks Unit Departed At Outgate
     *
     * @throws BizViolation
     */
     public void testUnitDepartedAtOutgate() throws BizViolation {
        	
       	String gateConfigId = "NOLA_GATE";
 		String gateId = "NOLA";
 		String gateConfigFile = "NOLA_gate_configuration.xml";
 		Long testKey = getTestKey(75);
 		String[] ctrIds = getCtrIds(testKey, 1);
 	    String testId = String.valueOf(testKey);
 		String slot1 = testId + "01";
 		String xml;
 		Element eStageDoneResponse;
 		Namespace ns;
 		Long[] tranGkeys=new Long[1];
 		// Only the gkey survives the session; the visit object created below is tied to a session
 		// that ends, so the final check reloads it by this key.
 		Long ufvGkey = null;
 		startHibernateAtYard1111();
 		//clean up existing equipment
         clearTransactionsAndUnits(testKey, ctrIds);
 		endHibernate();
 		startHibernateAtYard1111();
 		
 		//clean up existing trucks
         clearExistingTruckVisit("1234");
 		endHibernate();
 		
 		startHibernateAtYard1111();
 		//Creating line operator
 		LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
 		//Creating equipment type
 		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
 		//Creating Edo
 		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
 		//Creating Edo Items
 		EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(10), type2200);
 		endHibernate();
 		startHibernateAtYard1111();
 		//Creating gate configuration
 		String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
 		assert (xmlStr != null);
 		GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
 		assertNotNull("GateConfiguration not found", gateConfig);
 		Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
 		GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);
 		//Creating Trucking company 
 		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
 		//Creating truck 
         Truck.findOrCreate("1234", "1234", tc, null, false);
 		endHibernate();
 		startHibernateAtYard1111();
 		// Creating Yard Equipment
        UnitFacilityVisit ufv = createYardImport( ctrIds[0], slot1);
         assertEquals("Last Yard Position", slot1, ufv.getLastYardPosition().getPosSlot());
         ufvGkey = ufv.getUfvGkey();
 		endHibernate();
        //Creating Truck Visit
 		String xmlCreateTruckVisit = "<gate>\n" + 
 		"  <create-truck-visit>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>ocrread</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck id=\"1234\" trucking-co-id=\"ACME\" />\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" />\n" + 
 		"    <timestamp>2017-01-14T23:57:46</timestamp>\n" + 
 		"  </create-truck-visit>\n" + 
 		"</gate>";
 		
         Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
         
 		//Creating Transactions for ocrread
 		String xmlSubmitTransOcrread = "<gate>\n" + 
 		"  <submit-multiple-transactions>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>ocrread</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" tv-key=\""+ tvGkey +"\" />\n" + 
 		"    <truck-transactions>\n" + 
 		"\t<truck-transaction tran-type=\"DI\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
 		ctrIds[0]+ "\">\n" + 
 		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
 		"          <accessory />\n" + 
 		"        </container>\n" + 
 		"      </truck-transaction>\n" + 
 		"    </truck-transactions>\n" + 
 		"  </submit-multiple-transactions>\n" + 
 		"</gate>";
 		Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);
 		//Stage-done for ocrread
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>ocrread</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         // Each stage-done must return a gate-response root holding a stage-done-response child.
         Element eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
 		
 		//Creating Transactions for pregate 
 		String xmlSubmitTransPreGate = "<gate>\n" + 
 		"  <submit-multiple-transactions>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>pregate</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" tv-key=\""+ tvGkey +"\" />\n" + 
 		"    <truck-transactions>\n" + 
 		"\t<truck-transaction tran-type=\"DI\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
 		ctrIds[0]+ "\">\n" + 
 		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
 		"          <accessory />\n" + 
 		"        </container>\n" + 
 		"      </truck-transaction>\n" + 
 		"    </truck-transactions>\n" + 
 		"  </submit-multiple-transactions>\n" + 
 		"</gate>";
 		eTrans = submitMultipleTransactions(xmlSubmitTransPreGate, false);
 		//Stage-done for pregate
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>pregate</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
         
         //Process Truck at outgate
         String processTruckXML="<gate>\n" +
 		"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
 		"    <gate-id>NOLA</gate-id>\n" +
 		"    <stage-id>outgate</stage-id>\n" +
 		"    <lane-id>NOLA</lane-id>\n" +
 		"    <truck id=\"1234\" />\n" +
 		"    <truck-visit gos-tv-key=\"114095\" />\n" +
 		"    <equipment>" +
 		"       <container eqid=" + "\"" + ctrIds[0] +"\"/>" +
 		"    </equipment>" +		
 		"<timestamp>2011-06-10T22:50:22</timestamp>\n" +
 		"</process-truck>\n" +
 		"</gate>";
         eResponse = invokeBasicWS(processTruckXML);
 		
         //Stage-done for outgate
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>outgate</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
         
         startHibernateAtYard1111();
         // The reload happens in a fresh session, after the outgate stage-done has run, so it sees
         // the transit state that the gate flow left.
         ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
         assertEquals("Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
         endHibernate();
 	}    
}
