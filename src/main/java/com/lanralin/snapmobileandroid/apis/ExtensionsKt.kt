/*
 * Runs a suspending request on the IO dispatcher in the view model's scope and reports the outcome
 * as text through LiveData. The loading flag is set before the launch and cleared in finally, so
 * it resets after success, an error response or an exception.
 */
package com.lanralin.snapmobileandroid.apis

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lanralin.snapmobileandroid.viewModels.JWTViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

fun safeApiCall(
    viewModel: JWTViewModel,
    loadingLiveData: MutableLiveData<Boolean>,
    resultLiveData: MutableLiveData<String>,
    block: suspend () -> Response<*>
) {
    // Setting value directly means this function must be called on the main thread.
    loadingLiveData.value = true
    viewModel.viewModelScope.launch(Dispatchers.IO) {
        try {
            val response = block()
            // LiveData values are posted from the main thread, so each result switches back from
            // IO.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    resultLiveData.value = "Operation successful! Status: ${response.code()}"
                } else {
                    // string() reads the error body; a null body yields "Unknown error".
                    val errorMsg = response.errorBody()?.string() ?: "Unknown error"
                    resultLiveData.value = "Operation failed: ${response.code()} - $errorMsg"
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                resultLiveData.value = "Network error: ${e.localizedMessage ?: "An unknown network error occurred"}"
            }
        } finally {
            withContext(Dispatchers.Main) {
                loadingLiveData.value = false
            }
        }
    }
}
