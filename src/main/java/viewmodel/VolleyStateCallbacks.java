package viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import kotlin.Pair;

/**
 * Turns Volley callbacks into (ApiState, text) pairs on the view model's updateResult. postValue
 * makes these safe to call from any thread.
 */
public final class VolleyStateCallbacks implements VolleyUtility.OnVolleyProgress, VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    public final IOTUMVideoViewModel viewModel;

    public VolleyStateCallbacks(IOTUMVideoViewModel iOTUMVideoViewModel) {
        viewModel = iOTUMVideoViewModel;
    }

    @Override
    public final void onProgress() {
        // Loading carries no text, so observers must accept a null second value.
        viewModel.updateResult.postValue(new Pair(ApiState.LOADING, null));
    }

    @Override
    public final void processVolleyFailure(VolleyError volleyError, int i, Object obj) {
        // The error text is the localized message, which may be null.
        viewModel.updateResult.postValue(new Pair(ApiState.ERROR, volleyError.getLocalizedMessage()));
    }

    @Override
    public final void processVolleyNetworkResponse(NetworkResponse networkResponse, int responseCode, Object obj) {
        MutableLiveData mutableLiveData = viewModel.updateResult;
        // The status code is sent as text rather than the raw object.
        String responseText = networkResponse.statusCode + "";
        // A success is followed by SUCCESS (or ERROR when its body can't be read); only another
        // status is posted, as the observers end the request on this state too.
        if (networkResponse.statusCode / 100 != 2) mutableLiveData.postValue(new Pair(ApiState.NETWORK_RESPONSE, responseText));
    }

    @Override
    public final void processVolleyResponse(String str, int i, Object obj) {
        viewModel.updateResult.postValue(new Pair(ApiState.SUCCESS, str));
    }
}
