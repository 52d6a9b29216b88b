/*
 * Declares a Retrofit call that revokes a JWT, identified by its jti, through an authenticated
 * DELETE request.
 */
package com.lanralin.snapmobileandroid.apis

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

interface ApiService {
    @DELETE("ns-api/v2/jwt/{jti}")
    suspend fun revokeJwtByJTI(
        @Path("jti") jti: String,
        @Header("Authorization") token: String
    ): Response<Unit>
}
