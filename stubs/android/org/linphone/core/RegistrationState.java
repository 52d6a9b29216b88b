// Stand-in for the org.linphone.core SDK API (not served by any registry): account registration states.
package org.linphone.core;

/**
 * The SDK also has a Failed state, which this stub never reaches.
 */
public enum RegistrationState { None, Progress, Ok, Cleared }
