/*
 * Supplies rows for a table of archived documents belonging to one truck transaction.
 * createCustomModel runs the road facade query "getArchiveDocsByTran" for the gkey returned by
 * getBaseEntityGkey. That gkey comes from the table's parent or its source form controller, with a
 * request context attribute as the fallback.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.attributes.IAttributeHolder;
import com.talbero.road.RoadArchiveField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchiveTranDocumentUiTableManager extends DefaultSharedUiTableManager {
	
	@SuppressWarnings("unchecked")
	public List<? extends ValueHolder> createCustomModel(Map inArgs) throws BizViolation {
		BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
		req.setParameter(RoadArchiveField.AR_TRAN_GKEY.toString(), getBaseEntityGkey());
		req.setQueryTarget("roadFacade", "getArchiveDocsByTran");
		BizResponse rsp = CrudDelegate.processBizRequest(req);
		ValueObject vao = (ValueObject) rsp.getValueObject("ArchiveDocument");
		// When the response carries no "ArchiveDocument" value object, the query result is
		// replaced with one built on an empty list, so the table receives no rows.
		if(vao == null){
			rsp.setQueryResult(new QueryResultImpl(new ArrayList()));
		}
		return rsp.getQueryResult().getRetrievedResults();		
	}
	
	public Serializable getBaseEntityGkey() {
		Serializable truckTranGkey = getTranGkey();
		// The request context attribute, keyed by the archive transaction gkey field name, is read
		// only when the parent and form controller gave no gkey.
		if(truckTranGkey == null)
			truckTranGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute(RoadArchiveField.AR_TRAN_GKEY.toString());
		
		return truckTranGkey;
	}
		
	@SuppressWarnings("unchecked")
	private Serializable getTranGkey() {
		List<Serializable> gkeys = new ArrayList<Serializable>();
		Object parent = getAttribute("parent");
		if (parent != null && parent instanceof VariformUiCommand){
			VariformUiCommand parentCommand = (VariformUiCommand) parent;
			gkeys = (List<Serializable>) parentCommand.getAttribute("source");						
		}
		else if(parent != null && parent instanceof IAttributeHolder){
			IAttributeHolder parentVh = (IAttributeHolder) parent;
			gkeys = (List<Serializable>) parentVh.getAttribute("source");
		}
		else if(getAttribute("sourceFormController") != null){
			FormController sourceFormController = (FormController) getAttribute("sourceFormController");
			Serializable entityGkey = sourceFormController.getEntityGkey();			
			gkeys.add(entityGkey);
		}
		return gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
	}

}
