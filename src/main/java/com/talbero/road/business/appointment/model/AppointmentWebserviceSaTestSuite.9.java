package com.talbero.road.business.appointment.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.jdom.Element;

/**
 * Tests for the appointment webservice. Each test uses its own test key so that container ids,
 * driver ids and message XML do not collide with other tests sharing the same data.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/**
	 * Creates a gate appointment, attaches it to a truck visit appointment, then sends an update
	 * for that truck visit appointment. The update must leave the truck visit with no gate
	 * appointments.
	 */
	public void testUpdateTruckVisitApptWithoutGateAppts() throws Exception {
		final Long testKey = 16665L;
    	// Container id built from the key, e.g. 16665 gives "APPT16665.1". The cleanup below uses
    	// the same id.
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	// Leftover units for the container are removed in their own session before the appointment
    	// cleanup, so each test starts from a fresh state.
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	// This relies on the formatted string having a ten-character date and one separator before
    	// the time. For a string like "2010-05-04T13:45:00", index 11 starts "13:45:00".
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr1);
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		endHibernate();

		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		//replace the %apptNbr% tag with actual appointment number of the gate appointment created before
		truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%",String.valueOf(apptNbr1));
    	Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
    	assertNotNull(tvApptNbr);
    	
		TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
    	assertNotNull(tvAppt);
    	assertEquals("Appointment Requested is for a different date",dateWithTime,tvAppt.getTvapptRequestedDate());
    	Set gappts = tvAppt.getTvapptGateApptSet();
    	assertNotNull(gappts);
    	// Fetched again in this session so that the set check uses an instance loaded here, not
    	// the one from the session ended above.
    	appt1 = getGateAppointment(apptNbr1);
    	assertTrue("The truck visit appointment should have the gate appointment in it",gappts.contains(appt1));
    	endHibernate();

    	startHibernateWithUser(getUserContext());
		String updateTvAppt = getMessageXml(testKey, "update-tv-appointment");
		//replace the %apptNbr% tag with actual appointment number of the truck visit appointment created before
		updateTvAppt = updateTvAppt.replaceFirst("%apptNbr%",String.valueOf(tvApptNbr));
    	// The number returned by the update replaces the earlier one, and the checks below read
    	// that appointment.
    	tvApptNbr = getTruckVisitAppointmentNbr(updateTruckVisitAppointment(updateTvAppt, dateWithTime, reqtime));
    	assertNotNull(tvApptNbr);
    	
		tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
    	assertNotNull(tvAppt);
    	gappts = tvAppt.getTvapptGateApptSet();
    	// A null gate appointment set counts as passing, just like an empty one.
    	if(gappts!=null){
    	    assertTrue("TruckVisit appointment should not have any gate appointments associated to it",gappts.isEmpty());
    	}
    	endHibernate();
	}
	
	/**
	 * Test to verify that a gate appointment can be created without specifying a container type
	 *
	 * @throws Exception
	 */
	public void testCreateAppointmentWithNoEquipmentType() throws Exception {
		// Setup matches the other tests. Only the message XML for this key differs, and it leaves
		// out the container type.
		final Long testKey = 16666L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		EquipType eqType = appt.getGapptCtrEquipType();
		// With no type in the request, the appointment must carry no equipment type rather than a
		// default one.
		assertNull(eqType);
		endHibernate();

	}


    /**
     * Tests cancel of a gate appointment
     * @throws Exception
     */
    public void testCreateAndCancelAppointment() throws Exception{
    	// The appointment here creates its own unit, so cancelling it is expected to remove that
    	// unit.
    	final Long testKey = 16667L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
    	endHibernate();


        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		// The unit must exist before the cancel, otherwise the check after the cancel would pass
		// trivially.
		assertNotNull(appt.getGapptUnit());
		
		String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
		cancelAppointmentUsingNbr(cancelAppointment,String.valueOf(apptNbr),null);
		endHibernate();

		startHibernateWithUser(getUserContext());
		Container ctr = Container.findContainer(ctrId);
    	assertNotNull(ctr);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		// Looked up in a new session so that the result reflects the committed cancel.
		Unit  unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		// The unit created by the appointment must be gone once the appointment is cancelled.
		assertNull(unit);
		endHibernate();
    }

    /**
     * Tests cancel of a gate appointment which created using a pre-advised unit
     * @throws Exception
     */
    public void testCreateAndCancelAppointmentButUnitPreadvised() throws Exception{
    	// Same flow as the cancel test above, but the unit is preadvised before the appointment is
    	// made.
    	final Long testKey = 16668L;
    	final String ctrId = "APPT" + testKey + ".1";
    	final String testId = String.valueOf(testKey);
    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	clearTruckVisitAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        // The container uses type "2200", the same type as the booking's order item created just
        // above.
        Container ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        assertNotNull(ctr);
		// This unit exists before any appointment. The cancel below must not remove it.
		findOrCreatePreadvisedRoadUnit(ctr);
    	sleep(10);
    	endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt);
		assertNotNull(appt.getGapptUnit());		
		
		String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
		cancelAppointmentUsingNbr(cancelAppointment,String.valueOf(apptNbr),null);
		endHibernate();

		startHibernateWithUser(getUserContext());
		ctr = Container.findContainer(ctrId);
    	assertNotNull(ctr);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
    	Unit unit = uf.findAttachedUnit(ContextHelper.getThreadComplex(), ctr);
		// Unlike the previous test, the preadvised unit must still be attached after the cancel.
		assertNotNull(unit);
		endHibernate();
    }
		
    /**
     * Gate appointment: rule set based on tc group
     * @throws Exception
     */
	public void testCreateApptForNonMemberAfterCreatingApptForMemberTruckingCompany() throws Exception {
		// Only TC1 is put in the priority group. TC2 is the non-member.
		final Long testKey = 16669L;

		final String ctrId = "APPT" + testKey + ".1";
        final String testId = String.valueOf(testKey);
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;

		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();
		clearGateAppointments(testKey);

		// Priority groups are cleared so that only the group created below affects the quota
		// check.
		clearAllPriorityGroups();

		startHibernateWithUser(getUserContext());

		AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
		apg.setApgrpGuarantee(50L);
		apg.setApgrpGuaranteeExpiration(5L);
		HibernateApi.getInstance().saveOrUpdate(apg);

		TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
		TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
		assertNotNull(tc1);
		assertNotNull(tc2);
		tc1.getBzuGkey();
		tc2.getBzuGkey();
		// TC1 becomes a member of the group at this test's gate.
		TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg,tc1,_gate);
		assertNotNull(tcGpg);
		endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.
               findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);
        // The rule set is shared, so the original values are kept here and written back in the
        // finally block.
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        Boolean originalPriorityGroupMaxValue = gapptRule.getGarulePriorityGroupMaxValue();
        // A total quota of 2 matches the two appointments submitted below for the same requested
        // time.
        gapptRule.setAruleTotalQuota(2L);
        gapptRule.setGarulePriorityGroupMaxValue(Boolean.TRUE);
        HibernateApi.getInstance().saveOrUpdate(gapptRule);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(5);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11); //extract the time part from the dateStr

        try {
            startHibernateWithUser(getUserContext());
            //submitting one gate appointment for trucking company TC1...this should be fine since
            //its the first gate appointment created
            String createAppointment = getMessageXml(testKey, "create-appointment-tc1");
            Long apptNbr1 = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr1);

            //submitting a gate appointment for TC2 (not in the member list)
            String createAppointment2 = getMessageXml(testKey, "create-appointment-tc2");
            Long apptNbr2 = getAppointmentNbr(submitAppointmentWithTime(createAppointment2, dateWithTime, reqtime));
            assertNotNull(apptNbr2);
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            gapptRule.setAruleTotalQuota(originalTotalQuota);
            gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);
            endHibernate();
        }

	}

    /**
     * TV: Rule set based on tc group
     * @throws Exception
     */
	public void testCreateTVApptForNonMemberAfterCreatingTVApptForMemberTruckingCompany() throws Exception {
		// No container is involved, so only truck visit appointments and priority groups are
		// cleared.
		final Long testKey = 16670L;

        final String testId = String.valueOf(testKey);
        final String truckingCompany1 = "TC1" + testId;
        final String truckingCompany2 = "TC2" + testId;

        //first clear all truck visit appointments for that particular test key

        clearTruckVisitAppointments(testKey);
        clearAllPriorityGroups();

		startHibernateWithUser(getUserContext());

		AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
		apg.setApgrpGuarantee(50L);
		apg.setApgrpGuaranteeExpiration(5L);
		HibernateApi.getInstance().saveOrUpdate(apg);

		TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
		TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);
		assertNotNull(tc1);
		assertNotNull(tc2);
		tc1.getBzuGkey();
		tc2.getBzuGkey();
		TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg,tc1,_gate);
		assertNotNull(tcGpg);
		endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.
               findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "TruckVisitApptRule", AppointmentTypeEnum.TRUCK_VISIT_APPT);
        assertNotNull(rule);
        Long tvRuleGkey = rule.getAruleGkey();
        TruckVisitAppointmentQuotaRule tvRule = TruckVisitAppointmentQuotaRule.hydrate(tvRuleGkey);
        assertNotNull(tvRule);
        // Kept so the finally block can restore the shared rule.
        Long originalTotalQuota = tvRule.getTvaruleQuota();
        Boolean originalPriorityGroupMaxValue = tvRule.getTvarulePriorityGroupMaxTrucks();
        // A quota of 2 matches the two truck visit appointments submitted below for the same
        // requested time.
        tvRule.setTvaruleQuota(2L);
        tvRule.setTvarulePriorityGroupMaxTrucks(Boolean.TRUE);
        HibernateApi.getInstance().saveOrUpdate(tvRule);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(3);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11); //extract the time part from the dateStr

        try {
            startHibernateWithUser(getUserContext());
            //submitting one truck visit appointment for trucking company TC1...this should be fine since
            //its the first truck visit appointment created
            String createAppointment = getMessageXml(testKey, "create-tv-appointment-tc1");
            Long apptNbr1 = getAppointmentNbr(submitTruckVisitAppointment(createAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr1);

            //submitting a truck visit appointment for TC2 (not in the member list)
            String createAppointment2 = getMessageXml(testKey, "create-tv-appointment-tc2");
            Long apptNbr2 = getAppointmentNbr(submitTruckVisitAppointment(createAppointment2, dateWithTime, reqtime));
            assertNotNull(apptNbr2);
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            tvRule = TruckVisitAppointmentQuotaRule.hydrate(tvRuleGkey);
            assertNotNull(tvRule);
            tvRule.setTvaruleQuota(originalTotalQuota);
            tvRule.setTvarulePriorityGroupMaxTrucks(originalPriorityGroupMaxValue);
            HibernateApi.getInstance().saveOrUpdate(tvRule);
            endHibernate();
        }

	}

    /**
     * Tests that the routing info in the booking gets prepopulated in the appointment
     * @throws Exception
     */
    public void testPopulateRoutingInfoFromBookingForRETran() throws Exception{
    	final Long testKey = 16671L;
    	final String testId = String.valueOf(testKey);
    	final String ctrId = "APPT" + testKey + ".1";
        // Both ports use the same id and code, so hkg and adl resolve to the same routing point.
        final String pod1 = "HKG";
        final String pod1Unloc = "CNHKG";
        final String pod2 = "HKG";
        final String pod2Unloc = "CNHKG";
        String shipperId = "SH" + testId;
        String consigneeId = "CN" + testId;

    	
    	startHibernateWithUser(getUserContext());
    	clearAllUnits(ctrId);
    	endHibernate();

    	clearGateAppointments(testKey);
    	
    	
    	startHibernateWithUser(getUserContext());
    	LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
    	assertNotNull(line);
    	TruckDriver driver = createDriver(testId, testId, testId, testId);
    	assertNotNull(driver);

        Booking bkg = null;
        RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint(pod1, pod1Unloc);
        RoutingPoint adl = RoutingPoint.findOrCreateRoutingPoint(pod2, pod2Unloc);
        assertNotNull(hkg);
        assertNotNull(adl);
        CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);
        assertNotNull(vslVisit);
        Long vslVisitGkey = vslVisit.getCvGkey();
        ScopedBizUnit shipper = Shipper.findOrCreateShipper(shipperId, shipperId);
        ScopedBizUnit consignee = Shipper.findOrCreateShipper(consigneeId, consigneeId);
        //create new booking or reuse old booking
        String bkgNbr = getPrefix() + "-" + String.valueOf(testKey);
        try {
            // An existing booking with the same number, line and vessel visit is reused. A rerun
            // therefore does not try to create a duplicate booking.
            bkg = Booking.findBookingByUniquenessCriteria(bkgNbr, line, vslVisit);
            if (bkg == null) {
                bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
                        ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, adl);
            }
        } catch (BizViolation bve) {
            // A violation on lookup or create fails the test instead of passing a null booking on.
            failOnException(bve);
        }
        assertNotNull(bkg);
        // Runs for a reused booking too, so shipper and consignee always match the ids checked
        // below.
        bkg.updateShipperAndConsigneeId(shipperId, consigneeId);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
    	endHibernate();

        // The drop-off export handler includes the order item selection task. That task is what
        // links the appointment to the booking.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr").includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(2);
		
		String dateStr = XmlUtil.format(dateWithTime);
    	String reqtime = dateStr.substring(11); //extract the time part from the dateStr

    	// The first message for this key is the create request. Unlike the other tests, it is read
    	// directly rather than through getMessageXml.
    	List<Element> msgs = getMessages(testId);
    	
		startHibernateWithUser(getUserContext());
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE , appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",appt.getGapptOrder());
		// Routing points and shippers are fetched again in this session so that the equality
		// checks compare against instances loaded here.
		hkg = RoutingPoint.findRoutingPoint(pod1);
		adl = RoutingPoint.findRoutingPoint(pod2);
		shipper = Shipper.findShipper(shipperId);
		consignee = Shipper.findShipper(consigneeId);
		assertEquals("Port of Discharge1 should be set in the appointment",hkg, appt.getGapptPod1());
		assertEquals("Port of Discharge2 should be set in the appointment",adl, appt.getGapptPod2());
		// The expected load port is the facility routing point that was given as the load port
		// when the booking was created.
		assertEquals("Port of loading should be set in the appointment",ContextHelper.getThreadFacility().getFcyRoutingPoint(), appt.getGapptPol());
		// Rehydrated by key because the visit loaded earlier belongs to a session that has ended.
		vslVisit = CarrierVisit.hydrate(vslVisitGkey);
		assertEquals("Vessel visit should be set in the appointment",vslVisit, appt.getGapptVesselVisit());
		assertEquals("Shipper should be set in the appointment",shipper, appt.getGapptShipper());
		assertEquals("Consignee should be set in the appointment",consignee, appt.getGapptConsignee());
		endHibernate();
    }

}
