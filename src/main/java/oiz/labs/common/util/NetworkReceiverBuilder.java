/*
 * Tracks whether the device has connectivity and which of Wi-Fi and mobile is connected, and tells
 * listeners when that changes. build wraps a Context in a NetworkReceiver. subscribe registers it
 * for CONNECTIVITY_ACTION broadcasts, and unsubscribe unregisters the same object from the same
 * context. Listeners are held through weak references, so the receiver does not keep them alive,
 * and cleared ones are dropped on the next broadcast that changes state. Each broadcast recomputes
 * the status and type, and listeners are notified only when either differs from the stored pair.
 */
package oiz.labs.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkReceiverBuilder {

    private NetworkReceiverBuilder() {
    }

    public static NetworkReceiver build(Context context) {
        return new NetworkReceiver(context);
    }

    @SuppressWarnings("unused")
    public enum NetworkType {WIFI, MOBILE, WIFI_AND_MOBILE, NONE}

    public interface NetworkListener {
        void onInternetStatusChanged(boolean internetStatus, NetworkType networkType);
    }

    public static class NetworkReceiver extends BroadcastReceiver {
        /**
         * The same context is used to register and to unregister the receiver.
         */
        private Context mContext;
        private List<WeakReference<NetworkListener>> mListeners;
        private ConnectivityManager mConnectivityManager;
        private boolean mInternetConnection;
        /**
         * Null until the first broadcast that changes state; requestUpdate passes it as it is,
         * even before then.
         */
        private NetworkType mNetworkType;

        protected NetworkReceiver(Context context) {
            mContext = context;
            mListeners = new ArrayList<>();
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        public void subscribe() {
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public void unsubscribe() {
            mContext.unregisterReceiver(this);
        }

        public void addListener(NetworkListener listener) {
            Log.i("NetworkListenerUtility", "Adding new NetworkListener " + listener);
            mListeners.add(new WeakReference<>(listener));
            // A new listener gets an immediate callback with the stored status, which is false
            // before any broadcast, and a freshly computed type rather than the stored one.
            listener.onInternetStatusChanged(mInternetConnection, getCurrentNetworkType());
        }

        public void removeListener(NetworkListener listener) {
            List<WeakReference<NetworkListener>> toBeRemoved = new ArrayList<>();
            for (WeakReference<NetworkListener> listenerWeakReference : mListeners) {
                // Matching is by identity, so every registration of the same listener is removed.
                if (listenerWeakReference.get() == listener) {
                    toBeRemoved.add(listenerWeakReference);
                }
            }
            // Entries are collected first and removed after the loop, because removing from the
            // list while iterating it would throw ConcurrentModificationException.
            mListeners.removeAll(toBeRemoved);
        }

        public void requestUpdate(NetworkListener listener) {
            listener.onInternetStatusChanged(mInternetConnection, mNetworkType);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // EXTRA_NO_CONNECTIVITY is true when there is no network. A missing extra defaults
                // to false, so it counts as connected.
                boolean internetStatus = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                NetworkType networkType = getCurrentNetworkType();
                // Example: a switch from Wi-Fi to mobile while connected still notifies, because
                // the type differs even though the status does not.
                if (internetStatus == mInternetConnection && networkType == mNetworkType)
                    return;
                mInternetConnection = internetStatus;
                mNetworkType = networkType;
                List<WeakReference<NetworkListener>> toBeRemoved = new ArrayList<>();
                for (WeakReference<NetworkListener> listenerWeakReference : mListeners) {
                    if (listenerWeakReference.get() == null) {
                        toBeRemoved.add(listenerWeakReference);
                    } else {
                        listenerWeakReference.get().onInternetStatusChanged(mInternetConnection, mNetworkType);
                    }
                }
                mListeners.removeAll(toBeRemoved);
            }
        }

        private NetworkType getCurrentNetworkType() {
            boolean isWiFi = false, isMobile = false;
            // Entries are matched by type name, ignoring case. If several entries share a name,
            // the last one decides the flag.
            for (NetworkInfo networkInfo : mConnectivityManager.getAllNetworkInfo()) {
                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                    isWiFi = networkInfo.isConnected();
                }

                if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                    isMobile = networkInfo.isConnected();
                }
            }

            // Both connected is checked first, so that case is not reported as WIFI alone.
            if (isWiFi && isMobile) return NetworkType.WIFI_AND_MOBILE;
            if (isWiFi) return NetworkType.WIFI;
            if (isMobile) return NetworkType.MOBILE;
            return NetworkType.NONE;
        }
    }
}
