/*
 * Sends gate-lane actions for one lane as XML requests through ArgoWebServicesFacade and turns
 * each reply into messages. Retry and send-to-trouble both build a process-truck request that
 * differs only in its boolean flag; pull-forward builds a stage-done request. Each call stores the
 * reply's truck-visit action attribute in _truckActionId, so getFailureAction reflects only the
 * latest call. Each call also returns every message in the reply as a warning.
 */
package com.talbero.road.presentation;

import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.HardCodedResourceKey;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class GateLaneActionDelegate {
	public GateLaneActionDelegate(Serializable inLaneGkey) {
		_laneGkey = inLaneGkey;
	}

	public String getFailureAction()
	{
		return _truckActionId;
	}

	public Serializable getLaneGkey()
	{
		return _laneGkey;
	}

	public MessageCollector retryAutoGate(UserContext inUserContext) {
		Element eProcessTruckRequest = RoadPresentationUtils.constructProcessTruckElement(_laneGkey, Boolean.FALSE);
		return callApiHandler(eProcessTruckRequest, inUserContext);
	}

	public MessageCollector sendToTrouble(UserContext inUserContext) {
		Element eProcessTruckRequest = RoadPresentationUtils.constructProcessTruckElement(_laneGkey, Boolean.TRUE);
		return callApiHandler(eProcessTruckRequest, inUserContext);
	}

	public MessageCollector pullTruckForward(UserContext inUserContext) {
		Element eStageDoneRequest = RoadPresentationUtils.constructStageDoneElement(_laneGkey);
		return callApiHandler(eStageDoneRequest, inUserContext);
	}

	private MessageCollector callApiHandler(Element inRequest, UserContext inUserContext) {
    ArgoWebServicesFacade facade = new ArgoWebServicesFacade(inUserContext);
    // The request is invoked at the business coordinates of the given user's current scope.
    String response = facade.basicInvoke(inUserContext.getScopeCoordinate().getBusinessCoords(), XmlUtil.toString(inRequest, false));

    Document dResponse = XmlUtil.parse(response);

    // The action is overwritten on every call before the messages are built; if building the
    // messages throws, the new action is already stored.
    _truckActionId = extractFailureAction(dResponse);

    return constructMessageCollectorFromResponse(dResponse);
  }

	private static String extractFailureAction(Document inDocument)
	{
		String action = null;

    try {
      // "//truck-visit" matches at any depth and only the first match is read; the attribute is
      // looked up in the root element's namespace.
      XPath xpath = XPath.newInstance("//truck-visit");
      Object element = xpath.selectSingleNode(inDocument);
      action = XmlUtil.getAttributeStringValue((Element)element, "action", inDocument.getRootElement().getNamespace());
    }
    catch (JDOMException inException)
    {
      // JDOM errors are rethrown as BizFailure carrying the exception text, so callers get a
      // business failure instead of a checked exception.
      throw BizFailure.create("Unable to read XML : " + inException);
    }

    return action;
	}

	private static MessageCollector constructMessageCollectorFromResponse(Document inDocument)
	{
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		try
		{
			// Scans every messages element at any depth, and each direct message child becomes one
			// WARNING entry, whatever its content.
			XPath xpath = XPath.newInstance("//messages");
			List<Element> elements = (List<Element>)xpath.selectNodes(inDocument);
			Iterator j = elements.iterator();

			while (j.hasNext())
			{
				Element element = (Element) j.next();
				List<Element> msg = (List<Element>)element.getChildren("message");
				Iterator i = msg.iterator();

				while (i.hasNext())
				{
					Element msgElement = (Element) i.next();
					Attribute msgId = msgElement.getAttribute("message-id");
					Attribute msgTxt = msgElement.getAttribute("message-text");

					// Combines message-id as the property key with message-text as the fixed text;
					// a missing attribute gives null from getAttribute, and getValue then throws
					// NullPointerException.
					PropertyKey key = HardCodedResourceKey.valueOf(PropertyKeyFactory.valueOf(msgId.getValue()), msgTxt.getValue());
					mc.appendMessage(MessageLevel.WARNING,key,null,null);
				}

			}

		}
		catch (JDOMException inException)
		{
			throw BizFailure.create("Unable to read XML : " + inException);
		}

		return mc;
	}

	private Serializable _laneGkey;
	/** action indicator returned by process_truck or stage_done */
	private String _truckActionId;
}
