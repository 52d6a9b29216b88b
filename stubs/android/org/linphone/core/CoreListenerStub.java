// Stand-in for the org.linphone.core SDK API (not served by any registry): a listener to subclass, overriding only the events wanted.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {}
