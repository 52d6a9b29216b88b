// Stand-in for the org.linphone.core SDK API (not served by any registry): results of account-creator requests.
package org.linphone.core;

/**
 * Each callback is a default no-op here; the SDK declares them abstract and offers
 * AccountCreatorListenerStub for empty bodies.
 */
public interface AccountCreatorListener {
    default void onIsAccountExist(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onCreateAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onActivateAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onLinkAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onActivateAlias(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onIsAliasUsed(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onIsAccountLinked(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onRecoverAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onUpdateAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onIsAccountActivated(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onLoginLinphoneAccount(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onSendToken(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onAccountCreationRequestToken(AccountCreator c, AccountCreator.Status s, String r) {}
    default void onAccountCreationTokenUsingRequestToken(AccountCreator c, AccountCreator.Status s, String r) {}
}
