/*
 * Resolves a troubled truck visit by opening the gate stage the visit is due at next. It reads six
 * fields of the selected TruckVisitDetails but uses only the gate and the next stage id. These are
 * passed with the visit key to openGateStage from IMultiFacilityGateLaneHelper.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ResolveTruckVisitTroubleCommand extends AbstractBaseCommand implements IMultiFacilityGateLaneHelper {

  @Override
  public Object execute(@Nullable final Map<String, Object> inArguments) {
    // The first selected key is read without a size check, so an empty selection fails here.
    Serializable tvdtlsGkey = (Serializable) getSource().get(0);
    MetafieldIdList fields = new MetafieldIdList(
            new MetafieldId[]{RoadField.TVDTLS_GATE, RoadField.TVDTLS_NEXT_STAGE_ID, RoadField.TVDTLS_TRUCK_ID,
                    RoadField.TVDTLS_TRUCK_LICENSE_NBR, RoadField.TVDTLS_DRIVER_CARD_ID, RoadField.TVDTLS_DRIVER_LICENSE_NBR});
    ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("TruckVisitDetails", tvdtlsGkey, fields, false);
    Long gateGkey = fieldVao.getFieldLong(RoadField.TVDTLS_GATE);
    String stageId = fieldVao.getFieldAsString(RoadField.TVDTLS_NEXT_STAGE_ID);
    // The visit key fills the third argument and the lane argument is null; the gate and stage are
    // passed even when null, without a check like the one made for lanes.
    openGateStage(gateGkey, stageId, (Long) tvdtlsGkey, null);
    return null;
  }
}
