package com.lanralin.snapmobileandroid.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanralin.snapmobileandroid.apis.ApiState
import com.lanralin.snapmobileandroid.apis.RetrofitClient
import com.lanralin.snapmobileandroid.apis.safeApiCall
import retrofit2.Response

class JWTViewModel : ViewModel() {
    private val _result = MutableLiveData<Response<Unit>?>()
    val result: LiveData<Response<Unit>?> = _result
    private val _status = MutableLiveData<ApiState>()

    /**
     * The outcome goes to result, and progress to the private status holder, which nothing here
     * exposes.
     */
    fun revokeJwt(jti: String?, bearerToken: String) {
        // A null jti is passed straight through to the revoke request.
        safeApiCall(this, _status, _result) { RetrofitClient.retrofit.revokeJwtByJTI(jti, bearerToken) }
    }
}
