package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Truck;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class TruckVisitAppointmentSaTestSuite extends BaseTruckVisitAppointmentTestCase {

  /**
   * Builds field changes for an FCL unit with equipment type 23R1 and sub type RI, carrying a
   * reefer value object with temperature, vent, gas and humidity values. The equipment type lookup
   * runs inside a yard session. The changes are filled in there and returned after throwIfError
   * has rethrown any failure.
   */
  private FieldChanges getPvdFieldChanges() {
    final FieldChanges fcs = new FieldChanges();
    sessionForYard1111().invokeRunnable(() -> {
      EquipType eqType = EquipType.findEquipType("23R1");
      fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
      fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, eqType.getEqtypGkey());
      fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RI);
      ValueObject reeferVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_HOURS, 8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_SETTING, -10.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_SETTING, 4.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_UNIT, VentUnitEnum.PERCENTAGE);
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_FAULT_CODE, "MF1");
      reeferVao.setFieldValue(RoadField.TRAN_REEFER_FUEL_LEVEL, 8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_OBSERVED, -8.0d);
      reeferVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, 5.0d);
      reeferVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, 3.0d);
      reeferVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, 1.0d);
      reeferVao.setFieldValue(RoadField.TRAN_O2_REQUIRED, 2.0d);
      reeferVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, 6.0d);
      fcs.setFieldChange(RoadBizMetafield.T_TRAN_REEFER_VAO, reeferVao);
    }).throwIfError();
    return fcs;
  }

  public void testPurgeTruckVisitAppointmentWithoutFacility() {
    // One-element arrays let the lambdas write values that later sessions read, since captured
    // locals must be effectively final.
    final Serializable[] gApptNbr = new Serializable[1];
    final Serializable[] tvApptNbr = new Serializable[1];
    final Serializable[] gateApptGkey = new Serializable[1];
    final Serializable[] tvApptGkey = new Serializable[1];
    // The setting is read before it is overridden so the last block can put the complex-level
    // value back.
    final Serializable[] originalSettingValue = new Serializable[1];
    sessionForCpx11().invokeRunnable(() -> {
      if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[0] = false;
      } else {
        originalSettingValue[0] = true;
      }
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, true,
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
    }).throwIfError();
    gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30,0,0).getTime()));
    tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
    assertNotNull(tvApptGkey);
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
      gApptNbr[0] = gappt1.getApptNbr();
      TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
      tvApptNbr[0] = tva.getApptNbr();
      try {
        // Linking the gate appointment to the truck visit makes the purge handle an associated
        // pair rather than two standalone appointments.
        tva.associateGateAppointments(new GateAppointment[]{gappt1}, GateClientTypeEnum.CLERK, null);
      }
      catch (BizViolation inBizViolation) {
        // A BizViolation is checked, so it is turned into a test failure here rather than escaping
        // the lambda.
        failOnException("", inBizViolation);
      }
    }).throwIfError();

    UserContext uc = getTestUserContextAtYrd1111();
    // Backdate the appointments past the purge window (86400000 ms per day)
    final Date newDate = new Date(new Date().getTime() - (86400000L * (ArgoConfig.PURGE_GATE_APPOINTMENTS.getValue(uc) + 2L)));
    // With a purge window of 30 days, the date lands 32 days back, or 32 × 86400000 = 2764800000
    // ms. The extra two days keep both rows clearly outside the window.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Timestamp timeStamp = new Timestamp(newDate.getTime());
        // Both requested times get the same backdated value so that both the truck visit and the
        // gate appointment fall inside one purge run.
        updateTimeStampColumn("road_truck_visit_appt", "requested_time", tvApptGkey[0], timeStamp);
        updateTimeStampColumn("road_gate_appointment", "requested_time", gateApptGkey[0], timeStamp);
      }
    });
    // The backdating runs in its own transaction before the purge, so the purge sees the older
    // times.
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      // The lookups go by appointment number after the purge, so a null result means the row was
      // removed.
      GateAppointment gappt = GateAppointment.findGateAppointment((Long) gApptNbr[0]);
      assertNull(gappt);
      TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr[0]);
      assertNull(tva);
    }).throwIfError();
    // This restores the complex setting captured at the start of the test.
    sessionForCpx11().invokeRunnable(() -> {
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, originalSettingValue[0],
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
    }).throwIfError();
  }

  public void testPurgeTruckVisitApptForLicenseNbr() {
    final Serializable[] gApptNbr = new Serializable[1];
    final Serializable[] tvApptNbr = new Serializable[1];
    final Serializable[] gateApptGkey = new Serializable[1];
    final Serializable[] tvApptGkey = new Serializable[1];
    // Index 0 holds APPT_TIME_ON_TV_ATTACH and index 1 holds
    // ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, so both can be restored at the end.
    final Serializable[] originalSettingValue = new Serializable[2];
    sessionForCpx11().invokeRunnable(() -> {
      if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[0] = false;
      } else {
        originalSettingValue[0] = true;
      }


      if (!ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE.isOn(ContextHelper.getThreadUserContext())) {
        originalSettingValue[1] = false;
      } else {
        originalSettingValue[1] = true;
      }

      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, true,
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
      setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, Boolean.TRUE);
      // This creates a truck with the same license number that the truck visit appointment uses
      // below.
      Truck.findOrCreate("123456789012346", "T16", null, null, false);
    }).throwIfError();
    gateApptGkey[0] = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.PUM, getDate(3, 14, 30, 0, 0).getTime()));
    final FieldChanges fcs = getTruckVisitApptFcs(null);
    fcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "123456789012346");
    tvApptGkey[0] = createTruckVisitAppointment(fcs);
    assertNotNull(tvApptGkey);
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt1 = (GateAppointment) _hibernateApi.load(GateAppointment.class, gateApptGkey[0]);
      gApptNbr[0] = gappt1.getApptNbr();
      TruckVisitAppointment tva = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
      tvApptNbr[0] = tva.getApptNbr();
      try {
        tva.associateGateAppointments(new GateAppointment[]{gappt1}, GateClientTypeEnum.CLERK, null);
      }
      catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
      }
    }).throwIfError();

    UserContext uc = getTestUserContextAtYrd1111();
    // Backdate the appointments past the purge window (86400000 ms per day)
    final Date newDate = new Date(new Date().getTime() - (86400000L * (ArgoConfig.PURGE_GATE_APPOINTMENTS.getValue(uc) + 2L)));
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Timestamp timeStamp = new Timestamp(newDate.getTime());
        updateTimeStampColumn("road_truck_visit_appt", "requested_time", tvApptGkey[0], timeStamp);
        updateTimeStampColumn("road_gate_appointment", "requested_time", gateApptGkey[0], timeStamp);
      }
    });
    invokePurgeBean();
    sessionForYard1111().invokeRunnable(() -> {
      GateAppointment gappt = GateAppointment.findGateAppointment((Long) gApptNbr[0]);
      assertNull(gappt);
      TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment((Long) tvApptNbr[0]);
      assertNull(tva);
    }).throwIfError();
    // The archive setting was turned on above, so the purged truck visit appointment must now have
    // an archive row keyed by its old gkey.
    sessionForYard1111().invokeRunnable(() -> {
      DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckVisitAppointment")
                                 .addDqPredicate(PredicateFactory.eq(RoadArchiveApptsField.AR_TVAPPT_ORIGINAL_GKEY, tvApptGkey[0]));
      List<ArchiveTruckVisitAppointment> result = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
      assertTrue(!result.isEmpty());
    }).throwIfError();
    // This restores both settings captured at the start of the test.
    sessionForCpx11().invokeRunnable(() -> {
      ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
      cp.persistConfigSetting(getTestUserContextAtCpx11(), RoadConfig.APPT_TIME_ON_TV_ATTACH, originalSettingValue[0],
                              ArgoScope.COMPLEX, getCpx11().getCpxGkey());
      setSetting(ArgoConfig.ARCHIVE_GATE_APPOINTMENTS_PRIOR_TO_PURGE, originalSettingValue[1]);
    }).throwIfError();
  }

  public void testCreateTruckVisitAppt(){
    final Serializable[] tvApptGkey = new Serializable[1];
    FieldChanges changes = getTruckVisitApptFcs(null);
    changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, "123456789012345");
    tvApptGkey[0]  = createTruckVisitAppointment(changes);
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckVisitAppointment tvAppt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, tvApptGkey[0]);
        tvAppt.getTvapptNbr();
        // This checks that the license number passed in the field changes is stored on the created
        // appointment.
        assertEquals("License should be equal", "123456789012345", tvAppt.getTruckLicenseNbr());
      }
    });
  }
  private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

  private static final String MLP_AUTOGATE = "MLP_AUTOGATE";
  private static Serializable _equipTypeGkey = null;
  private static Serializable _truckingCoGkey =  null;
}
