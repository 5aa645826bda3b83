package com.talbero.road.portal;

import com.talbero.argo.business.atoms.DataSourceEnum;

/**
 * A value that knows where it came from (typed in, scanned, read from an appointment...).
 */
public interface DataSourceAware {

    /**
     * @return the source of the value, or null if not known
     */
    DataSourceEnum getDataSource();
}
