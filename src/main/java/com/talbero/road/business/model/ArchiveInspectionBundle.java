package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveLifeCycle;

import java.util.Date;

/**
 * This is where the lifecycle logic goes that controls how this entity
 * gets archived.
 *
 */
@SuppressWarnings("unused")
public class ArchiveInspectionBundle
        extends ArchiveInspectionBundleHbr
        implements IArchiveLifeCycle {

    public transient Bundle _originalEntity;

    @Override
    public void onArchive(HibernatingEntity inEntity) {

        // Keep the gkey of the inspection the original bundle belonged to
        Bundle inspBundle = (Bundle)inEntity;

        // inEntity must be a Bundle with a road inspection; anything else fails with
        // ClassCastException or NullPointerException.
        super.setArBndlOriginalInspGkey((inspBundle.getBndlRoadInspection().getInspGkey()));

        setArBndlArchiveDate(new Date());
    }
}
