/*
 * Base for task adaptors that work on a trucking company, whose inner TruckingCoAndId resolves the
 * company and its id from a transaction holder. With a transaction, the company comes from the
 * transaction, and the id comes from the transaction unless that id is empty. Without a
 * transaction, both come from the truck visit.
 */
package com.talbero.road.business.adaptor;

import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Base class upon which patterns for task adaptors which relate to
 * {@code TruckingCompany}.
 */
public abstract class TruckingCoAdaptor extends BaseGateTaskAdaptor {

    public class TruckingCoAndId {

        private TruckingCompany _trkc;
        private String _trkcId;

        public TruckingCoAndId(TransactionAndVisitHolder inDao) {
            if (inDao.hasTransaction()) {
                _trkc = inDao.getTran().getTranTruckingCompany();
                String tranTrkcId = inDao.getTran().getTranTrkcId();
                // hasLength treats null and "" alike, so for a transaction id of "" the visit's id
                // is used. Only the id falls back; the company stays whatever the transaction
                // holds.
                _trkcId = StringUtils.hasLength(tranTrkcId) ? tranTrkcId : inDao.getTv().getTvdtlsTruckingCoId();
            } else {
                _trkc = inDao.getTv().getTvdtlsTrkCompany();
                _trkcId = inDao.getTv().getTvdtlsTruckingCoId();
            }
        }

        public TruckingCompany getTruckingCompany() {
            return _trkc;
        }

        public String getTruckingCompanyId() {
            return _trkcId;
        }

    }

    private static final Logger LOGGER = Logger.getLogger(TruckingCoAdaptor.class);
}
