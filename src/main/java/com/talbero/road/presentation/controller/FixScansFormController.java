/*
 * Backs a form for fixing gate lane scans by adding send-to-trouble, view-images and pull-forward
 * buttons and relabelling the execute button as submit. Every button action and the post-submit
 * step read the lane gkey from the first element of the "gateLaneGkey" attribute. Each then runs a
 * named command bean against the GateLane entity, and does nothing when that gkey is missing. A
 * submit goes through FixScansSubmitFormCommand, which stamps the scan gkey into the field changes
 * and calls RoadDelegate.fixScan for the lane. Afterwards FixScansFormListener runs
 * retryAutoGateCommand and hides the window, whether or not an update was needed.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.presentation.view.ArgoIcons;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.PresentationViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FixScansFormController extends FormController {

    @Override
    protected void configureButtonPane() {
        // The base buttons are set up first, because the calls below look up EXECUTE and place a
        // button against CANCEL.
        super.configureButtonPane();
        // Each addButton call names, as its third argument, an action added earlier:
        // send-to-trouble refers to CANCEL, view-images to send-to-trouble, and pull-forward to
        // view-images. Keep these calls in this order.
        addSendToTroubleButton();
        addViewImagesButton();
        addPullForwardButton();
        renameSaveButton();
    }

    /**
     * If the form has no EXECUTE button, this does nothing.
     */
    private void renameSaveButton() {
        CarinaButton saveButton = getButton(FrameworkUserActions.EXECUTE);
        if (saveButton != null) {
            // The attachExecuteButtonEnabler attribute is set to false, and then the button is
            // enabled directly, so submit is clickable as soon as the form opens.
            setAttribute("attachExecuteButtonEnabler", Boolean.FALSE);
            saveButton.setEnabled(true);
            saveButton.setLabelPropertyKey(FrameworkLabelPropertyKeys.LABEL_ACTION_SUBMIT);

        }
    }

    /**
     * A click runs pullTruckForwardCommand for the lane and then closes the form.
     */
    private void addPullForwardButton() {
        CarinaButton pullForwardButton = PresentationViewHelper.createButton(
                RoadPropertyKeys.LABEL_ACTION_PULL_FORWARD, ArgoIcons.APPLY_16x16_NORMAL);
        getFormButtonView().addButton(ArgoUserActions.ROD_PULL_FORWARD, pullForwardButton, ArgoUserActions.ROD_VIEW_IMAGES);
        pullForwardButton.addListener(new AbstractCarinaEventListener() {
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                FixScansFormController.this.executeAndHideWindow("pullTruckForwardCommand");
            }
        });
    }


    /**
     * Unlike the other two buttons, a click here runs viewImagesCommand without hiding the window,
     * so the form stays open.
     */
    private void addViewImagesButton() {
        CarinaButton viewImagesButton = PresentationViewHelper.createButton(
                RoadPropertyKeys.LABEL_ACTION_VIEW_IMAGES, ArgoIcons.INSPECT_16x16_NORMAL);
        getFormButtonView().addButton(ArgoUserActions.ROD_VIEW_IMAGES, viewImagesButton, ArgoUserActions.ROD_SEND_TO_TROUBLE);
        viewImagesButton.addListener(
                new AbstractCarinaEventListener() {
                    protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                        FixScansFormController.this.execute("viewImagesCommand");
                    }
                }
        );

    }

    /**
     * A click runs sendToTroubleCommand for the lane and then closes the form.
     */
    private void addSendToTroubleButton() {
        CarinaButton sendToTrouble = PresentationViewHelper.createButton(RoadPropertyKeys.LABEL_ACTION_TROUBLE, ArgoIcons.WARNING_16x16_NORMAL);
        getFormButtonView().addButton(ArgoUserActions.ROD_SEND_TO_TROUBLE, sendToTrouble, FrameworkUserActions.CANCEL);
        sendToTrouble.addListener(
                new AbstractCarinaEventListener() {
                    protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                        FixScansFormController.this.executeAndHideWindow("sendToTroubleCommand");
                    }
                }
        );
    }

    // Use our own form listener to get updates from the form
    @Override
    public ISubmitFormListener createSubmitFormListener() {
        return new FixScansFormListener();
    }

    /**
     * Each call builds a new submit command and wires a new FixScansFormListener into it.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
       ISubmitFormCommand submitFormCommand =  new FixScansSubmitFormCommand(this);
       submitFormCommand.setSubmitFormListener(createSubmitFormListener());
       return submitFormCommand;
    }

    private class FixScansSubmitFormCommand extends SubmitFormCommand {

        FixScansSubmitFormCommand(IFormController inFormController) {
            super(inFormController);
        }

        /**
         * The caller's FieldChanges is changed in place: SCAN_GKEY is set to this form's entity
         * gkey before it goes to RoadDelegate.fixScan with the lane gkey. With no lane gkey, no
         * call is made and an empty BizResponse is returned.
         */
        @Override
        @NotNull
        public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
            Serializable laneGkey = FixScansFormController.this.getLaneGkey();
            if (laneGkey != null) {
                inOutFieldChanges.setFieldChange(ArgoField.SCAN_GKEY, FixScansFormController.this.getEntityGkey());
                return RoadDelegate.fixScan(FrameworkPresentationUtils.getUserContext(), laneGkey, inOutFieldChanges);
            }
            return new BizResponse();
        }

    }

    /**
     * Form listener for update on this form.
     */
    private class FixScansFormListener extends DefaultCreateAndUpdateListener {

            /**
             * A submit that needs no update still retries the auto gate, and that also closes the
             * window.
             */
            public void updateNotRequired(IFormController inSource) {
                FixScansFormController.this.retryAutoGate();
            }

            @Override
            public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
                // The default success handling runs before the retry hides the window.
                super.updateSuccessful(inSource, inResponse);
                FixScansFormController.this.retryAutoGate();
            }
    }

    private void retryAutoGate() {
        executeAndHideWindow("retryAutoGateCommand");
    }

    /**
     * The window is hidden even when execute skipped the command because no lane gkey was found.
     */
    private void executeAndHideWindow(String inBeanName) {
           execute(inBeanName);
           getFormUiProcessor().hideWindow(this);
       }

    /**
     * The bean is looked up by name in the request context and cast to AbstractBaseCommand, so
     * each name used here must resolve to such a bean. It runs with entity "GateLane" and the
     * single lane gkey as its key.
     */
    private void execute(String inBeanName) {
        Serializable laneGkey = getLaneGkey();
        if (laneGkey != null) {
            AbstractBaseCommand command = (AbstractBaseCommand) PresentationContextUtils.getRequestContext().
                    getBean(inBeanName);
            command.execute("GateLane", new Serializable[]{ laneGkey} );
        }
    }

    /**
     * The attribute is cast to ArrayList and only its first element is used. A null or empty list
     * yields null, which makes every action in this controller a no-op.
     */
    private Serializable getLaneGkey() {
        ArrayList gkeys = (ArrayList) getAttribute("gateLaneGkey");
        Serializable laneGkey = null;
        if (gkeys != null && !gkeys.isEmpty()) {
            laneGkey = (Serializable) gkeys.get(0);
        }
        return laneGkey;
    }


}
