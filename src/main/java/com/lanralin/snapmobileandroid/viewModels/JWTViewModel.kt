package com.lanralin.snapmobileandroid.viewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanralin.snapmobileandroid.apis.ApiService
import com.lanralin.snapmobileandroid.apis.RetrofitClient
import com.lanralin.snapmobileandroid.apis.safeApiCall

class JWTViewModel : ViewModel() {
    private val _result = MutableLiveData<String>()
    val result: LiveData<String> = _result
    private val _status = MutableLiveData<Boolean>()

    /**
     * The outcome text goes to result, and the loading flag to the private status holder, which
     * nothing here exposes.
     */
    fun revokeJwt(jti: String, bearerToken: String) {
        safeApiCall(this, _status, _result) { RetrofitClient.retrofit.create(ApiService::class.java).revokeJwtByJTI(jti, bearerToken) }
    }
}
