// Stand-in for the host platform's OrdersGuiMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.orders.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface OrdersGuiMetafield {

    MetafieldId EQOI_EQ_GRADE = MetafieldIdFactory.valueOf("eqoiEqGrade");
}
