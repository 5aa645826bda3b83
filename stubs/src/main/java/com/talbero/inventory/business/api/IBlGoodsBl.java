// Stand-in for the host platform's com.talbero.inventory.business.api.IBlGoodsBl: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IBlGoodsBl {

    default com.talbero.inventory.business.api.IBillOfLading getBillOfLading() { return null; }
}
