/*
 * Opens the gate stage configured on a selected gate lane, once the lane is found to carry the
 * details that the stage needs. It reads the lane id, scan set, gate and stage id of the first
 * selected "GateLane" record. It then passes the gate, stage and lane key to openGateStage, which
 * comes from IMultiFacilityGateLaneHelper.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class OpenGateStageCommand extends AbstractBaseCommand implements IMultiFacilityGateLaneHelper {

  @Override
  public Object execute(@Nullable final Map<String, Object> inArguments) {
    // With nothing selected there is no lane to look up, so the command returns null without any
    // lookup or dialog.
    if (getSource().isEmpty()) {
      return null;
    }

    Serializable laneGkey = (Serializable) getSource().get(0);
    MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{ArgoField.LANE_ID, ArgoField.LANE_SCAN_SET, RoadField.GATELN_GATE, RoadField.GATELN_STAGE_ID});
    ValueObject fieldVao = FrameworkPresentationUtils.getEntityFieldValues("GateLane", laneGkey, fields, false);
    String laneId = fieldVao.getFieldAsString(ArgoField.LANE_ID);
    Long scanGkey = fieldVao.getFieldLong(ArgoField.LANE_SCAN_SET);
    Long gateGkey = fieldVao.getFieldLong(RoadField.GATELN_GATE);
    String stageId = fieldVao.getFieldAsString(RoadField.GATELN_STAGE_ID);
    // A missing scan set, gate or stage id, or an empty stage id, shows an information dialog
    // naming the lane instead of opening the stage.
    if (scanGkey == null || gateGkey == null || stageId == null || !StringUtils.hasLength(stageId)) {
      OptionDialog.showInformation(RoadPropertyKeys.NO_SCAN_DETAILS_FOR_LANE, new Object[]{laneId}, RoadPropertyKeys.LABEL_OPEN_STAGE);
      return null;
    }
    // The lane key goes in the last argument and the truck-visit argument is null; the cast to
    // Long fails if the selected key is any other Serializable type.
    openGateStage(gateGkey, stageId, null, (Long) laneGkey);
    return null;
  }
}
