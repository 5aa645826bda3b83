/*
 * Keeps an archive copy of a truck transaction in which links to live reference data become stored
 * ids, codes or gkeys, and positions, damages and hazards become cloned archive objects. Each
 * relation setter takes the live entity and writes only its key or a clone through the parent
 * setters, doing nothing when given null. onArchive fills the remaining columns from the source
 * transaction. It also writes archive rows for the transaction's documents, document messages and
 * placards, and deletes the live messages and placards. Two static lookups find archive rows by
 * the original transaction gkey they store.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipFeature;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.imdg.ArchiveHazards;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.ArchiveUnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadField;
import com.talbero.road.business.reference.CancelReason;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ArchiveTruckTransaction extends ArchiveTruckTransactionHbr implements IArchiveLifeCycle {

	/**
	 * Reference to a live TruckTransaction held on this object; the transient modifier keeps it
	 * out of Java serialization.
	 */
	public transient TruckTransaction _originalEntity;

	/**
	 * Stores only the feature's id, not a link to the feature. A null argument is ignored, so any
	 * id already set stays in place rather than being cleared; every relation setter in this class
	 * follows the same null rule.
	 */
	public void setArTranEqFtr(EquipFeature inTranEqFtr) {
		if (inTranEqFtr != null)
			super.setArTranEqFtrId(inTranEqFtr.getEqftrId());
	}

	public void setArTranEqGrade(EquipGrade inTranEqGrade) {
		if (inTranEqGrade != null)
			super.setArTranEqGradeId(inTranEqGrade.getEqgrdId());
	}

	public void setArTranCtrCondition(EquipCondition inTranCtrCondition) {
		if(inTranCtrCondition != null)
			super.setArTranCtrConditionId(inTranCtrCondition.getEqcondId());
	}

	public void setArTranCtrMnrStatus(MnrStatus inTranCtrMnrStatus) {
		if(inTranCtrMnrStatus != null )
			super.setArTranCtrMnrStatusId(inTranCtrMnrStatus.getMnrstatId());
	}

	/**
	 * The position is cloned into an ArchiveLocPosition and handed to the parent as a component,
	 * so the archive row stores an archive position value rather than the live LocPosition.
	 */
	public void setArTranCtrPosition(LocPosition inTranCtrPosition) {
		if (inTranCtrPosition != null) {
			ArchiveLocPosition position = (ArchiveLocPosition)ArgoDatabasePurgeBean.cloneArchiveObject(inTranCtrPosition);
			super.setArTranCtrPositionComp(position);
		}
	}

	public void setArTranChsPosition(LocPosition inTranChsPosition) {
		if (inTranChsPosition != null) {
			ArchiveLocPosition position = (ArchiveLocPosition)ArgoDatabasePurgeBean.cloneArchiveObject(inTranChsPosition);
			super.setArTranChsPositionComp(position);
		}
	}

	/**
	 * Accessories are recorded by their full equipment id from getEqIdFull.
	 */
	public void setArTranChsAccessory(Accessory inTranChsAccessory) {
		if(inTranChsAccessory != null )
			super.setArTranChsAccessoryId(inTranChsAccessory.getEqIdFull());
	}
	
	public void setArTranCtrAccessory (Accessory inTranCtrAccessory) {
		if(inTranCtrAccessory != null )
			super.setArTranCtrAccessoryId(inTranCtrAccessory.getEqIdFull());
	}

	/**
	 * Operators of the container, the chassis and their accessories are all stored by business
	 * unit id.
	 */
	public void setArTranCtrOperator (ScopedBizUnit inTranCtrOperator) {
		if(inTranCtrOperator != null )
			super.setArTranCtrOperatorId(inTranCtrOperator.getBzuId());
	}

	public void setArTranChsOperator (ScopedBizUnit inTranChsOperator) {
		if(inTranChsOperator != null )
			super.setArTranChsOperatorId(inTranChsOperator.getBzuId());
	}

	public void setArTranCtrAccOperator (ScopedBizUnit inTranCtrAccOperator) {
		if(inTranCtrAccOperator != null )
			super.setArTranCtrAccOperatorId(inTranCtrAccOperator.getBzuId());
	}

	public void setArTranChsAccOperator (ScopedBizUnit inTranChsAccOperator) {
		if(inTranChsAccOperator != null )
			super.setArTranChsAccOperatorId(inTranChsAccOperator.getBzuId());
	}

	/**
	 * Both the visit gkey and its id are copied; this is the only setter here that fills two
	 * columns from one argument.
	 */
	public void setArTranCarrierVisit(CarrierVisit inTranCarrierVisit) {
		if(inTranCarrierVisit != null ) {
			super.setArTranCarrierVisitGkey(inTranCarrierVisit.getCvGkey());
			super.setArTranCarrierVisitId(inTranCarrierVisit.getCvId());
		}
	}

	/**
	 * Load, discharge and optional pod points are all reduced to their point id.
	 */
	public void setArTranLoadPoint(RoutingPoint inTranLoadPoint) {
		if(inTranLoadPoint != null)
			super.setArTranLoadPointId(inTranLoadPoint.getPointId());
	}

	public void setArTranDischargePoint1(RoutingPoint inTranDischargePoint1) {
		if(inTranDischargePoint1 != null)
			super.setArTranDischargePoint1Id(inTranDischargePoint1.getPointId());
	}

	public void setArTranDischargePoint2(RoutingPoint inTranDischargePoint2) {
		if(inTranDischargePoint2 != null)
			super.setArTranDischargePoint2Id(inTranDischargePoint2.getPointId());
	}
	
	public void setArTranDischargePoint3(RoutingPoint inTranDischargePoint3) {
		if(inTranDischargePoint3 != null)
			super.setArTranDischargePoint3Id(inTranDischargePoint3.getPointId());
	}

	public void setArTranOptionalPod1(RoutingPoint inTranOptionalPod1) {
		if(inTranOptionalPod1 != null)
			super.setArTranOptionalPod1Id(inTranOptionalPod1.getPointId());
	}

	public void setArTranCommodity(Commodity inTranCommodity) {
		if (inTranCommodity !=null ) 
			super.setArTranCommodityId(inTranCommodity.getCmdyId());
	}

	public void setArTranExchangeLane(ExchangeLane inExchangeLane) {
		if (inExchangeLane != null) {
			super.setArTranExchangeLaneId(inExchangeLane.getLaneId());
		}
	}

	/**
	 * Each damage set is cloned into an ArchiveUnitEquipDamages and passed to the parent. The
	 * container, chassis and both accessory damage setters differ only in which parent field they
	 * fill.
	 */
	public void setArTranCtrDmg(UnitEquipDamages inTranCtrDmg) {
		if (inTranCtrDmg != null) {
			ArchiveUnitEquipDamages damages = (ArchiveUnitEquipDamages)ArgoDatabasePurgeBean.cloneArchiveObject(inTranCtrDmg);
			super.setArTranCtrArDmg(damages);
		}
	}

	public void setArTranChsDmg(UnitEquipDamages inTranChsDmg) {
		if (inTranChsDmg != null) {
			ArchiveUnitEquipDamages damages = (ArchiveUnitEquipDamages)ArgoDatabasePurgeBean.cloneArchiveObject(inTranChsDmg);
			super.setArTranChsArDmg(damages);
		}
	}

	public void setArTranCtrAccDamage(UnitEquipDamages inTranCtrAccDamage) {
		if (inTranCtrAccDamage != null) {
			ArchiveUnitEquipDamages damages = (ArchiveUnitEquipDamages)ArgoDatabasePurgeBean.cloneArchiveObject(inTranCtrAccDamage);
			super.setArTranCtrAccArDmg(damages);
		}
	}

	public void setArTranChsAccDamage(UnitEquipDamages inTranChsAccDamage) {
		if (inTranChsAccDamage != null) {
			ArchiveUnitEquipDamages damages = (ArchiveUnitEquipDamages)ArgoDatabasePurgeBean.cloneArchiveObject(inTranChsAccDamage);
			super.setArTranChsAccArDmg(damages);
		}
	}

	/**
	 * Unlike the position and damage clones, the hazards clone is saved through Hibernate before
	 * it is attached, so it is persisted in its own right and then referenced by this archive
	 * transaction.
	 */
	public void setArTranHaz(Hazards inGdsHazards) {
		if (inGdsHazards != null) {
			ArchiveHazards archive = (ArchiveHazards) ArgoDatabasePurgeBean.cloneArchiveObject(inGdsHazards);
			HibernateApi.getInstance().save(archive);
			super.setArTranArHaz(archive);
		}
	}

	/**
	 * The appointed lane goes to a column separate from the exchange lane filled by
	 * setArTranExchangeLane.
	 */
	public void setArTranAppointedExchangeLane(ExchangeLane inExchangeLane) {
		if (inExchangeLane != null) {
			super.setArTranAppointedExchangeLaneId(inExchangeLane.getLaneId());
		}
	}
	/**
	 * Expects the live TruckTransaction being archived; the cast below throws ClassCastException
	 * for any other entity type.
	 */
	public void onArchive(HibernatingEntity inEntity) {

		// The archive date is the time this method runs, not a time taken from the source
		// transaction.
		setArTranArchiveDate(new Date());

		TruckTransaction tranx = (TruckTransaction) inEntity;

		// Each non-null flex value is stored as the string returned by prependFlexLabel for its
		// RoadField, so the label is put in front of the value. A null flex value leaves the
		// matching archive column unset.
		if (tranx.getTranUfvFlexString01() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING01, tranx.getTranUfvFlexString01());
			super.setArTranUfvFlexString01(flexValue);
		}

		if (tranx.getTranUfvFlexString02() != null) {
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING02, tranx.getTranUfvFlexString02());
			super.setArTranUfvFlexString02(flexValue);
		}

		if (tranx.getTranUfvFlexString03() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING03, tranx.getTranUfvFlexString03());
			super.setArTranUfvFlexString03(flexValue);
		}

		if (tranx.getTranUfvFlexString04() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING04, tranx.getTranUfvFlexString04());
			super.setArTranUfvFlexString04(flexValue);
		}

		if (tranx.getTranUfvFlexString05() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING05, tranx.getTranUfvFlexString05());
			super.setArTranUfvFlexString05(flexValue);
		}

		if (tranx.getTranUfvFlexString06() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING06, tranx.getTranUfvFlexString06());
			super.setArTranUfvFlexString06(flexValue);
		}

		if (tranx.getTranUfvFlexString07() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING07, tranx.getTranUfvFlexString07());
			super.setArTranUfvFlexString07(flexValue);
		}

		if (tranx.getTranUfvFlexString08() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING08, tranx.getTranUfvFlexString08());
			super.setArTranUfvFlexString08(flexValue);
		}

		if (tranx.getTranUfvFlexString09() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING09, tranx.getTranUfvFlexString09());
			super.setArTranUfvFlexString09(flexValue);
		}

		if (tranx.getTranUfvFlexString10() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_STRING10, tranx.getTranUfvFlexString10());
			super.setArTranUfvFlexString10(flexValue);
		}

		// Flex dates go through the same call, so they are archived as strings rather than as
		// dates.
		if (tranx.getTranUfvFlexDate01() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_DATE01, tranx.getTranUfvFlexDate01());
			super.setArTranUfvFlexDate01(flexValue);
		}

		if (tranx.getTranUfvFlexDate02() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_DATE02, tranx.getTranUfvFlexDate02());
			super.setArTranUfvFlexDate02(flexValue);
		}

		if (tranx.getTranUfvFlexDate03() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_DATE03, tranx.getTranUfvFlexDate03());
			super.setArTranUfvFlexDate03(flexValue);
		}

		if (tranx.getTranUfvFlexDate04() != null){
			String flexValue = ArgoDatabasePurgeBean.prependFlexLabel(RoadField.TRAN_UFV_FLEX_DATE04, tranx.getTranUfvFlexDate04());
			super.setArTranUfvFlexDate04(flexValue);
		}

		// The package type is kept by its id only.
		if(tranx.getTranPackageType() != null) {
			setArTranPackageType(tranx.getTranPackageType().getPkgtypeId());
		}

		//Archive child documents
		DomainQuery dq = QueryUtils.createDomainQuery("Document")
				.addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, inEntity.getPrimaryKey()));
		// Documents are found by matching their transaction field to this transaction's primary
		// key.
		List<Document> documents = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		// Each document is cloned and saved as an archive document; here the live document is
		// neither unlinked nor deleted, unlike the messages and placards handled below.
		for (Document document : documents) {
			ArchiveDocument arDoc = (ArchiveDocument) ArgoDatabasePurgeBean.cloneArchiveObject(document);

			// The document type id is set on the archive copy explicitly; a document without a
			// type leaves that id unset.
			DocumentType documentType = document.getDocDocType();
			if (documentType != null) {
				arDoc.setArDocTypeId(documentType.getDoctypeId());
			}

			HibernateApi.getInstance().save(arDoc);
		}

		dq = QueryUtils.createDomainQuery("DocumentMessage")
				.addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_TRANSACTION, inEntity.getPrimaryKey()));
		List<DocumentMessage> docMesgs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		// Each message is cloned and saved as an archive message, then unlinked from the
		// transaction and deleted from the live tables.
		for (DocumentMessage docmsg : docMesgs) {
			ArchiveDocumentMessage arDocmsg = (ArchiveDocumentMessage) ArgoDatabasePurgeBean.cloneArchiveObject(docmsg);
			HibernateApi.getInstance().save(arDocmsg);


			docmsg.setDocmsgTransaction(null);
			HibernateApi hibernateApi = HibernateApi.getInstance();
			hibernateApi.save(arDocmsg);
			hibernateApi.delete(docmsg, false);
		}


		dq = QueryUtils.createDomainQuery("TransactionPlacard")
				.addDqPredicate(PredicateFactory.eq(RoadField.TRANPLACARD_TRAN, inEntity.getPrimaryKey()));
		List<TransactionPlacard> placards = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		// Placards follow the same clone, unlink, save and delete steps as messages. The clone is
		// taken before the link is cleared, so it is made from the placard while it still points
		// at the transaction.
		for (TransactionPlacard placard : placards) {
			ArchiveTransactionPlacard arTranPlacard = (ArchiveTransactionPlacard) ArgoDatabasePurgeBean.cloneArchiveObject(placard);

			// Set the transaction of the placard to null
			placard.setTranplacardTran(null);

			HibernateApi hibernateApi = HibernateApi.getInstance();
			hibernateApi.save(arTranPlacard);
			hibernateApi.delete(placard, false);
		}
	}

	/**
	 * Gates are kept by gate id; the next gate is written to its own column by setArTranNextGate.
	 */
	public void setArTranGate(Gate inTranGate) {
		if (inTranGate != null) {
			super.setArTranGateId(inTranGate.getGateId());
		}
	}

	/**
	 * Cancel reasons are stored by their code through the parent's setArTranCancelReason.
	 */
	public void setArCancelReason(CancelReason inCancelReason) {
		if (inCancelReason != null) {
			super.setArTranCancelReason(inCancelReason.getCrCode());
		}
	}

	public void setArTranNextGate(Gate inTranNextGate) {
		if (inTranNextGate != null) {
			super.setArTranNextGateId(inTranNextGate.getGateId());
		}
	}
	
	/**
	 * True when any archive row holds this original gkey; it runs an exists query and loads no
	 * entity.
	 */
	public static boolean existArchiveTruckTrans(Serializable inTranOriginalGkey) {
		DomainQuery dq= QueryUtils.createDomainQuery(ArchiveTruckTransaction.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, inTranOriginalGkey));
		return HibernateApi.getInstance().existsByDomainQuery(dq);
	}

	/**
	 * Returns null when no archive row holds the given original gkey. If several rows share it,
	 * only the first key in the returned array is loaded, and which row that is depends on the
	 * query's result order.
	 */
	@Nullable
	public static ArchiveTruckTransaction findArchiveTruckTrans(Serializable inTranOriginalGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery(ArchiveTruckTransaction.class.getSimpleName())
				.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, inTranOriginalGkey));
		// Only primary keys are fetched here, so at most one entity is loaded below.
		Serializable[] truckTranGKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		if (truckTranGKeys != null && truckTranGKeys.length > 0) {
			return (ArchiveTruckTransaction) HibernateApi.getInstance().load(ArchiveTruckTransaction.class, truckTranGKeys[0]);
		}
		return null;
	}

}
