/*
 * Submits a form that creates container notice requests for the appointments selected in the form,
 * delegating the work to the road business facade bean. Any exception is caught and registered on
 * the returned response instead of being thrown, so callers read failures from the response. The
 * before and after submit hooks only forward to the parent class.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.presentation.command.AbstractNoticeRequestSubmitFormCommand;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.Serializable;

/**
 * Submit command creating container notice requests for appointments.
 */
public class AppointmentNoticeRequestSubmitFormCommand extends AbstractNoticeRequestSubmitFormCommand {

    /**
     * Call createApptContainerNoticeRequest to create a notice request.
     * @param inEntityName entity name
     * @param inEntityGkey entity gkey
     * @param inOutFieldChanges field change object passed in
     * @return bizResponse
     */
    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // The facade bean is looked up from the application context on each submit.
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        BizResponse biz = new BizResponse();
        try {
            // Passes the form controller's primary keys, not inEntityGkey, so every selected
            // record takes part. The field changes object is handed to the facade as well.
            roadBizFacade.createApptContainerNoticeRequest(FrameworkPresentationUtils.getUserContext(), biz, inOutFieldChanges, getFormController().getPrimaryKeys());
        } catch (Exception e) {
            // Checked and unchecked exceptions alike end up on the response, which is still
            // returned.
            biz.registerExceptions(e);
        }
        return biz;
    }

    @Override
    public void doAfterSubmit(BizResponse inOutResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // Adds nothing to the inherited post-submit handling.
        super.doAfterSubmit(inOutResponse, inEntityName, inEntityGkey, inOutFieldChanges);
    }

    @Override
    public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGKey, FieldChanges inOutChanges) {
        return super.doBeforeSubmit(inEntityName, inEntityGKey, inOutChanges);
    }
}
