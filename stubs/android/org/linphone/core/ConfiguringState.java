// Stand-in for the org.linphone.core SDK API (not served by any registry): remote provisioning outcome.
package org.linphone.core;

public enum ConfiguringState { Successful, Failed, Skipped }
