/*
 * Builds two label-only pick lists of gate form fields: one for truck visits and one for truck
 * transactions. fetchLov maps each key to the API that supplies its field ids and returns null for
 * any other key. createLovFromFieldIds runs that API and reads a MetafieldIdList from the return
 * value. It resolves each id in the request's metafield dictionary and builds entries labeled with
 * the translated long label, using the qualified field id as the value. A TreeMap sorts the
 * entries.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;

import java.util.Map;
import java.util.TreeMap;

public class RoadFieldsLovFactory implements LovFactory {

    /**
     * Public so screens can request these lists; fetchLov matches incoming keys against them with
     * equals.
     */
    public static final LovKey LOV_KEY_TRUCK_TRANSACTION_FIELD = LovKeyFactory.valueOf("roadFieldsLov.truckTransaction");
    public static final LovKey LOV_KEY_TRUCK_VISIT_FIELD = LovKeyFactory.valueOf("roadFieldsLov.truckVisit");

    @Override
    public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {

        Lov lov = null;

        if (LOV_KEY_TRUCK_VISIT_FIELD.equals(inLovKey)) {
            lov = createLovFromFieldIds(inRequestContext, "rodGetGateFormTruckVisitFields");
        } else if (LOV_KEY_TRUCK_TRANSACTION_FIELD.equals(inLovKey)) {
            lov = createLovFromFieldIds(inRequestContext, "rodGetGateFormTruckTransactionFields");
        }

        return lov;
    }

    private static Lov createLovFromFieldIds(RequestContext inRequestContext, String inFieldIdProviderApi) {
        BizResponse fieldsResponse = CrudDelegate.executeBizRequest(new BizRequest(inRequestContext.getUserContext()), inFieldIdProviderApi);
        // The API must return a MetafieldIdList. A null return fails at getSize below, and any
        // other type fails at this cast.
        MetafieldIdList mfidList = (MetafieldIdList) fieldsResponse.getReturnValue();

        // Keyed by each entry's sort string, so the list comes out sorted. Two fields with the
        // same sort string collapse into one entry, and the later field wins.
        Map<String, LovValue> lovEntries = new TreeMap<String, LovValue>();
        for (int i = 0; i < mfidList.getSize(); i++) {
            MetafieldId metafieldId = mfidList.get(i);
            // The dictionary result is used without a null check, so an id missing from the
            // dictionary throws at getLongLabelKey.
            Metafield metafield = inRequestContext.getIMetafieldDictionary().findMetafield(metafieldId);
            LovValue lovEntry = new LocalizedLovValue(FrameworkPresentationUtils.getTranslation(metafield.getLongLabelKey()), metafieldId.getQualifiedId());
            lovEntries.put(lovEntry.getSortString(), lovEntry);
        }

        BasicLov basicLov = new BasicLov();
        basicLov.setStyle(Style.LABEL_ONLY);
        basicLov.setCollection(lovEntries.values());
        return basicLov;
    }
}
