// Stand-in for the host platform's com.talbero.cargo.business.model.ProductType: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class ProductType {

    public static com.talbero.cargo.business.model.ProductType findOrCreateProductType(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }

    public java.lang.Long getProdtypeGkey() { return null; }
}
