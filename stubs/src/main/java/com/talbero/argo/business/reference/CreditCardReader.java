// Stand-in for the host platform's com.talbero.argo.business.reference.CreditCardReader: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class CreditCardReader {
}
