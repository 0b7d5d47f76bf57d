package com.tornelia.icedroidplus.core.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class to deliver local broadcasts to registered {@link BroadcastReceiver}s
 * on the main thread.
 *
 * <p>The latest broadcast is retained, so a receiver registered after it was sent still
 * receives it if no other receiver has consumed it yet. Each broadcast is delivered to
 * at most one receiver. The {@link IntentFilter} passed on registration is not applied.
 */
public class LocalUserMessagesHelper {

    /**
     * Wraps a broadcast intent together with its delivery status.
     */
    private static class MessageWrapper {

        /**
         * Message payload.
         */
        private final Intent intent;

        /**
         * Was this message delivered to a {@link BroadcastReceiver}?
         */
        private volatile boolean consumed = false;

        public MessageWrapper(Intent intent) {
            this.intent = intent;
        }

    }

    /**
     * Volatile, although getInstance is synchronized.
     */
    private static volatile LocalUserMessagesHelper instance;

    /**
     * Stream of broadcasts, each wrapped in a MessageWrapper
     * to indicate whether a receiver has received the message.
     */
    private final Subject<MessageWrapper> messages = BehaviorSubject.create();

    /**
     * Keeps track of the active Rx subscription of each registered receiver.
     */
    private final Map<BroadcastReceiver, Disposable> disposables = new HashMap<>();

    private final Context context;

    private LocalUserMessagesHelper(Context context) {
        this.context = context;
    }

    /**
     * Gets the singleton instance, created with the application context.
     *
     * @param context any context; its application context is kept.
     * @return the singleton instance.
     */
    public static synchronized LocalUserMessagesHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context avoids holding an Activity past its lifetime.
            instance = new LocalUserMessagesHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Subscribes a BroadcastReceiver to the message stream.
     * Duplicate registrations of the same receiver are not prevented.
     *
     * @param receiver a BroadcastReceiver instance that receives the broadcasts.
     * @param intent   intent filter; currently unused.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intent) {
        final Disposable disposable = messages.observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    // The first subscriber whose main-thread callback runs marks the message
                    // consumed, so other receivers skip it; delivery is at most once, not once per
                    // receiver.
                    if (!message.consumed) {
                        message.consumed = true;
                        receiver.onReceive(context, message.intent);
                    }
                });
        // Registering the same receiver again overwrites its map entry, and the earlier
        // subscription can then no longer be disposed.
        disposables.put(receiver, disposable);
    }

    /**
     * Detaches an instance of BroadcastReceiver from receiving broadcasts.
     *
     * @param receiver the broadcast receiver to detach from message stream of this manager.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        final Disposable disposable = disposables.remove(receiver);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Publishes a broadcast to the registered receivers.
     *
     * @param broadcast the broadcast Intent to deliver.
     */
    public void sendBroadcast(Intent broadcast) {
        // Replaces the retained message; an earlier message that no receiver consumed is not
        // replayed to later subscribers.
        messages.onNext(new MessageWrapper(broadcast));
    }

}
