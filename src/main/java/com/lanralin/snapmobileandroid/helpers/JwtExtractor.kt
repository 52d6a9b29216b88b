package com.lanralin.snapmobileandroid.helpers

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.StandardCharsets

/**
 *
 * example of usage:
 *     val jwtToken = "header.payload.signature" // Replace with your JWT token
 *         val payload = JwtExtractor.extractPayload(jwtToken)
 *         println(payload)
 */
object JwtExtractor {
    val gson = Gson()

    /**
     * Returns the claims of the JWT payload, or null when the token does not have exactly three
     * dot-separated parts or the payload fails to decode or parse. The signature is never checked.
     */
    fun extractPayload(jwtToken: String): Map<String, Any>? {
        // Split the JWT into its components
        val parts = jwtToken.split(".")
        if (parts.size != 3) return null // A valid JWT should have 3 parts

        // Decode the payload (second part of the JWT)
        val payload = parts[1]
        return try {
            // Decode Base64 (URL-safe)
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
            val decodedJson = String(decodedBytes, StandardCharsets.UTF_8)
            // Parse JSON into a Map
            gson.fromJson(decodedJson, object : TypeToken<Map<String, Any>>() {}.type)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
