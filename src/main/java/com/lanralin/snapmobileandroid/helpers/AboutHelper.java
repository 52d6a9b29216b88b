/*
 * Uploads a log file to the API host with OkHttp and reports the outcome through submitResult.
 * processLogFile builds a URL from the current user's account fields and base64-encodes the file
 * as the body. It adds bearer-token, user-agent and accept headers, then enqueues the call
 * asynchronously, so the method returns before any result exists. The callback posts false on a
 * network failure or a 401, 403 or 404 response, and true for any other response with a body.
 */
package com.lanralin.snapmobileandroid.helpers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.Base64Utility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AboutHelper {
    public static AboutHelper instance;
    /**
     * Written with postValue because the OkHttp callbacks run off the main thread; observers get
     * the value on the main thread.
     */
    public final MutableLiveData<Boolean> submitResult = new MutableLiveData<>();

    public final void processLogFile(Context context, File logFile) {
        Log.d("LOGS_TT", "sendLogFile: Sending logs to API");
        //Check if the log file exists
        if(!logFile.exists()) {
            // A missing file returns silently, so submitResult is not updated for that call.
            return;
        }

        // The query carries object=push and action=postLog, a sip device address built from the
        // AOR username and domain, and the domain and extension. It needs User.user to be set.
        String url = User.user.getApiHostName() + "?object=push&action=postLog&device=sip:" + User.user.getAorUsername() + "@" + User.user.getAorDomainName() + "&domain=" + User.getDomain() + "&user=" + User.getExtension();
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody postBody;
        try {
            // On success the body is the base64 text. If encoding throws IOException, the raw file
            // is sent instead with the same media type.
            String encodedFile = Base64Utility.encodeFileToBase64(logFile);
            postBody = RequestBody.create(encodedFile, mediaType);
            Log.d("LOGS_TT", "uploadLogFile: URL: " + url + " byte length: " + postBody.contentLength());
        } catch (IOException e) {
            //Fall back to the original file
            postBody = RequestBody.create(logFile, mediaType);
        }

        Log.d("LOGS_TT", "uploadLogFile: File size: " + logFile.length());
        Request request = new Request.Builder()
                .url(url)
                .post(postBody)
                .addHeader("Authorization", "Bearer " + ApiManager.accessToken)
                .addHeader("User-Agent", VolleyUtility.userAgent(context))
                .addHeader("Accept", "*/*")
                .build();

        // enqueue returns at once; onFailure covers connection errors and cancellation, while
        // onResponse receives any HTTP status.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("LOGS_TT", "onResponse: File upload failed");
                e.printStackTrace();
                submitResult.postValue(false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A response without a body posts nothing, so observers see no result for that
                // upload.
                if(response.body() != null) {
                    // Only these three codes count as failure; any other status, including other
                    // 4xx and 5xx codes, posts true.
                    if (response.code() == 401 || response.code() == 403 || response.code() == 404) {
                        Log.d("LOGS_TT", "onResponse: File upload failed, response: " + response.toString());
                        submitResult.postValue(false);
                    } else {
                        String responseLog = response.body().string();
                        Log.d("LOGS_TT", "onResponse: File uploaded successfully, response: " + response.toString());
                        Log.d("LOGS_TT", "onResponse: response body: " + responseLog);
                        submitResult.postValue(true);
                    }
                }
            }
        });
    }
}
