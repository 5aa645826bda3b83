/*
 * Publishes the first selected truck transaction gkey under "tranGkey" for a more info controller.
 * refreshValues() sets the key in both the request context and this controller's attributes.
 * createComponent() sets it only in the request context, and only when the call's arguments do not
 * already carry it.
 */
package com.talbero.road.presentation.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;
import com.talbero.framework.presentation.context.PresentationContextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is to set tranGKey information to pass on to more info controller
 */
public class TruckTransactionInspectorController extends DefaultArgoInspectorController {

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshValues() {
        // The base refresh runs first, then the key is written.
        super.refreshValues();
        List<Serializable> sources = (List<Serializable>) getAttribute( "source" );
        Serializable truckTranGkey = ( sources != null && ! sources.isEmpty() ) ? sources.get( 0 ) : null;
        PresentationContextUtils.getRequestContext().setAttribute( "tranGkey", truckTranGkey );
        setAttribute( "tranGkey", truckTranGkey );
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public Object createComponent( @NotNull String inVariformId, @Nullable Map<String, Object> inArguments ) {
        Object component = super.createComponent( inVariformId, inArguments );
        // With arguments {"tranGkey": 42}, the request context is left unchanged. With null
        // arguments, or no non-null tranGkey entry, the first source gkey is written instead.
        if ( inArguments == null || inArguments.get( "tranGkey" ) == null ) {
            List<Serializable> sources = (List<Serializable>) getAttribute( "source") ;
            // A null or empty source writes null into the request context.
            Serializable truckTranGkey = ( sources != null && !sources.isEmpty() ) ? sources.get( 0 ) : null;
            PresentationContextUtils.getRequestContext().setAttribute( "tranGkey", truckTranGkey );
        }
        return component;
    }
}
