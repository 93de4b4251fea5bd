/*
 * Holds a MappingPresenter and a LoadingDialog until a POI fetch finishes, then passes both to a
 * static handler together with the POI and the error. It checks nothing itself, so a null POI or a
 * failure reaches the handler as received.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.quarovia.location.ipsmap.model.parse.POI;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Adapts a Parse get callback to MappingPresenter.onPoiByLinkLoaded, carrying along the dialog given at
 * creation.
 */
final class PoiLoadCallback implements GetCallback<POI> {
    private final MappingPresenter presenter;
    private final LoadingDialog dialog;

    private PoiLoadCallback(MappingPresenter presenter, LoadingDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    public static GetCallback create(MappingPresenter presenter, LoadingDialog dialog) {
        return new PoiLoadCallback(presenter, dialog);
    }

    @Override
    public void done(POI poi, ParseException e) {
        MappingPresenter.onPoiByLinkLoaded(presenter, dialog, poi, e);
    }
}
