/*
 * Shows a read-only child table of truck visit images under a master record and lets the user open
 * an image in the document viewer. configureTableView strips the standard view, update, create,
 * delete, recover and purge actions from double click, context menu and drop-down, then adds a
 * single view-images action at those same places. That action loads the image's id and URL and
 * probes the stored URL, then up to two configured URL templates, each with a connect timeout. It
 * shows the first one that connects and writes a working template URL back to the image record.
 * Rows come from a named roadFacade query keyed by the master primary key.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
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

public class TruckVisitImagesChildTableViewController extends AbstractCustomQueryResultChildTableViewController {
  /**
   * Name of the roadFacade query method that fetchTableData runs. The constructor sets it once, so
   * the same controller class can serve different image queries.
   */
  private String _apiName;

  public TruckVisitImagesChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName, String inApiName) {
    super(inTableVariformId, inMasterRefFieldId, inEntityName);
    _apiName = inApiName;
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    // All six removals share one location list, so each action disappears from double click,
    // context menu and drop-down button together.
    TableLocation.TableLocationList removeTableLocations = new TableLocation.TableLocationList();
    removeTableLocations.add(TableLocation.DOUBLE_CLICK);
    removeTableLocations.add(TableLocation.CONTEXT_MENU);
    removeTableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    removeActionElement(FrameworkUserActions.VIEW, removeTableLocations);
    removeActionElement(FrameworkUserActions.UPDATE, removeTableLocations);
    removeActionElement(FrameworkUserActions.CREATE, removeTableLocations);
    removeActionElement(FrameworkUserActions.DELETE, removeTableLocations);
    removeActionElement(FrameworkUserActions.RECOVER_OBSOLETE, removeTableLocations);
    removeActionElement(ArgoUserActions.ARG_PURGE, removeTableLocations);

    // The same three locations are built anew for the view-images action, so double click now
    // opens the image in place of the removed view form.
    TableLocation.TableLocationList contextDropDownAndDoubleClick = new TableLocation.TableLocationList();
    contextDropDownAndDoubleClick.add(TableLocation.CONTEXT_MENU);
    contextDropDownAndDoubleClick.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    contextDropDownAndDoubleClick.add(TableLocation.DOUBLE_CLICK);

    TableActionDescription viewImage = new TableActionDescription();
    viewImage.setName(RoadPropertyKeys.LABEL_ACTION_VIEW_IMAGES.getKey());
    viewImage.setText(RoadPropertyKeys.LABEL_ACTION_VIEW_IMAGES);
    addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_VIEW_IMAGES,
                     viewImage, contextDropDownAndDoubleClick, new AbstractEntityCommand() {
            // Only the first selected primary key is used, and any further keys passed in are
            // ignored by this command.
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
              viewImage(inPrimaryKeys[0]);
            }

            @Override
            public int getPrimaryKeySupport() {
              // The framework reads this value as the command's primary key support, while execute
              // still reads only inPrimaryKeys[0].
              return 2;
            }
          });
  }

  private void viewImage(Serializable inTvimgGkey) {

    String[] fieldIds = {RoadField.TVIMG_ID.getFieldId(), RoadField.TVIMG_URL.getFieldId()};

    // Fetches only the id and URL fields of the TruckVisitImage with this gkey. The id then fills
    // the %imageId% placeholder in both configured templates.
    ValueObject tvimgVao = CrudDelegate.retrieveValueObjectForEntity(getUserContext(), "TruckVisitImage", inTvimgGkey, fieldIds);
    // The setting is in seconds, so a setting of 10 gives 10000 ms. checkUrl casts that to int for
    // the connect timeout.
    long timeoutMillis = RoadConfig.IMAGE_URL_TIMEOUT_SECS.getValue(getUserContext()) * 1000L;
    String imageUrl = tvimgVao.getFieldAsString(RoadField.TVIMG_URL);
    String imageId = tvimgVao.getFieldAsString(RoadField.TVIMG_ID);
    FieldChanges changes = new FieldChanges();
    // Every %imageId% in each template is replaced by the image id, so with id IMG7 a template
    // ending in /%imageId% becomes one ending in /IMG7.
    String imageUrl2 = RoadConfig.IMAGE_URL_2.getSetting(getUserContext()).replace("%imageId%", imageId);
    String imageUrl3 = RoadConfig.IMAGE_URL.getSetting(getUserContext()).replace("%imageId%", imageId);

    // Try the stored URL first, then the configured alternates; a working alternate is saved back to the image.
    if (checkUrl(imageUrl, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl);
    } else if (!imageUrl2.equals(imageUrl) && checkUrl(imageUrl2, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl2);
      changes.setFieldChange(RoadField.TVIMG_URL, imageUrl2);
    } else if (!imageUrl3.equals(imageUrl) && checkUrl(imageUrl3, timeoutMillis)) {
      FrameworkPresentationUtils.displayDocument(imageUrl3);
      changes.setFieldChange(RoadField.TVIMG_URL, imageUrl3);
    } else {
      // This branch is reached when no candidate connected. The user gets a no-images warning and
      // the stored URL is left unchanged.
      MetafieldUserMessage msg = new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_IMAGES,
          null,
          null);
      msg.setSeverity(MessageLevel.WARNING);
      List<MetafieldUserMessage> msgs = new ArrayList<MetafieldUserMessage>();
      msgs.add(msg);
      ViewHelper.displayMessagesIfNeeded(msgs.iterator(), MessageLevel.INFO, null, RoadPropertyKeys.GATE__IMAGE_VIEWER);
    }

    // changes holds a field only when an alternate URL worked. So the record is updated at most
    // once per view, and never when the stored URL worked or every probe failed.
    if (changes.getFieldChangeCount() > 0) {
      CrudDelegate.requestUpdate(getUserContext(), "TruckVisitImage", inTvimgGkey, changes);
    }

  }

  /**
   * A URL counts as usable when a connection opens within the timeout, and the response is never
   * read. A malformed URL or any I/O failure yields false instead of an exception.
   */
  private boolean checkUrl(String inUrl, long inTimeout) {
    boolean urlOk;
    try {
      URL url = new URL(inUrl);
      URLConnection conn = url.openConnection();
      conn.setConnectTimeout((int) inTimeout);
      conn.connect();
      urlOk = true;
    } catch (MalformedURLException e) {
      urlOk = false;
    } catch (IOException e) {
      urlOk = false;
    }
    return urlOk;
  }

  /**
   * Runs the roadFacade query named by _apiName with the user context of the current ULC request,
   * passing the master record's primary key as the CVD_GKEY parameter.
   */
  protected BizResponse fetchTableData() {
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    BizRequest req = new BizRequest(requestContext.getUserContext());
    req.setParameter(ArgoField.CVD_GKEY.toString(), _masterPrimaryKey);
    req.setQueryTarget("roadFacade", _apiName);
    return CrudDelegate.processBizRequest(req);
  }
}
