/*
 * Loads a single advert through RoboSpice: the REST service returns every advert for the current
 * language as a map, and the entry stored under the id given at construction is returned.
 */
package com.training.service.net.request;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.training.model.Advert;
import com.training.service.net.rest.AdRestService;
import com.training.utils.TempData;

public class GetAdvertRequest extends RetrofitSpiceRequest<Advert, AdRestService> {

    protected String mAdvertId;

    public GetAdvertRequest(String advertId) {
        super(Advert.class, AdRestService.class);
        mAdvertId = advertId;
    }

    @Override
    public Advert loadDataFromNetwork() throws Exception {
        // If the map holds no entry for mAdvertId, the request yields a null advert rather than an
        // error.
        return getService().getAdverts(TempData.getInstance().getLanguage()).get(mAdvertId);
    }
}
