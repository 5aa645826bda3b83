/*
 * Displays the scan image of a gate lane. The lane is fetched with rodGetLaneByGkey using the
 * first selected key, and its scan image id is substituted into the IMAGE_URL setting before the
 * result is displayed. A missing image id produces a no-images warning instead.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class ViewImagesCommand extends AbstractBaseCommand {

  //fetch the selected lane and its scan image id
  //show the image through the configured image URL, or a warning if there is no image
  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {

    UserContext uc = FrameworkPresentationUtils.getUserContext();
    String imageId = null;

    // Get Current Lane
    BizRequest req = new BizRequest(uc);
    // With no selection the request carries no lane gkey. If the response then has no GateLane,
    // imageId stays null and the warning below is shown, provided IMAGE_URL is set.
    if (getSourceAsArray().length > 0) {
      req.setParameter(ArgoField.LANE_GKEY.getFieldId(), getSourceAsArray()[0]);
    }
  	BizResponse res = CrudDelegate.executeBizRequest(req, "rodGetLaneByGkey");
		ValueObject laneVao = (ValueObject) res.getValueObject("GateLane");

		if (laneVao != null) {
			imageId = (String) laneVao.getFieldValue(RoadBizMetafield.LANE_SCAN_IMAGE_ID);
    }

		// view image
    String imageUrl = RoadConfig.IMAGE_URL.getSetting(uc);
    // When IMAGE_URL is null or empty nothing is shown at all, not even the no-images warning.
    if (StringUtils.hasLength(imageUrl)) {
      if (StringUtils.hasLength(imageId)) {
        // Every literal %imageId% in the setting is replaced, so a setting of prefix-%imageId%
        // with id A17 becomes prefix-A17.
        FrameworkPresentationUtils.displayDocument(imageUrl.replace("%imageId%", imageId));
      } else {
        MetafieldUserMessage msg = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_IMAGES, null, null);
        msg.setSeverity(MessageLevel.WARNING);
        List<MetafieldUserMessage> msgs = new ArrayList<MetafieldUserMessage>();
        msgs.add(msg);
        FrameworkPresentationUtils.displayMessagesIfNeeded(msgs.iterator(), MessageLevel.INFO, null, RoadPropertyKeys.GATE__IMAGE_VIEWER);
      }
    }
    return null;
  }
}
