package app.calls2;

import android.adservices.measurement.DeletionRequest;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;

/** Helper methods for credential and measurement requests. */
public abstract class CredentialHelpers {

  /**
   * The builder is created and dropped, so the call only constructs it and yields nothing.
   */
  public static void newDeletionRequestBuilder() {
    new DeletionRequest.Builder();
  }

  /**
   * The parameter order differs from the builder's: type first, then request data, then query
   * data.
   */
  public static CredentialOption.Builder createCredentialOption(Bundle queryData, Bundle requestData, String requestType) {
    return new CredentialOption.Builder(requestType, requestData, queryData);
  }

  public static GetCredentialRequest.Builder createGetRequestBuilder(Bundle credentialData) {
    return new GetCredentialRequest.Builder(credentialData);
  }

  /**
   * Mutates the passed builder in place and returns nothing; call before building the request.
   */
  public static void addCredentialOption(GetCredentialRequest.Builder builder, CredentialOption option) {
    builder.addCredentialOption(option);
  }

  /** Does nothing. */
  public static void noOp() {
    return;
  }

  /** Does nothing. */
  public static void skip() {
    return;
  }

  /** Does nothing. */
  public static void pass() {
    return;
  }

  /** Does nothing. */
  public static void idle() {
    return;
  }

  /** Does nothing. */
  public static void ignore() {
    return;
  }

  /**
   * Wraps the bundle directly with no builder step.
   */
  public static ClearCredentialStateRequest createClearStateRequest(Bundle requestData) {
    return new ClearCredentialStateRequest(requestData);
  }
}
