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
import com.talbero.road.RoadArchiveField;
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

/**
 * Command to show an archived truck visit image
 *
 */
public class ArchiveTvdViewImageCommand extends AbstractBaseCommand {

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Only the first selected image is shown, and any other keys are ignored.
        viewImage(inPrimaryKeys[0]);
    }

    /**
     * Show the image using the url stored on the archived image, or when it does not respond,
     * the second or the default image url from the configuration with the image id filled in.
     * <p/>
     * If the image could not be found, then report a warning message.
     *
     * @param inTvimgGkey - image url key
     */
    private void viewImage(Serializable inTvimgGkey) {

        String[] fields = {RoadArchiveField.AR_TVIMG_ID.getFieldId(),
                RoadArchiveField.AR_TVIMG_URL.getFieldId()};
        ValueObject tvimgVao = CrudDelegate.retrieveValueObjectForEntity(getUserContext(),
                "ArchiveTruckVisitImage", inTvimgGkey, fields);


        // Display the image.
        long timeoutMillis = RoadConfig.IMAGE_URL_TIMEOUT_SECS.getValue(getUserContext()) * 1000L;
        String imageUrlStr = tvimgVao.getFieldAsString(RoadArchiveField.AR_TVIMG_URL);
        String tvImageId = tvimgVao.getFieldAsString(RoadArchiveField.AR_TVIMG_ID);
        FieldChanges fieldChanges = new FieldChanges();
        // Both configured templates get the archived image id substituted. For example,
        // "x%imageId%y" with id 42 becomes "x42y".
        String imageUrlStr2 = RoadConfig.IMAGE_URL_2.getSetting(getUserContext()).replace("%imageId%", tvImageId);
        String imageUrlStr3 = RoadConfig.IMAGE_URL.getSetting(getUserContext()).replace("%imageId%", tvImageId);
        // URLs are tried in order: the stored one, then IMAGE_URL_2, then IMAGE_URL. A fallback
        // equal to the stored URL is skipped, so the same URL is not waited on twice.
        if ( checkUrl(imageUrlStr, timeoutMillis) ) {
            FrameworkPresentationUtils.displayDocument(imageUrlStr);
        } else if ( ! imageUrlStr2.equals(imageUrlStr) && checkUrl(imageUrlStr2, timeoutMillis) ) {
            FrameworkPresentationUtils.displayDocument(imageUrlStr2);
            // The fallback that answered is recorded so it can be written back.
            fieldChanges.setFieldChange(RoadArchiveField.AR_TVIMG_URL, imageUrlStr2);
        } else if ( ! imageUrlStr3.equals(imageUrlStr) && checkUrl(imageUrlStr3, timeoutMillis) ) {
            FrameworkPresentationUtils.displayDocument(imageUrlStr3);
            fieldChanges.setFieldChange(RoadArchiveField.AR_TVIMG_URL, imageUrlStr3);
        } else { // No images
            MetafieldUserMessage msg = new MetafieldUserMessageImp(
                    RoadPropertyKeys.GATE__NO_IMAGES, null, null);
            msg.setSeverity(MessageLevel.WARNING);
            List<MetafieldUserMessage> messages = new ArrayList<MetafieldUserMessage>();
            messages.add(msg);

            // Report message
            FrameworkPresentationUtils.displayMessagesIfNeeded(messages.iterator(), MessageLevel.INFO,
                    null, RoadPropertyKeys.GATE__IMAGE_VIEWER);
        }
        // Store the image url that worked so it is used for future display.
        if (fieldChanges.getFieldChangeCount() > 0){
            CrudDelegate.requestUpdate(getUserContext(), "ArchiveTruckVisitImage", inTvimgGkey, fieldChanges);
        }
    }

    // Returns true if we have a URL which responds within inTimeout milliseconds.
    private static boolean checkUrl(String inImageUrl, long inTimeout) {
        // Success only means a connection opened within the connect timeout. The content is never
        // read or checked.
        try {
            URL url = new URL(inImageUrl);
            URLConnection connection = url.openConnection();
            // A timeout of zero means the connect waits with no limit.
            connection.setConnectTimeout((int) inTimeout);
            connection.connect();
            return (true);
        }
        catch (MalformedURLException e) {
            // Text that cannot be parsed as a URL counts as not responding.
            return (false);
        }
        catch (IOException e) {
            return (false);
        }
    }

    public UserContext getUserContext(){
        return FrameworkPresentationUtils.getUserContext();
    }
}
