/*
 * Checks that JwtExtractor decodes the middle segment of a dotted token as URL-safe Base64 JSON
 * into a claim map. It also checks that it returns null for a token with only two segments or a
 * payload that will not decode.
 */
package com.lanralin.snapmobileandroid.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtExtractorTest {
    /**
     * Encodes one token segment with the URL-safe alphabet and NO_WRAP, so no newline ends up
     * inside the joined token.
     */
    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void readsThePayloadClaimsAndRejectsMalformedTokens() {
        String token = part("{\"alg\":\"HS256\"}") + "." + part("{\"sub\":\"1001\",\"domain\":\"corp\"}") + ".sig";
        Map<String, Object> claims = JwtExtractor.INSTANCE.extractPayload(token);
        assertEquals("1001", claims.get("sub"));
        assertEquals("corp", claims.get("domain"));
        assertNull(JwtExtractor.INSTANCE.extractPayload("only.two"));
        assertNull(JwtExtractor.INSTANCE.extractPayload("a.%%%.c"));
    }
}
