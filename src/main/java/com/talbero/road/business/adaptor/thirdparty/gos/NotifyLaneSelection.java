/*
 * When a holder is given and GOS calls are enabled, builds a notify-lane-selection XML message and
 * sends it through the inherited callGos. The message carries the gate, stage, truck, optional
 * lane and console, and a basic truck visit element, all read from the transaction holder. callGos
 * wraps the message in a gos element and either returns a test echo or calls the web service. The
 * reply is not read, so failures show up only through what callGos appends to the message
 * collector.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.util.XmlUtil;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class NotifyLaneSelection extends GosAdaptor {

  @Override
  public void execute(TransactionAndVisitHolder inDao) {
    // Does nothing when the holder is null or GOS_OUTBOUND_ENABLED is off for the thread user; the
    // visit, gate and stage below are used as non-null.
    if (inDao != null && gosIsEnabled()) {
      TruckVisitDetails tvdtls = inDao.getTv();
      Gate gate = inDao.getGate();
      String stageId = inDao.getStage().getId();
      Lane lane = inDao.getLane();
      Console console = inDao.getGateConsole();
      Element eNotifyLaneSelection = new Element("notify-lane-selection");
      // The root is created without a namespace, so ns is JDOM's empty namespace and the
      // attributes set below carry no prefix.
      Namespace ns = eNotifyLaneSelection.getNamespace();
      Element eFacility = new Element("facility-id");
      // The facility comes from the thread context, not from the holder.
      eFacility.setText(ContextHelper.getThreadFacility().getFcyId());
      eNotifyLaneSelection.addContent(eFacility);
      Element eGateId = new Element("gate-id");
      eGateId.setText(gate.getGateId());
      eNotifyLaneSelection.addContent(eGateId);

      Element eStageId = new Element("stage-id");
      eStageId.setText(stageId);
      eNotifyLaneSelection.addContent(eStageId);
      if (lane != null) {
        Element eLaneId = new Element("lane-id");
        eLaneId.setText(lane.getLaneId());
        eNotifyLaneSelection.addContent(eLaneId);
      }

      if (console != null) {
        Element eConsole = new Element("external-console-id");
        eConsole.setText(console.getHwconsoleIdExternal());
        eNotifyLaneSelection.addContent(eConsole);
      }

      Element eTruck = new Element("truck");
      XmlUtil.setOptionalAttribute(eTruck, "id", tvdtls.getTvdtlsTruckId(), ns);
      XmlUtil.setOptionalAttribute(eTruck, "license-nbr", tvdtls.getTvdtlsTruckLicenseNbr(), ns);
      TruckingCompany tc = tvdtls.getTvdtlsTrkCompany();
      if (tc != null) {
        XmlUtil.setOptionalAttribute(eTruck, "trucking-co-id", tc.getBzuId(), ns);
      }
      eNotifyLaneSelection.addContent(eTruck);
      Element eDriver = new Element("driver");
      String driverCardId = tvdtls.getTvdtlsDriverCardId();
      String driverLicenseNbr = tvdtls.getTvdtlsDriverLicenseNbr();
      XmlUtil.setOptionalAttribute(eDriver, "card-id", driverCardId, ns);
      XmlUtil.setOptionalAttribute(eDriver, "license-nbr", driverLicenseNbr, ns);
      // The driver element is added only if a card id or license number exists, while the truck
      // element is always added, even with no attributes.
      if (driverCardId != null || driverLicenseNbr != null) {
        eNotifyLaneSelection.addContent(eDriver);
      }
      eNotifyLaneSelection.addContent(GateApiXmlUtil.createBasicTruckVisitElement(tvdtls, ns, null));
      LOGGER.debug("Notifying Lane Selection ");
      // The returned response is discarded.
      callGos(eNotifyLaneSelection);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(NotifyLaneSelection.class);
  public static final String BEAN_ID = "notifyLaneSelection";
}
