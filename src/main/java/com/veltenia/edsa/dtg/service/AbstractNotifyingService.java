/*
 * Lets clients bind to a local service and receive pushed updates of one Parcelable snapshot.
 * bindWithListener binds with auto-create. On connection it hands the listener the service, the
 * connection and the current snapshot, then registers a local broadcast receiver for the
 * subclass's action and records it in the service's list. Subclasses call broadcast() to send
 * getBroadcastObject() to those receivers, which are removed in onUnbind or on an unexpected
 * disconnect.
 */
package com.veltenia.edsa.dtg.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that supports registered listeners receiving notifications of events from the service.
 *
 * @param <T> Type of the parcelable used by the service to notify listeners
 */
public abstract class  AbstractNotifyingService<T extends Parcelable> extends Service {

    /**
     * Extra key under which broadcast() stores the object and every receiver reads it back, so
     * both sides must use this same constant.
     */
    private static final String BROADCAST_OBJECT = "object";
    /**
     * One binder instance is returned to every client, and its getService hands out the enclosing
     * instance, which only works when the client runs in the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Receivers registered for bound clients; they go when the last client unbinds.
     */
    private final List<BroadcastReceiver> listenerReceivers = new ArrayList<BroadcastReceiver>();

    /**
     * Always throws here, because a static method cannot be overridden; a subclass can only hide
     * it with its own static method of the same name.
     */
    public static Class<?> getServiceClass() {
        throw new RuntimeException("Subclass must implement");
    }

    /**
     * onServiceConnected fires once per connection with the current object; onServiceNotification
     * fires once per broadcast received afterwards.
     */
    public interface Listener<T> {
        void onServiceConnected(Service service, ServiceConnection connection, T object);

        void onServiceNotification(T object);
    }

    public class LocalBinder extends Binder {
        public AbstractNotifyingService<T> getService() {
            return AbstractNotifyingService.this;
        }
    }

    /**
     * LocalBroadcastManager delivers this only to receivers in this process that registered for
     * the same action, which bindWithListener sets up.
     */
    protected void broadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getBroadcastAction())
                .putExtra(BROADCAST_OBJECT, getBroadcastObject()));
    }

    protected abstract String getBroadcastAction();

    protected abstract T getBroadcastObject();


    /**
     * The caller receives the ServiceConnection only through the listener's onServiceConnected, so
     * that reference is what it must keep in order to unbind later.
     */
    public static <U extends Parcelable> void bindWithListener(final Class<?> clazz, final Context context,
                                                               final Listener listener) {
        // The receiver is created before binding so that both connection callbacks share this one
        // instance.
        final BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onServiceNotification(intent.getParcelableExtra(BROADCAST_OBJECT));
            }
        };
        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // The cast to LocalBinder holds only when the binder came from this class's
                // onBind, that is, for an in-process service.
                AbstractNotifyingService<U> service =
                        (AbstractNotifyingService<U>) ((AbstractNotifyingService.LocalBinder) binder).getService();
                // The listener gets the current object first; the receiver is registered after, so
                // only broadcasts sent from then on reach it.
                listener.onServiceConnected(service, this, service.getBroadcastObject());
                LocalBroadcastManager.getInstance(service)
                        .registerReceiver(br, new IntentFilter(service.getBroadcastAction()));
                // Recorded on the service so that onUnbind can unregister it.
                service.listenerReceivers.add(br);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(br);
            }
        };

        context.bindService(new Intent(context, clazz), sc, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A normal unbind does not call onServiceDisconnected, so the clients' receivers go here.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once all clients have unbound, so the receivers of every client are
        // removed together here.
        for (BroadcastReceiver receiver : listenerReceivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        listenerReceivers.clear();
        // The default implementation returns false, so a later bind gets onBind again rather than
        // onRebind.
        return super.onUnbind(intent);
    }
}
