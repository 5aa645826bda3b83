/*
 * Restricts the shared document list query to the documents of one transaction. That transaction
 * is the first gkey in the table's "source" attribute. The base and filtered queries are both
 * logged at debug level.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentListSharedUiTableManager extends AbstractSharedUiTableManager {

	@SuppressWarnings("unchecked")
	@Override
	public DataQuery createQuery() {		
		DomainQuery dataQuery = (DomainQuery)super.createQuery();
		LOGGER.debug("DocumentListSharedUiTableManager:createQuery()");
		LOGGER.debug("Super Query    :" + dataQuery.toString());
		

		List<Serializable> tranGkeyList = (List<Serializable>) getAttribute("source");
		// A missing or empty "source" list gives a null gkey, which is still passed to the
		// equality predicate. With several gkeys, such as [12, 15], only 12 is used.
		Serializable tranGkey = tranGkeyList != null && ! tranGkeyList.isEmpty() ?  tranGkeyList.get(0) : null;
		
		LOGGER.debug("Value of tranGkey  :" + tranGkey);
		dataQuery.addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, tranGkey));
		
		LOGGER.debug("Enhanced Query    :" + dataQuery.toString());
		return dataQuery;
	}
	
	private static final Logger LOGGER = Logger.getLogger(DocumentListSharedUiTableManager.class);

}
