// Stand-in for the host platform's API mapping: binds a business request name (e.g. "rodSubmitTransaction") to the bean and method that handle it.
package com.talbero.framework.portal;

import java.beans.ConstructorProperties;

/**
 * Declared as a bean in a bean file, e.g.
 * {@code <bean class="com.talbero.framework.portal.ApiMapping" c:name="rodSubmitTransaction" c:handlerClass="roadFacade" c:handlerMethod="submitTransaction"/>}.
 * The handler is a bean name; its method takes (BizRequest, BizResponse).
 */
public class ApiMapping {

    private final String _name;
    private final String _handlerClass;
    private final String _handlerMethod;

    @ConstructorProperties({"name", "handlerClass", "handlerMethod"})
    public ApiMapping(String name, String handlerClass, String handlerMethod) {
        _name = name;
        _handlerClass = handlerClass;
        _handlerMethod = handlerMethod;
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the name of the bean that handles the request
     */
    public String getHandlerClass() {
        return _handlerClass;
    }

    public String getHandlerMethod() {
        return _handlerMethod;
    }

    @Override
    public String toString() {
        return _name + " -> " + _handlerClass + "." + _handlerMethod;
    }
}
