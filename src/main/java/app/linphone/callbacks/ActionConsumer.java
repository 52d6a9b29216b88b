/*
 * Adapts one Consumer to one of four jobs, picked by the mode given at construction and applied to
 * the target object. It can remove an AuthInfo from a Core, count calls on an AtomicInteger,
 * cancel the notification whose id is a map entry's key, or split a map entry into key and value
 * for a BiConsumer.
 */
package app.linphone.callbacks;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.notifications.NotificationsManager;

public final class ActionConsumer implements Consumer {

    public final int mode;
    public final Object target;

    public ActionConsumer(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object object) {

        // Any mode other than 0, 1 or 2 falls to the BiConsumer branch, so the target must suit
        // the mode or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                ((Core) this.target).removeAuthInfo((AuthInfo) object);
                return;
            case 1:
                ((AtomicInteger) this.target).getAndIncrement();
                return;
            case 2:
                NotificationsManager notificationsManager = (NotificationsManager) this.target;
                Map.Entry entry = (Map.Entry) object;
                Integer key = (Integer) entry.getKey();
                Integer value = (Integer) entry.getValue();
                System.out.println("Key: " + key + ", Value: " + value);
                notificationsManager.notificationManager.cancel(key.intValue());
                return;
            default:
                ((BiConsumer) this.target).accept(((Map.Entry) object).getKey(), ((Map.Entry) object).getValue());
                return;
        }
    }
}
