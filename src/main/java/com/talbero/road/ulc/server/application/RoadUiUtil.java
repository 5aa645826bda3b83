/*
 * Holds static user-interface helpers and cannot be instantiated. The helper reads document fields
 * from a value object into a print request and hands it to a print command that displays it.
 */
package com.talbero.road.ulc.server.application;

import com.talbero.argo.ArgoField;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.ulc.server.application.controller.form.RoadPrintCommand;

public final class RoadUiUtil implements GateConfigurationParameterConstants, GateApiConstants {
	private RoadUiUtil() {}

	/**
	 * Shows the print dialog for the document described by the given value object.
	 * @param inVao                The value object
	 */
	public static void showPrintDialog(ValueObject inVao) {
		// A null value object shows nothing and raises no error.
		if (inVao != null) {
			PrintRequestEntry bean = new PrintRequestEntry();
			// Each value is cast to its expected type, so a field holding another type throws
			// ClassCastException before any dialog opens.
			bean.setDocGkey((Long) inVao.getFieldValue(RoadField.DOC_PK));
			bean.setDocTypeId((String) inVao.getFieldValue(ArgoField.DOCTYPE_ID));
			bean.setDocTypeDescription((String) inVao.getFieldValue(ArgoField.DOCTYPE_DESCRIPTION));
			bean.setTransformedData((byte[])inVao.getFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA));
			bean.setPrinterGkey((Long) inVao.getFieldValue(ArgoField.HW_GKEY));

			RoadPrintCommand command = new RoadPrintCommand(bean);
			command.show();
		}
	}

}
