/*
 * Publishes the first selected archived inspection gkey under "arInspGkey" so a more info
 * controller can read it. The key is set both in the request context and in this controller's
 * attributes. This happens after each refresh and after each component is created.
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
 * To set the arInspGKey to attribute map from source to pass on to more info controller
 */
public class ArchiveRoadInspectionInspectorController extends DefaultArgoInspectorController {
    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshValues() {
        // The key is set only after the base refresh has finished.
        super.refreshValues();
        List<Serializable> sources = (List<Serializable>) getAttribute( "source" );
        // A null or empty source stores null, which replaces any key stored earlier.
        Serializable arInspGkey = ( sources != null && ! sources.isEmpty() ) ? sources.get( 0 ) : null;
        PresentationContextUtils.getRequestContext().setAttribute( "arInspGkey", arInspGkey );
        setAttribute( "arInspGkey", arInspGkey );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object createComponent( @NotNull String inVariformId, @Nullable Map<String, Object> inArguments ) {
        // The component is built before the key is published. The key is set on the way out, and
        // the component is returned as the base created it.
        Object component = super.createComponent( inVariformId, inArguments );
        List<Serializable> sources = (List<Serializable>) getAttribute( "source" );
        Serializable arInspGkey = ( sources != null && ! sources.isEmpty() ) ? sources.get( 0 ) : null;
        PresentationContextUtils.getRequestContext().setAttribute( "arInspGkey", arInspGkey );
        setAttribute( "arInspGkey", arInspGkey );
        return component;
    }
}
