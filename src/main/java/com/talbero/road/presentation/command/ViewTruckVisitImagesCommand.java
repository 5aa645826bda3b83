package com.talbero.road.presentation.command;

import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class ViewTruckVisitImagesCommand extends AbstractBaseCommand {


  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {

    // Only the first selected key is viewed, and it is taken as a TruckVisitImage gkey.
    viewImage((Serializable)getSourceAsArray()[0]);
    return null;
  }

  /** Given a TruckVisitImage GKey, finds that image's ID and URL, then tries to
   * display that image.
   * If the URL in the database does not work, tries the ID in the IMAGE_URL_2 and IMAGE_URL settings
   * and stores the first one that works.
   * @param inTvimgGkey identifies a TruckVisitImage to display.
   */
  private void viewImage(Serializable inTvimgGkey) {
    // retrieve VAO for the image.
    String[] fieldIds = {
      RoadField.TVIMG_ID.getFieldId(),
      RoadField.TVIMG_URL.getFieldId()
    };
    ValueObject tvimgVao = CrudDelegate.retrieveValueObjectForEntity(getUserContext(), "TruckVisitImage", inTvimgGkey, fieldIds);
    // The setting is in seconds; for example, 5 becomes 5000 ms for the connect timeout.
    long timeoutMillis = RoadConfig.IMAGE_URL_TIMEOUT_SECS.getValue(getUserContext()) * 1000L;

    // check actual url value (which may or may not have been fixed since this image was recorded), then ID in both URL_2 and URL_1
    String imageUrl = tvimgVao.getFieldAsString(RoadField.TVIMG_URL);
    String imageId = tvimgVao.getFieldAsString(RoadField.TVIMG_ID);
    FieldChanges changes = new FieldChanges();
    // Both settings and the image id are used without null checks; a null here throws.
    String imageUrl2 = RoadConfig.IMAGE_URL_2.getSetting(getUserContext()).replace("%imageId%",imageId);
    String imageUrl3 = RoadConfig.IMAGE_URL.getSetting(getUserContext()).replace("%imageId%",imageId);

    // The order matters. The stored URL wins, then the IMAGE_URL_2 form, then IMAGE_URL. A
    // candidate equal to the stored URL is skipped because it has already failed.
    if (checkUrl(imageUrl, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl);
    } else if (!imageUrl2.equals(imageUrl) && checkUrl(imageUrl2, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl2);
      // A working fallback is written back, so the next view succeeds on the first check.
      changes.setFieldChange(RoadField.TVIMG_URL, imageUrl2);
    } else if (!imageUrl3.equals(imageUrl) && checkUrl(imageUrl3, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl3);
      changes.setFieldChange(RoadField.TVIMG_URL, imageUrl3);
    } else {
      MetafieldUserMessage msg = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_IMAGES, null, null);
      msg.setSeverity(MessageLevel.WARNING);
      List<MetafieldUserMessage> msgs = new ArrayList<MetafieldUserMessage>();
      msgs.add(msg);
      FrameworkPresentationUtils.displayMessagesIfNeeded(msgs.iterator(), MessageLevel.INFO, null, RoadPropertyKeys.GATE__IMAGE_VIEWER);
		}

    // The record changes only when a fallback URL was used. Success on the stored URL, or total
    // failure, leaves it as it is.
    if (changes.getFieldChangeCount() > 0) {
      CrudDelegate.requestUpdate(getUserContext(), "TruckVisitImage", inTvimgGkey, changes);
    }
  }


  // check if the specified URL can be connected to within timeout.  Return true if so.  Any exception given considered url false.
  private static boolean checkUrl (String inUrl, long inTimeout) {
    boolean urlOk;
    try {
      // Any failure to parse or connect counts as unreachable.
      URL url = new URL(inUrl);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout((int)inTimeout);
      // Only that a connection opens is checked; no content or response status is read.
      conn.connect();
      urlOk = true;
    } catch (MalformedURLException e) {
      urlOk = false;
    } catch (IOException e) {
      urlOk = false;
    }
    return urlOk;
  }

  public UserContext getUserContext(){
    return FrameworkPresentationUtils.getUserContext();
  }

}
