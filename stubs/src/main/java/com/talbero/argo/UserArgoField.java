// Stand-in for the host platform's UserArgoField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface UserArgoField {

    MetafieldId ARGOUSER_COMPANY_BIZ_UNIT = MetafieldIdFactory.valueOf("argouserCompanyBizUnit");
    MetafieldId ARGOUSER_MY_LIST_CHOICE = MetafieldIdFactory.valueOf("argouserMyListChoice");
}
