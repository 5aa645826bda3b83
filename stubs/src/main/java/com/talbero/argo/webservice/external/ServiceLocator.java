// Stand-in for the host platform's com.talbero.argo.webservice.external.ServiceLocator: a plain shell holding only the members the module calls.
package com.talbero.argo.webservice.external;

public class ServiceLocator extends com.talbero.argo.webservice.external.Service {
}
