package com.talbero.road.business.apihandler;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import java.util.List;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Static helpers that copy attributes of a gate API transaction element into FieldChanges; an
 * absent attribute leaves its field untouched rather than clearing it.
 */
public class GateApiXmlUtil implements GateApiConstants {

	/**
	 * extract the chassis and its related details out of the given element
	 * @param inETran : element of tran
	 * @param inTransactionClass : transaction class
	 * @param inChanges : field changes
	 * @param inTvdtls : truck visit detail
	 * @param inTran : truck transaction
	 */
	public static void extractChassis(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
		Namespace ns = inETran.getNamespace();
		Element eChs = inETran.getChild("chassis", ns);

		// A transaction without a chassis child adds no chassis fields at all.
		if (eChs != null) {
			String chsId = XmlUtil.getAttributeStringValue(eChs, "eqid", ns);
			
			Boolean chsIsOwners = XmlUtil.getAttributeBooleanValue(eChs, "is-owners", ns);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_IS_OWNERS, chsIsOwners);
			setEquipmentNbrField(chsId, EquipClassEnum.CHASSIS, inTransactionClass, inChanges, inTvdtls, inTran);
			
			// Chassis planned slot, if given, is stored in T_TRAN_POSITION_SLOT_ID.
			Attribute aToSlotId = eChs.getAttribute("planned-slot",ns);
			// A present attribute is recorded even if its value is empty; the container extract
			// writes the same slot field.
			if(aToSlotId != null){
				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, aToSlotId.getValue());
			}
			
			String chsOperatorId = XmlUtil.getAttributeStringValue(eChs, "operator-id", ns);
			String chsOwnerId  = XmlUtil.getAttributeStringValue(eChs, "owner-id", ns);
			// Ids that match no line operator are dropped silently, and a null id gives no
			// operator.
			LineOperator chsOperator = LineOperator.findLineOperatorById(chsOperatorId);
			LineOperator chsOwner = LineOperator.findLineOperatorById(chsOwnerId);
			// If only one of owner and operator resolves, its gkey fills both fields; e.g.
			// owner-id resolves and operator-id does not, so owner and operator both get the
			// owner's gkey.
			if (chsOwner != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER, chsOwner.getBzuGkey());
				// The owner id field is filled only from a resolved owner, never from the operator
				// fallback.
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER_ID, chsOwner.getBzuId());
				if(chsOperator == null){
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OPERATOR, chsOwner.getBzuGkey());
				}
			}
			if (chsOperator != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OPERATOR, chsOperator.getBzuGkey());
				if(chsOwner == null){
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_OWNER, chsOperator.getBzuGkey());
				}
			}
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_TYPE_ID,  XmlUtil.getAttributeStringValue(eChs, "type", ns));
			Element eChsAcc = eChs.getChild("accessory", ns);
			// The top-level accessory is shared, so it is used for the chassis only when the
			// setting is CHS; otherwise a chassis without its own accessory gets no accessory
			// fields.
			if(eChsAcc == null && RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", ContextHelper.getThreadUserContext())){
	        	//fallback to top level accessory details only if it has been explicitly configured to do so.
	        	eChsAcc = inETran.getChild("accessory", ns);
	        }
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_NBR, XmlUtil.getAttributeStringValue(eChsAcc, "eqid", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_TYPE_ID, XmlUtil.getAttributeStringValue(eChsAcc, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_TARE_WEIGHT, XmlUtil.getAttributeDoubleValue(eChsAcc, "tare-weight", ns));
			
			String chsAccOperatorId = XmlUtil.getAttributeStringValue(eChsAcc, "operator-id", ns);
			if(chsAccOperatorId != null) {
				LineOperator lineOperator = LineOperator.findLineOperatorById(chsAccOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			
			String chsAccOwnerId = XmlUtil.getAttributeStringValue(eChsAcc, "owner-id", ns);
			if(chsAccOwnerId != null) {
				// The owner id is kept as sent even when no line operator matches it, whereas the
				// accessory operator is stored only as a resolved gkey.
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OWNER_ID, chsAccOwnerId);
				LineOperator lineOperator = LineOperator.findLineOperatorById(chsAccOwnerId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_ACC_OWNER, lineOperator.getBzuGkey());
				}
			}
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_TARE_WEIGHT, XmlUtil.getAttributeStringValue(eChs, "tare-weight", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CHS_SAFE_WEIGHT, XmlUtil.getAttributeStringValue(eChs, "safe-weight", ns));
			
			// Looked up without the namespace, so only a damages child with no namespace is found.
			extractChassisDamageDetails(eChs.getChild("damages"),inChanges);
		}
	}

	/**
	 * extract the container and it's related details out of the given element
	 * @param inETran: eElement of tran 
	 * @param inTransactionClass : transaction class
	 * @param inChanges : field change
	 * @param inTvdtls : truck visit detail
	 * @param inTran : truck transaction
	 */
	public static void extractContainer(Element inETran, TransactionClassEnum inTransactionClass, FieldChanges inChanges, TruckVisitDetails inTvdtls, TruckTransaction inTran) {
		Namespace ns = inETran.getNamespace();
		Element eCtr = inETran.getChild("container", ns);
		if (eCtr != null) {
			String ctrId = XmlUtil.getAttributeStringValue(eCtr, "eqid", ns);
			setEquipmentNbrField(ctrId, EquipClassEnum.CONTAINER, inTransactionClass, inChanges, inTvdtls, inTran);
			
			Double grossWeight = XmlUtil.getAttributeDoubleValue(eCtr, "gross-weight", ns);
			Double vgmWeight = XmlUtil.getAttributeDoubleValue(eCtr, "vgm-weight", ns);
			String grossWeightUnit = XmlUtil.getAttributeStringValue(eCtr, "gross-weight-unit", ns);
			String vgmWeightEntity = XmlUtil.getAttributeStringValue(eCtr,
					"vgm-entity", ns);
			// Gross weight is converted only when a non-empty unit is given; otherwise the value
			// is stored as sent.
			if(grossWeight != null && grossWeightUnit != null && !grossWeightUnit.isEmpty()) {
				grossWeight = convertToUserUnit(RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeightUnit, grossWeight);
			}
			// VGM weight is converted whenever it is present, with the unit passed as read, which
			// may be null.
			if(vgmWeight != null) {
				String vgmWeightUnit = XmlUtil.getAttributeStringValue(eCtr, "vgm-weight-unit", ns);
				vgmWeight = convertToUserUnit(RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWeightUnit, vgmWeight);
			}
			
			// Container planned slot, if given, is stored in T_TRAN_POSITION_SLOT_ID.
			Attribute aToSlotId = eCtr.getAttribute("planned-slot",ns);
			if(aToSlotId != null){
				inChanges.setFieldChange(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID, aToSlotId.getValue());
			}
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_TYPE_ID, XmlUtil.getAttributeStringValue(eCtr, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR1, XmlUtil.getAttributeStringValue(eCtr, "seal-1", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR2, XmlUtil.getAttributeStringValue(eCtr, "seal-2", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR3, XmlUtil.getAttributeStringValue(eCtr, "seal-3", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_SEAL_NBR4, XmlUtil.getAttributeStringValue(eCtr, "seal-4", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_IS_SEALED, XmlUtil.getAttributeStringValue(eCtr, "is-sealed", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_GROSS_WEIGHT, grossWeight);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_V_G_M_ENTITY, vgmWeightEntity);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_V_G_M_WEIGHT, vgmWeight);
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_COMMODITY_CODE, XmlUtil.getAttributeStringValue(eCtr, "commodity-id", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQO_NBR, XmlUtil.getAttributeStringValue(eCtr, "departure-order-nbr", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_TANK_RAILS, XmlUtil.getAttributeStringValue(eCtr, "tank-rails", ns));
			
			String ctrGradeId = XmlUtil.getAttributeStringValue(eCtr, "grade-id", ns);
			// An unknown grade id leaves the grade unset.
			if(ctrGradeId != null) {
				EquipGrade ctrGrade = EquipGrade.findEquipGrade(ctrGradeId);
				if(ctrGrade != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_EQ_GRADE, ctrGrade);
				}
			}
			
			//If inChanges already holds a line id, the container's line id is converted to the operator gkey;
			//otherwise the container's line id is used as the line id.
			
			if(inChanges.getFieldChange(RoadField.TRAN_LINE_ID) != null){
				// This runs only when a line id was already recorded before this point, so the
				// outcome depends on what the caller set first.
				String ctrOperatorId = XmlUtil.getAttributeStringValue(eCtr, "line-id", ns);
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			else{
				// The raw line-id string is stored here, not a resolved operator.
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_LINE_ID, XmlUtil.getAttributeStringValue(eCtr, "line-id", ns));
			}
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING01, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING02, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING03, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING04, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-4",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING05, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-5",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING06, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-6",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING07, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-7",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING08, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-8",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING09, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-9",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING10, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-10",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING11, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-11",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING12, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-12",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING13, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-13",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING14, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-14",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UNIT_FLEX_STRING15, XmlUtil.getAttributeStringValue(eCtr,"unit-flex-string-15",ns));
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING01, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING02, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING03, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING04, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-4",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING05, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-5",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING06, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-6",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING07, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-7",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING08, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-8",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING09, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-9",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_STRING10, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-string-10",ns));
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE01, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-1",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE02, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-2",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE03, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-3",ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_UFV_FLEX_DATE04, XmlUtil.getAttributeStringValue(eCtr,"ufv-flex-date-4",ns));
			
			//Carrier visit is looked up by gkey, then by id, else the generic one for the transaction's mode is used
			String cvId = XmlUtil.getAttributeStringValue(eCtr, "carrier-visit-id", ns);
			CarrierVisit cv = null;
			// With no or an empty carrier-visit-id, no carrier visit is set and no generic visit
			// is used.
			if(cvId != null && !cvId.isEmpty()) {
				try {
					// Any value that parses as a Long is treated only as a gkey; a numeric visit
					// id is never looked up by name, so a failed gkey match goes straight to the
					// generic visit.
					Long tranCVGkey = Long.valueOf(cvId);
					cv = CarrierVisit.findCarrierVisitByGkey(tranCVGkey);
				}
				catch (NumberFormatException e) {
					List cvList = CarrierVisit.findCvInComplex(ContextHelper.getThreadComplex(), cvId);
					if(cvList != null && !cvList.isEmpty()) {
						// When several visits match the id, the first returned is used.
						cv = (CarrierVisit)cvList.get(0);
					}
				}
				
				//if cv is unavailable from GKEY as well as name, set generic ones
				if(cv == null){
					// Stays UNKNOWN when the type is neither receival nor delivery, or when it
					// cannot be determined.
					LocTypeEnum carrierMode = LocTypeEnum.UNKNOWN;
					// The type of an existing transaction takes precedence over the tran-type
					// attribute, which is read only when there is no transaction.
					if(inTran != null){
						if(TransactionTypeUtil.isReceival(inTran.getTranSubType())){
							// Receivals get the generic vessel visit and deliveries the generic
							// truck visit.
							carrierMode = LocTypeEnum.VESSEL;
						}
						else if(TransactionTypeUtil.isDelivery(inTran.getTranSubType())){
							carrierMode = LocTypeEnum.TRUCK;
						}
					}
					else{
						String ttTranType = XmlUtil.getAttributeStringValue(inETran, "tran-type", ns);
						if(ttTranType != null){
							TranSubTypeEnum tranType = TransactionTypeUtil.getTranSubTypeEnum(ttTranType);
							if(TransactionTypeUtil.isReceival(tranType)){
								carrierMode = LocTypeEnum.VESSEL;
							}
							else if(TransactionTypeUtil.isDelivery(tranType)){
								carrierMode = LocTypeEnum.TRUCK;
							}
						}
					}
					
					cv = CarrierVisit.getGenericCarrierVisitForMode(ContextHelper.getThreadComplex(), carrierMode);
				}
			}
			if(cv != null) {
				// The visit's primary key is stored, not the visit object.
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CARRIER_VISIT, cv.getPrimaryKey());	
			}

			extractPOTAndDoorDirection(eCtr,inChanges);
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_IS_PLACARDED, XmlUtil.getAttributeBooleanValue(eCtr,  "is-placarded", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_HAS_DOCUMENTS, XmlUtil.getAttributeBooleanValue(eCtr, "has-documents", ns));
			Element eCtrAcc = eCtr.getChild("accessory", ns);
			// Same rule as for the chassis, but keyed on CTR, so the top-level accessory goes to
			// at most one of chassis or container.
			if(eCtrAcc == null && RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", ContextHelper.getThreadUserContext())){
	        	//fallback to top level accessory details only if it has been explicitly configured to do so.
	        	eCtrAcc = inETran.getChild("accessory", ns);
	        }
			
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_NBR, XmlUtil.getAttributeStringValue(eCtrAcc, "eqid", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_TYPE_ID, XmlUtil.getAttributeStringValue(eCtrAcc, "type", ns));
			RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_TARE_WEIGHT, XmlUtil.getAttributeDoubleValue(eCtrAcc, "tare-weight", ns));

			String ctrAccOperatorId = XmlUtil.getAttributeStringValue(eCtrAcc, "operator-id", ns);
			if(ctrAccOperatorId != null) {
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrAccOperatorId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OPERATOR, lineOperator.getBzuGkey());
				}
			}
			
			String ctrAccOwnerId = XmlUtil.getAttributeStringValue(eCtrAcc, "owner-id", ns);
			if(ctrAccOwnerId != null) {
				RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OWNER_ID, ctrAccOwnerId);
				LineOperator lineOperator = LineOperator.findLineOperatorById(ctrAccOwnerId);
				if(lineOperator != null) {
					RoadBizUtil.setIfNotNull(inChanges, RoadField.TRAN_CTR_ACC_OWNER, lineOperator.getBzuGkey());
				}
			}
			// The routing, reefer, hazard, placard and damage children are looked up without the
			// namespace, so only children with no namespace are found.
			extractRoutingPoints(eCtr.getChild("routing"), inChanges);
			
			extractReeferDetails(eCtr.getChild("reefer-details"),inChanges);
			
			extractHazardDetails(eCtr.getChild("hazards"),inChanges);
			
			extractPlacardsDetails(eCtr.getChild("placards"),inChanges);
			
			extractContainerDamageDetails(eCtr.getChild("damages"),inChanges);
		}
	}

}
