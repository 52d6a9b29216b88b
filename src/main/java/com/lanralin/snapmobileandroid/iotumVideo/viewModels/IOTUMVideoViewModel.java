/*
 * Sends video and conference requests for the signed-in user and publishes each outcome as an
 * (ApiState, text) pair in LiveData that screens observe. Each URL is built from the static
 * User.user host and domain plus the user's extension, so a user must be set before any request
 * method is called. fetchVideo and fetchConference wrap their own callback objects in
 * VolleyCallbackRouter instances and hand them to VolleyUtility; createConference instead passes
 * VolleyStateCallbacks bound to this view model. Observing a lifecycle clears all three results on
 * pause.
 */
package com.lanralin.snapmobileandroid.iotumVideo.viewModels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.navigators.IOTUMApiCallbacks;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.AppConstants;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import kotlin.Pair;

import viewmodel.VolleyStateCallbacks;
import volley.VolleyCallbackRouter;

import java.util.ArrayList;
import java.util.HashMap;

public class IOTUMVideoViewModel extends AndroidViewModel implements LifecycleEventObserver {

    /**
     * The application context, not an activity's, so holding it for the view model's lifetime does
     * not keep a screen alive.
     */
    public final Context context;
    /**
     * Each result starts as null and is reset to null on pause, so observers must treat null as no
     * result yet.
     */
    public final MutableLiveData<Pair<ApiState, String>> conferenceResult = new MutableLiveData<>(null);
    public final MutableLiveData<Pair<ApiState, String>> videoResult = new MutableLiveData<>(null);
    public final MutableLiveData<Pair<ApiState, String>> updateResult = new MutableLiveData<>(null);

    public IOTUMVideoViewModel(@NonNull Application application) {
        super(application);
        context  = application.getApplicationContext();
    }

    /**
     * Starts a GET on the user's video endpoint; each stage of the request, from loading to
     * result, replaces the value in videoResult.
     */
    public void fetchVideo() {
        IOTUMVideoRepo.getInstance();
        IOTUMApiCallbacks callbacks = new IOTUMApiCallbacks() {
            @Override
            public void onSuccess(String response) {
                // postValue is used because Volley callbacks may arrive off the main thread; if
                // several values are posted before the main thread runs, observers only see the
                // last.
                videoResult.postValue(new Pair<>(ApiState.SUCCESS, response));
            }

            @Override
            public void onError(VolleyError error) {
                // getLocalizedMessage can be null, so the ERROR pair may carry no text.
                videoResult.postValue(new Pair<>(ApiState.ERROR, error.getLocalizedMessage()));
            }

            @Override
            public void onLoading() {
                videoResult.postValue(new Pair<>(ApiState.LOADING, null));
            }

            @Override
            public void onNetworkResponse(NetworkResponse networkResponse) {
                // The status code is turned into text to fit the pair's String slot, so 200
                // becomes "200".
                videoResult.postValue(new Pair<>(ApiState.NETWORK_RESPONSE, networkResponse.statusCode + ""));
            }
        };
        String apiHostName = User.user.getApiHostName();
        String extension = User.getExtension();
        // With host H, domain path P and extension E the URL is H + P + E + "/video"; no
        // separators are added, so each part must carry its own.
        String url = apiHostName + AppConstants.getDomainPath(User.user.domain) + extension + "/video";
        HashMap params = new HashMap<>();
        // The four routers share one callbacks object and differ only in the integer they carry,
        // then go to sendGetRequest in the order success, error, network response, loading.
        VolleyCallbackRouter success = new VolleyCallbackRouter(callbacks, 4);
        VolleyCallbackRouter error = new VolleyCallbackRouter(callbacks, 5);
        VolleyCallbackRouter networkResponse = new VolleyCallbackRouter(callbacks, 6);
        VolleyCallbackRouter loading = new VolleyCallbackRouter(callbacks, 7);
        VolleyUtility.sendGetRequest(context, url, params, success, error, networkResponse, loading);
    }

    /**
     * Posts the participant list to the conference endpoint; unlike the fetch methods, its stages
     * go to VolleyStateCallbacks objects built from this view model rather than to one of the
     * LiveData fields here.
     */
    public void createConference(ArrayList iotumParticipantPayloads) {
        IOTUMVideoRepo.getInstance();
        VolleyStateCallbacks success = new VolleyStateCallbacks(this);
        VolleyStateCallbacks error = new VolleyStateCallbacks(this);
        VolleyStateCallbacks networkResponse = new VolleyStateCallbacks(this);
        VolleyStateCallbacks loading = new VolleyStateCallbacks(this);
        HashMap params = new HashMap<>();
        // The list goes in unchanged under the single key participants, so its elements must be
        // values the request body can serialize.
        params.put("participants", iotumParticipantPayloads);
        String apiHostName = User.user.getApiHostName();
        String extension = User.getExtension();
        String url = apiHostName + AppConstants.getDomainPath(User.user.domain) + extension + "/video/conference";
        VolleyUtility.sendPostRequest(context, url, params, success, error, networkResponse, loading);

    }

    /**
     * Same flow as fetchVideo, but against the conference URL and publishing into
     * conferenceResult.
     */
    public void fetchConference() {
        IOTUMVideoRepo.getInstance();
        IOTUMApiCallbacks callbacks = new IOTUMApiCallbacks() {
            @Override
            public void onSuccess(String response) {
                conferenceResult.postValue(new Pair<>(ApiState.SUCCESS, response));
            }

            @Override
            public void onError(VolleyError error) {
                conferenceResult.postValue(new Pair<>(ApiState.ERROR, error.getLocalizedMessage()));
            }

            @Override
            public void onLoading() {
                conferenceResult.postValue(new Pair<>(ApiState.LOADING, null));
            }

            @Override
            public void onNetworkResponse(NetworkResponse networkResponse) {
                conferenceResult.postValue(new Pair<>(ApiState.NETWORK_RESPONSE, networkResponse.statusCode + ""));
            }
        };
        String apiHostName = User.user.getApiHostName();
        String extension = User.getExtension();
        String url = apiHostName + AppConstants.getDomainPath(User.user.domain) + extension + "/video/conference";
        HashMap params = new HashMap<>();
        // The integers here differ from those in fetchVideo, keeping the two requests' routers
        // distinct while they share the same callback interface.
        VolleyCallbackRouter success = new VolleyCallbackRouter(callbacks, 0);
        VolleyCallbackRouter error = new VolleyCallbackRouter(callbacks, 1);
        VolleyCallbackRouter networkResponse = new VolleyCallbackRouter(callbacks, 2);
        VolleyCallbackRouter loading = new VolleyCallbackRouter(callbacks, 3);
        VolleyUtility.sendGetRequest(context, url, params, success, error, networkResponse, loading);
    }

    /**
     * Only ON_PAUSE has an effect; every other lifecycle event is ignored.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            // setValue rather than postValue, since lifecycle events arrive on the main thread and
            // the reset must land at once; a resumed screen then sees null instead of a stale
            // result.
            updateResult.setValue(null);
            conferenceResult.setValue(null);
            videoResult.setValue(null);
        }
    }
}
