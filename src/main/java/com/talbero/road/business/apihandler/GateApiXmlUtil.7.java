package com.talbero.road.business.apihandler;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LengthUnitEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.appointment.model.AppointmentIterator;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/*
 * Static helpers that build and read the XML of the gate API messages.
 */
public class GateApiXmlUtil implements GateApiConstants {
	
	/**
	 * Used to create and add document/trouble Info to the throughput and inquiry API messages if appropriate.
	 */
	public static void addDocumentsAndMessages(Element inParentElement, final String inStageId,
											   final TruckTransaction inTran, final XmlContentFilter inContentFilter,
											   final boolean inNoDocumentContent,
											   final boolean inIncludeAllTransactionDocuments,
											   final PrintRequestList inPrintRequestList,
											   Long inDocTypeGkey) {
		// Trouble stages pass a null stage and doc type, so the latest document of each type is
		// taken from every stage and the doc type filter is ignored.
		List<Document> documents = null;
		if (CachedGateStage.isTrouble(inStageId)) {
			// trouble stage: documents of any stage
			if (inIncludeAllTransactionDocuments) {
				documents = Document.findByTransaction(inTran.getTranGkey());
			} else {
				documents = Document.findLatestEachTypeByTransaction(inTran.getTranGkey(), null, null);
			}
		} else {
			// include documents for this stage
			if (inIncludeAllTransactionDocuments) {
				documents = Document.findByTransaction(inTran.getTranGkey());
			} else {
				//Include only the latest document of each type
				documents = Document.findLatestEachTypeByTransaction(inTran.getTranGkey(), inStageId, inDocTypeGkey);
			}
		}
		// The trouble flag comes from the transaction status, not from the stage, so a trouble
		// document is kept in a normal stage only when the transaction itself is in trouble.
		addDocumentsAndMessages(inParentElement, documents, TranStatusEnum.TROUBLE.equals(inTran.getTranStatus()),
				inContentFilter, inNoDocumentContent, inIncludeAllTransactionDocuments, inPrintRequestList);
	}
	/**
	 * Used to create and add documents and message elements associated with a truck visit transaction.
	 */
	public static void addDocumentsAndMessages(Element inEParent, List<Document> inDocuments,
											   final boolean inOwnerHasTrouble,
											   final XmlContentFilter inContentFilter, final boolean inNoDocumentContent,
											   final boolean inIncludeAllTvisitOrTranDocuments, PrintRequestList inPrintRequestList) {

		if (inDocuments != null && !inDocuments.isEmpty()) {
			// The documents element is added only for a non-empty list. When it comes back null,
			// no document elements are written, but messages of included trouble documents are
			// still added.
			final Element eDocuments = XmlUtil.addElement(inEParent, "documents", inContentFilter);
			// This stays 0 for every document when there is no print request list; otherwise it is
			// looked up again for each document.
			Long noOfCopies =0L;
			if(inIncludeAllTvisitOrTranDocuments){
				// With all documents requested, trouble documents are included whatever the
				// owner's status.
				for (Document doc : inDocuments) {
					boolean isTroubleDoc = DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage());
					if (isTroubleDoc) {
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
						//So if ever the doc has associated messages, then add those messages
						addMessages(inEParent, doc.getDocMessages());
					} else {
						//Normal documents
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
					}
				}
			}else {
				for (Document doc : inDocuments) {
					boolean isTroubleDoc = DocTypeUsageEnum.TROUBLE.equals(doc.getDocDocType().getDoctypeUsage());
					// A trouble document of an owner without trouble is dropped entirely, together
					// with its messages.
					if (isTroubleDoc && inOwnerHasTrouble) {
						//If the owner has trouble, then include the trouble document
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
						//So if ever the doc has associated messages, then add those messages
						addMessages(inEParent, doc.getDocMessages());
					} else if (!isTroubleDoc) {
						//Normal documents
						if (eDocuments != null) {
							if (inPrintRequestList != null) {
								noOfCopies = getNoOfCopiesForDocument(inPrintRequestList, doc);
							}
							Element eDocument = createDocumentElement(doc, noOfCopies, null, inContentFilter, inNoDocumentContent);
							eDocuments.addContent(eDocument);
						}
					}
				}
			}

		}
	}
	/**
	 * The document belongs to a transaction when it has one, and is then matched on the
	 * transaction gkey; otherwise it is matched on its truck visit's gkey. The first entry with
	 * the same document key wins, and 0 is returned when none matches.
	 */
	private static Long getNoOfCopiesForDocument(PrintRequestList inPrintRequestList, Document inDoc) {
		Long noOfCopies = 0L;
		final Iterator printRequestListItr = inPrintRequestList.getEntries().iterator();
		while (printRequestListItr.hasNext()) {
			PrintRequestEntry pre = (PrintRequestEntry) printRequestListItr.next();
			if (inDoc.getDocTransaction() != null &&
					inDoc.getDocTransaction().getTranGkey().equals(pre.getTvOrTranGkey()) &&
					inDoc.getDocPk().equals(pre.getDocGkey())) {
				noOfCopies = pre.getPrintNoOfCopies();
				break;
			} else if ( inDoc.getDocTransaction()==null && inDoc.getDocTruckVisit().getCvdGkey().equals(pre.getTvOrTranGkey()) &&
					(inDoc.getDocPk().equals(pre.getDocGkey()))) {
				noOfCopies = pre.getPrintNoOfCopies();
				break;
			}
		}
		return noOfCopies;
	}

	/**
	 * Used to create the '<truck-visit...' element with trouble status when there's no visit.
	 *
	 * @param inEParent Element.
	 * @param inTruckLicenseNbr String, the truck's license number
	 * @param inBatNbr String, the BAT number
	 * @param inGosTvKey Long, the GOS truck visit key
	 * @param inVisitMessages List&lt;UserMessage&gt;, the messages associated with the trouble.
	 */
	public static void addNoTruckVisitElement(Element inEParent, String inTruckLicenseNbr, String inBatNbr,
												 Long inGosTvKey, List<UserMessage> inVisitMessages) {

		// The new element takes the parent's namespace. No visit is passed, so only the status and
		// the optional keys below identify it.
		Namespace ns = inEParent.getNamespace();
		Element eTruckVisit = createBasicTruckVisitElement(null, ns, null);
		XmlUtil.setAttribute(eTruckVisit, "status", TranStatusEnum.TROUBLE, ns);

		XmlUtil.setOptionalAttribute(eTruckVisit, "gos-tv-key", inGosTvKey, ns);
		XmlUtil.setOptionalAttribute(eTruckVisit, "license-nbr", inTruckLicenseNbr, ns);
		XmlUtil.setOptionalAttribute(eTruckVisit, "bat-nbr", inBatNbr, ns);
		inEParent.addContent(eTruckVisit);
		addMessages(eTruckVisit, inVisitMessages);
	}

	public static void addNoTruckTransactionsElement(Element inEParent, List<UserMessage> inVisitMessages) {
		// This element is created without a namespace, unlike the truck-visit element.
		Element eTruckTransactions = new Element("truck-transactions");
		addMessages(eTruckTransactions, inVisitMessages);
		inEParent.addContent(eTruckTransactions);
	}

	/**
	 * Used to create and add message elements associated with the truck visit or transaction.
	 * Creates a <messages></messages> element if </message> elements is added to the inEMessagesHolder
	 * Handling multiple locales.
	 * @param inEMessagesHolder Element
	 * @param inMessages Collection&lt;UserMessage&gt;, the messages associated with the trouble.
	 */
	public static void addMessages(Element inEMessagesHolder, Collection<UserMessage> inMessages) {

		// A null collection adds nothing. Each translator gets its own messages element tagged
		// with its locale. For example, 2 translators and 3 keyed messages give 2 messages
		// elements with 3 message children each.
		if (inMessages != null) {
			for (MessageTranslator translator: RoadBizUtil.getMessageTranslators()) {
				Element eMessages = null;
				//inEMessageHolder could be a truckVisit or a TruckTransaction element
				for (UserMessage msg : inMessages) {
					// Messages without a key are skipped. The messages element is created lazily,
					// so a locale with no keyed messages adds no empty element.
					if (msg.getMessageKey() != null) {
						if (eMessages == null) {
							//Create one <messages> element for each locale supported.
							eMessages = new Element("messages");
							eMessages.setAttribute("locale", translator.getLocale().toString());
							inEMessagesHolder.addContent(eMessages);
						}
						Element eMessage = new Element("message");
						XmlUtil.setOptionalAttribute(eMessage, "message-id", msg.getMessageKey().getKey(), eMessage.getNamespace());
						eMessage.setAttribute("message-text", translator.getMessage(msg.getMessageKey(), msg.getParms()));
						eMessage.setAttribute("message-severity", msg.getSeverity().getName());
						eMessages.addContent(eMessage);
					}
				}
			}
		}
	}


	/**
	 * Based on the truck visitdetail's truckAction and the stage status, we may need to add wait advisory
	 * (notify wait) to the processing response. This api modifies the inTvdtls for wait status too.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 * @param inTvdtls TruckVisitDetails
	 * @param inStage CachedGateStage
	 */
	public static void notifyWaitIfRequired(List<Element> inOutAdditionalResponses, TruckVisitDetails inTvdtls,
												CachedGateStage inStage, Lane inLane) {

		// inTvdtls must not be null here, since its own truck action is used.
		notifyWaitIfRequired(inOutAdditionalResponses, inTvdtls, inTvdtls.getTvdtlsTruckAction(), inStage, inLane);
	}


	/**
	 * Based on the truck visitdetail's truckAction and the stage status, we may need to add wait advisory
	 * (notify wait) to the processing response. This api modifies the inTvdtls for wait status too.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 * @param inTvdtls TruckVisitDetails
	 * @param inTrkact TruckAction
	 * @param inStage CachedGateStage
	 */
	public static void notifyWaitIfRequired(List<Element> inOutAdditionalResponses, TruckVisitDetails inTvdtls,
												TruckAction inTrkact, CachedGateStage inStage, Lane inLane) {

		// A trouble stage never notifies wait. Elsewhere wait is needed for a hold that is not a
		// retry, or for a trouble-lane action when the stage keeps the barrier closed on trouble.
		if (!inStage.isTrouble() && inTrkact != null) {
			if ((inTrkact.holdTruck() && !inTrkact.isRetry())
					|| (inTrkact.isBuiltIn(TruckActionEnum.TROUBLE_LANE) && !inStage.openBarrierOnTrouble())) {

				// Null visit details and a null lane are tolerated; only the response element is
				// always added.
				if (inTvdtls != null) {
					inTvdtls.setTvdtlsWaitStatus("NOTIFIED");
				}
				if (inLane != null) {
					inLane.setLaneGosStatus("WAIT");
				}
				notifyWait(inOutAdditionalResponses);
			}
		}
	}


	/**
	 * Notifies wait.
	 *
	 * @param inOutAdditionalResponses List&lt;Element&gt;, to which the wait response is added
	 */
	public static void notifyWait(List<Element> inOutAdditionalResponses) {

		// Each call appends another empty notify-wait element, so calling twice gives two.
		final Element tvsNotifyWait = new Element("notify-wait");
		inOutAdditionalResponses.add(tvsNotifyWait);
	}

	/**
	 * Creates the appointments element listing the pickup appointments not yet used by the truck visit.
	 */
	public static Element createPickupAppointmentsElement(final UserContext inUserContext, Gate inGate,
														   final TruckVisitDetails inTvdtls, Date inAppointmentDate,
														   final XmlContentFilter inContentFilter, final Namespace inNs) throws BizViolation {

		final Element eAppointments = new Element("appointments", inNs);
		// Appointments already used by this visit are skipped by both handlers below.
		final Set<Long> usedAppointmentNbrs = inTvdtls.getUsedAppointmentNbrs();
		final Long tvapptGkey = (inTvdtls.getTvdtlsTruckVisitAppointment() != null ? inTvdtls.getTvdtlsTruckVisitAppointment().getTvapptGkey() : null);
		AppointmentIterator appointments = new AppointmentIterator(inUserContext, tvapptGkey, inAppointmentDate, inGate, inTvdtls.getTvdtlsTruckLicenseNbr()) {

			private Element addAppointmentElement(GateAppointment inAppointment) {
				Namespace ns = eAppointments.getNamespace();
				Element eAppointment = new Element("appointment");
				// The element is attached before its attributes are set; the attributes use the
				// namespace of the appointments element.
				eAppointments.addContent(eAppointment);
				XmlUtil.setAttribute(eAppointment, "appointment-nbr", inAppointment.getGapptNbr(), ns, inContentFilter);
				XmlUtil.setAttribute(eAppointment, "tran-type", inAppointment.getGapptTranType().getKey(), ns, inContentFilter);
				return eAppointment;
			}

			@Override
			protected void handleAppointment(String inAction, GateAppointment inAppointment, Equipment inEq, Unit inUnit) {

				if (usedAppointmentNbrs.contains(inAppointment.getGapptNbr())) {
					return;
				}
				Element eAppointment = addAppointmentElement(inAppointment);
				Namespace ns = eAppointment.getNamespace();

				// The equipment class follows from the transaction type. Any class other than
				// container or chassis gives an appointment with no equipment child.
				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				EquipType eqType;
				// The appointment's container type takes precedence over the type of the given
				// equipment.
				if (inAppointment.getGapptCtrEquipType() != null) {
					eqType = inAppointment.getGapptCtrEquipType();
				} else if (inEq != null) {
					eqType = inEq.getEqEquipType();
				} else {
					eqType = null;
				}
				Element eEquipment = null;
				if (EquipClassEnum.CONTAINER.equals(eqClass)) {
					eEquipment = new Element("container");
					// The power, hazard and out-of-gauge flags are written only when a unit is
					// known.
					if (inUnit != null) {
						XmlUtil.setAttribute(eEquipment, "requires-power", inUnit.getUnitRequiresPower(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "hazardous", inUnit.getUnitIsHazard(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "oog", inUnit.getUnitIsOog(), ns, inContentFilter);
					}
				}
				if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					eEquipment = new Element("chassis");
				}
				if (eEquipment != null) {
					XmlUtil.setAttribute(eEquipment, "eqid", inAppointment.getGapptCtrId(), ns, inContentFilter);
					if (eqType != null) {
						XmlUtil.setAttribute(eEquipment, "type", eqType.getEqtypId(), ns, inContentFilter);
						// The nominal length is rounded to whole feet, e.g. 19.6 feet gives "20".
						XmlUtil.setAttribute(eEquipment, "length",
								String.valueOf(Math.round(eqType.getEqtypNominalLength().getValueInUnits(LengthUnitEnum.FEET))), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "description", eqType.getEqtypDescription(), ns, inContentFilter);
					}
					eAppointment.addContent(eEquipment);
				}
			}

			@Override
			protected void handleAppointment(String inAction, GateAppointment inAppointment, EquipmentOrderItem inEqOrderItem) {
				if (usedAppointmentNbrs.contains(inAppointment.getGapptNbr())) {
					return;
				}
				Element eAppointment = addAppointmentElement(inAppointment);
				Namespace ns = eAppointment.getNamespace();

				// Order-based appointments always carry the order number, so the order item must
				// not be null.
				XmlUtil.setAttribute(eAppointment, "order-nbr", inEqOrderItem.getEqboiOrder().getEqboNbr(), ns, inContentFilter);


				EquipClassEnum eqClass = TransactionTypeUtil.getEqClassEnum(TransactionTypeUtil.getTranSubTypeEnum(inAppointment.getGapptTranType()));
				EquipType eqType = null;
				Element eEquipment = null;
				if (EquipClassEnum.CONTAINER.equals(eqClass)) {
					eEquipment = new Element("container");
					eqType = inAppointment.getGapptCtrEquipType();
					// Power is taken from the order item's reefer requirements, since no unit
					// exists yet.
					XmlUtil.setAttribute(eEquipment, "requires-power", Boolean.valueOf(inEqOrderItem.hasReeferRequirements()), ns, inContentFilter);
				} else if (EquipClassEnum.CHASSIS.equals(eqClass)) {
					eEquipment = new Element("chassis");
					eqType = inAppointment.getGapptChassisEquipType();
				}
				if (eEquipment != null) {
					// When the appointment has no type for the class, an archetype is looked up
					// from the order item's height, ISO group and size. If that also fails, the
					// type, length and description attributes are left out.
					if (eqType == null) {
						eqType = EquipType.findEquipArcheType(inEqOrderItem.getEqoiEqHeight(),
								inEqOrderItem.getEqoiEqIsoGroup(), inEqOrderItem.getEqoiEqSize(), eqClass);
					}
					if (eqType != null) {
						XmlUtil.setAttribute(eEquipment, "type", eqType.getEqtypId(), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "length",
								String.valueOf(Math.round(eqType.getEqtypNominalLength().getValueInUnits(LengthUnitEnum.FEET))), ns, inContentFilter);
						XmlUtil.setAttribute(eEquipment, "description", eqType.getEqtypDescription(), ns, inContentFilter);
					}
					eAppointment.addContent(eEquipment);
				}


			}


			// Nothing to set up; the caller still invokes initialize before iterate.
			@Override
			public void initialize() {
			}

		};
		appointments.initialize();
		appointments.iterate();
		return eAppointments;
	}


	/**
	 * Used to extract the truck-visit's appointment number from the element.
	 *
	 * @param inETruckVisit Element, the truck-visit's element
	 *
	 * @return Long, the appointment number if any
	 */
	@Nullable
	public static Long getTruckVisitAppointmentNumber(Element inETruckVisit) {

		// A null element gives null rather than failing.
		if (inETruckVisit != null) {
			Long appointmentNbr =
					XmlUtil.getAttributeLongValue(inETruckVisit, "appointment-nbr", inETruckVisit.getNamespace());
			return appointmentNbr;
		}
		return null;
	}


	/**
	 * Used to extract the truck-visit's appointment exter ref from the element.
	 *
	 * @param inETruckVisit Element, the truck-visit's element
	 *
	 * @return String, the appointment external reference if any
	 */
	@Nullable
	public static String getTruckVisitAppointmentExternalRef(Element inETruckVisit) {

		if (inETruckVisit != null) {
			String extRef = XmlUtil.getAttributeStringValue(inETruckVisit, "external-ref-nbr", inETruckVisit.getNamespace());
			return extRef;
		}
		return null;
	}


	/**
	 * Extracts the date from the inERequest.
	 *
	 * @param inERequest Element, the request holding the timestamp
	 * @return Date, created from the inERequest's timestamp, or a new Date if none.
	 */
	public static Date extractAppointmentDate(Element inERequest) {
		final String requestTimestamp = XmlUtil.getText(inERequest.getChild("timestamp"));
		final Date appointmentBasisTime;
		// Without a timestamp child the current time is used. Otherwise the text is read in the
		// thread user's time zone.
		if (requestTimestamp != null) {
			appointmentBasisTime = XmlUtil.toDate(requestTimestamp, ContextHelper.getThreadUserTimezone());
		} else {
			appointmentBasisTime = new Date(); // now
		}
		return appointmentBasisTime;
	}
	public static Date extractAppointmentDate(Element inERequest, TimeZone inTz) {
		final String requestTimestamp = XmlUtil.getText(inERequest.getChild("timestamp"));
		final Date appointmentBasisTime;
		// Same as above, but the caller chooses the time zone used to read the timestamp.
		if (requestTimestamp != null) {
			appointmentBasisTime = XmlUtil.toDate(requestTimestamp, inTz);
		} else {
			appointmentBasisTime = new Date(); // now
		}
		return appointmentBasisTime;
	}

	@Nullable
	public static String extractEqNbr(Element inETran) {
		String eqNbr = null;
		Namespace ns = inETran.getNamespace();
		Element eCtr = inETran.getChild("container", ns);
		Element eChs = inETran.getChild("chassis", ns);
		// A container child takes precedence over a chassis child. With neither, the eqid
		// attribute on the transaction element itself is used, which may be null.
		if (eCtr != null) {
			eqNbr = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns);
		} else if (eChs != null) {
			eqNbr = XmlUtil.getAttributeStringValue(eChs, "eqid", ns);
		}
		else {
			eqNbr = XmlUtil.getAttributeStringValue(inETran, "eqid", ns);
		}
		return eqNbr;
	}
}
