/*
 * Keeps the archived copy of a truck visit's details, built while the visit is being purged. The
 * entity setters store only the related entity's id or an archive clone, so the archive row holds
 * no links to live gate, lane, company, driver or chassis rows. Truck transactions and images
 * become archive entities only when the thread's data source is the purge job, and for
 * transactions only if the archive-before-purge setting is also on. onArchive stamps the archive
 * dates, then copies the visit's event history and its visit-level documents into archive
 * entities.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 *  ArchiveTruckVisitDetails is the service class for ArchiveTruckVisitDetailsHbr.
 *
 *
 */
@SuppressWarnings("serial")
public class ArchiveTruckVisitDetails extends ArchiveTruckVisitDetailsHbr implements IArchiveLifeCycle {

	//Original Truck Visit Details entity.
	public transient TruckVisitDetails _originalEntity;

	/**
	 * Like the other single-entity setters, this stores only the id, and a null argument leaves
	 * the current value unchanged.
	 */
	public void setArTvdtlsGate(Gate inTvdtlsGate) {
		if (inTvdtlsGate != null) {
			super.setArTvdtlsGateId(inTvdtlsGate.getGateId());
		}
	}
	
	public void setArTvdtlsEntryLane(GateLane inTvdtlsEntryLane) {
		if (inTvdtlsEntryLane != null) {
			super.setArTvdtlsEntryLaneId(inTvdtlsEntryLane.getLaneId());
		}
	}

	public void setArTvdtlsExchangeLane(GateLane inTvdtlsExchangeLane) {
		if (inTvdtlsExchangeLane != null) {
			super.setArTvdtlsExchangeLaneId(inTvdtlsExchangeLane.getLaneId());
		}
	}

	public void setArTvdtlsExitLane(GateLane inTvdtlsExitLane) {
		if (inTvdtlsExitLane != null) {
			super.setArTvdtlsExitLaneId(inTvdtlsExitLane.getLaneId());
		}
	}

	public void setArTvdtlsTroubleLane(GateLane inTvdtlsTroubleLane) {
		if (inTvdtlsTroubleLane != null) {
			super.setArTvdtlsTroubleLaneId(inTvdtlsTroubleLane.getLaneId());
		}
	}

	/**
	 * The trucking company is stored by its getBzuId value.
	 */
	public void setArTvdtlsTrkCompany(TruckingCompany inTvdtlsTrkCompany) {
		if (inTvdtlsTrkCompany != null) {
			super.setArTvdtlsTrkCompanyId(inTvdtlsTrkCompany.getBzuId());
		}
	}

	public void setArTvdtlsDriver(TruckDriver inTvdtlsDriver) {
		if (inTvdtlsDriver != null) {
			super.setArTvdtlsDriverId(inTvdtlsDriver.getDriverId());
		}
	}

	public void setArTvdtlsPosition(LocPosition inTvdtlsPosition) {
		if (inTvdtlsPosition != null) {
			// Unlike the other setters, the position is stored as a cloned ArchiveLocPosition
			// component, not as an id.
			ArchiveLocPosition tvdtlsPosArchive = (ArchiveLocPosition) ArgoDatabasePurgeBean.cloneArchiveObject(inTvdtlsPosition);
			super.setArTvdtlsPositionComp(tvdtlsPosArchive);
		}
	}

	public void setArTvdtlsChassisProfile(ChassisProfile inTvdtlsChassisProfile) {
		if (inTvdtlsChassisProfile != null) {
			super.setArTvdtlsChassisProfileId(inTvdtlsChassisProfile.getChproId());
		}
	}

	public void setArTvdtlsTruckTrans(Set inTvdtlsTruckTrans) {
		if (inTvdtlsTruckTrans != null) {
            boolean archiveTruckTranx = ArgoConfig.ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE.isOn(ContextHelper.getThreadUserContext());
            DataSourceEnum src = ContextHelper.getThreadDataSource();
            // Unless both the setting is on and the thread runs as the purge job, the set goes to
            // the superclass exactly as passed.
            if (archiveTruckTranx && DataSourceEnum.PURGE_JOB.equals(src)) {
                // Only the first element is checked; when it is a TruckTransaction, every element
                // is cast to TruckTransaction in the loop.
                if (!inTvdtlsTruckTrans.isEmpty() && inTvdtlsTruckTrans.iterator().next() instanceof TruckTransaction) {
                    final Set<ArchiveTruckTransaction> newList = new HashSet<>();
                    final Iterator it = inTvdtlsTruckTrans.iterator();
                    //This loop includes the origin truck transactions into this corresponding archive set
                    while (it.hasNext()) {
                        TruckTransaction tranx = (TruckTransaction) it.next();
                        try {
                            // The lookup by transaction gkey means a transaction archived by an
                            // earlier run is reused rather than archived twice.
                            boolean found = ArchiveTruckTransaction.existArchiveTruckTrans(tranx.getTranGkey());
                            if (!found) {
                                //Unset the relation between truck transaction and truck visit
                                tranx.setTranTruckVisit(null);
                                // The clone is taken after the visit link is cleared, so the
                                // cloned transaction is built from a transaction with no truck
                                // visit.
                                ArchiveTruckTransaction entity = (ArchiveTruckTransaction) ArgoDatabasePurgeBean.cloneArchiveObject(tranx);
                                HibernateApi.getInstance().save(entity);
                                // The back-reference to this archive visit is set after the save,
                                // on the already saved entity.
                                entity.setArTranArTruckVisit(this);
                                newList.add(entity);
                            } else {
                                //Already archived: reuse the existing archive truck transaction
                                ArchiveTruckTransaction entity = ArchiveTruckTransaction.findArchiveTruckTrans(tranx.getTranGkey());
                                newList.add(entity);
                            }
                        } catch (Exception e) {
                            //Wrap all exceptions as unchecked
                            throw new RuntimeException(e);
                        }
                    }
                    inTvdtlsTruckTrans = newList;
                } else {
                    // Reached for an empty set or one whose first element is not a
                    // TruckTransaction; an empty set is swapped for a new empty HashSet, and any
                    // other set is stored unchanged.
                    if (inTvdtlsTruckTrans.isEmpty()) {
                        inTvdtlsTruckTrans = new HashSet(0);
                    }
                }
            }
            super.setArTvdtlsArTruckTrans(inTvdtlsTruckTrans);
		}
	}

    /**
     * Set Images into Archive
     *
     * @param inTvdtlsTruckVisitImages
     */
    public void setArTvdtlsImages(Set inTvdtlsTruckVisitImages) {
        // Stored unconditionally first, so outside the purge job the images are kept as given;
        // under the purge job this value is overwritten below.
        super.setArTvdtlsArImages(inTvdtlsTruckVisitImages);

        if (inTvdtlsTruckVisitImages != null){
            //Check Data source, Archive should occur only under PURGE_JOB
            DataSourceEnum src = ContextHelper.getThreadDataSource();
            if (DataSourceEnum.PURGE_JOB.equals(src)) {

                // If the set is empty or its first element is not a TruckVisitImage, this set
                // stays empty and the archive images end up as an empty set.
                final HashSet<ArchiveTruckVisitImage> newImages = new HashSet<ArchiveTruckVisitImage>();
                //If found the first entity is TruckVisitImage, assume all are TruckVisitImage
                if (!inTvdtlsTruckVisitImages.isEmpty() && inTvdtlsTruckVisitImages.iterator().next() instanceof TruckVisitImage) {
                    //Replace with new set with new archive objects
                    for (TruckVisitImage tvimg : (Set<TruckVisitImage>) inTvdtlsTruckVisitImages) {
                        ArchiveTruckVisitImage arTvimg = (ArchiveTruckVisitImage) ArgoDatabasePurgeBean.cloneArchiveObject(tvimg);
                        arTvimg.setArTvimgArTruckVisit(this);
                        // Each image clone points at this archive visit before it is saved.
                        HibernateApi.getInstance().save(arTvimg);
                        newImages.add(arTvimg);
                    }
                    inTvdtlsTruckVisitImages = newImages;
                }
                //Replace the images with the archive set
                super.setArTvdtlsArImages(newImages);
            }
        }
    }

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void onArchive(HibernatingEntity inEntity) {

		// The superclass handling runs before the dates are stamped and the related records are
		// copied.
		super.onArchive(inEntity);

		//Set Archive date into the archive object as the current system date
		setArCvdArchiveDate(new Date());
		// Both archive date fields get the current time, each from its own Date, so they can
		// differ by a few milliseconds.
		setArTvdtlsArchiveDate(new Date());
		// Events are archived before documents; both read from the original entity passed in.
		archiveEvents(inEntity);
        archiveDocuments(inEntity);
	}

	/**
	 * Archive events of given Truck Visit
	 * @param inEntity
	 */
	private void archiveEvents(HibernatingEntity inEntity) {
		// The services manager is fetched by bean name, and inEntity must be Serviceable or the
		// cast fails.
		ServicesManager servicesMgr = (ServicesManager) Roastery.getBean("servicesManager");
		List events = servicesMgr.getEventHistory((Serviceable)inEntity);
		for (Object eventObject : events) {
			Event event = (Event) eventObject;
			ArchiveEvent archiveEvent = new ArchiveEvent();
			// Each event becomes a new ArchiveEvent that is saved; the original events are not
			// deleted here.
			archiveEvent.copyFrom(event);
			HibernateApi.getInstance().save(archiveEvent);
		}
	}

    /**
     * Archive Documents of Given Truck Visit
     * @param inEntity
     */
    private void archiveDocuments(HibernatingEntity inEntity) {
        // Selects documents whose truck visit is the entity's primary key and whose transaction is
        // null, leaving out documents tied to a truck transaction.
        DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, inEntity.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, null));
        List<Document> documents = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

        for (Document document : documents) {
            ArchiveDocument arDoc = (ArchiveDocument) ArgoDatabasePurgeBean.cloneArchiveObject(document);
            DocumentType documentType = document.getDocDocType();
            if(documentType != null) {
                // The archive keeps only the document type's id; a document with no type leaves
                // the clone's type id unset.
                arDoc.setArDocTypeId(documentType.getDoctypeId());            
            }
            HibernateApi.getInstance().save(arDoc);
            // The archive copy is saved before the original is deleted, and only documents without
            // a transaction are deleted.
            if(document.getDocTransaction()==null) {
                HibernateApi.getInstance().delete(document);
            }
        }
    }

}
