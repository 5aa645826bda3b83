package com.talbero.road.webservice;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import org.apache.log4j.Logger;

public class DCTGateSaTestSuite extends BaseGateWebservice2TestCase {

  @Override
  protected String getPrefix() {
    return "DCT";
  }

  @Override
  protected String getApiMessagesFilename() {
    return "DCT-messages.xml";
  }

  @Override
  protected void createAppointmentTimeSlots() {
    /* do not create any appointment time slots */
  }

  private static final Logger LOGGER = Logger.getLogger(DCTGateSaTestSuite.class);


  /**
   * Returns the lane with this id in the area, creating it if absent; the description is
   * overwritten with inLaneName every call.
   */
  private static ExchangeLane findOrCreateExchangeLane (ExchangeArea inXcharea, String inLaneId, String inLaneName) {
    ExchangeLane xchln = ExchangeLane.findOrCreate(inLaneId, inXcharea);
    xchln.setLaneDescription(inLaneName);
    return xchln;
  }

}
