/*
 * Keeps one process-wide guest session. It loads the languages, the guest login, home info, hotel
 * info and descriptions on an executor, and later refreshes the user, menus and messages. init
 * sets up the singleton once, or replaces it when createNew is true. update must come after init;
 * it logs in again and fetches menus and messages when forced or stale. The mLoaded* flags are
 * written by separate executor tasks and decide which listener callbacks fire. Every post* method
 * notifies the static listener lists only while its instance is still sSession, so a replaced
 * session stays silent. Messages from two sources are merged and sorted newest first. On in-room
 * devices a guest change also resets cached settings and can clear device user data.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.global.utility.device.DeviceSdkWrapper;
import com.tornelia.icedroidplus.core.global.utility.device.EsperDeviceSdkWrapper;
import com.tornelia.icedroidplus.core.global.utility.device.ExternalStorageUserDataCleaner;
import com.tornelia.icedroidplus.core.global.utility.device.NoOpDeviceSdkWrapper;
import com.tornelia.icedroidplus.core.mobilekey.persistence.KcsMessage;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionCreatedListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.allatro.mobilesdk.digitalkey.api.OfferMessage;
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.joda.time.DateTime;
import org.threeten.bp.Instant;

/**
 * Holds both session state and the static singleton; instances differ only in their flags and
 * loaded data, while the listener lists are shared by all of them.
 */
public class Session {
    public static final String TAG = "Session";

    /**
     * Static, so registrations survive when init or setSessionFactory replace sSession.
     * Copy-on-write lists let notification loops on executor threads iterate while listeners are
     * added or removed.
     */
    private final static List<OnSessionCreatedListener> mOnSessionCreatedListeners =
            new CopyOnWriteArrayList<>();
    private final static List<OnSessionUpdatedListener> mOnSessionUpdatedListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Default factory; setSessionFactory can swap it so that init(createNew) builds a different
     * Session subclass.
     */
    private static Factory factory = Session::new;

    /**
     * Created when the class loads, so getInstance never returns null, but hasInit stays false
     * until init runs.
     */
    private static Session sSession = factory.newInstance();

    /**
     * Each flag marks one finished load step. postDataLoaded needs home info, hotel information,
     * languages and initial user all true; postDataUpdated needs user and menus.
     */
    boolean mLoadedLanguages;
    boolean mLoadedUser;
    boolean mLoadedMenus;
    boolean mLoadedMessages;
    boolean mLoadedHomeInfo;
    boolean mLoadedHotelInformation;
    boolean mLoadedInitialUser;

    /**
     * Starts true and is only ANDed down by the load steps; update sets it back to true at the
     * start of each refresh.
     */
    boolean mLoadedSuccessfully = true;

    /**
     * Cache of the last result of getMessageUnreadCount.
     */
    public int mUnreadMessageCount;
    /**
     * Null until the first fetch finishes; update treats a null list or null menus as a reason to
     * refresh.
     */
    public List<Message> mMessages;
    public List<GenericMenu> mMenus;

    /**
     * When non-null, performLogin loads the guest through this reservation instead of the default
     * lookup.
     */
    public GuestReservation mGuestReservation;

    /**
     * Set by init before any loading starts, so it means "init was called", not "loading
     * finished".
     */
    boolean hasInit = false;

    /**
     * Last update time per sourceKey, used by update to drop repeated calls within one second.
     */
    private final Map<String, Long> mUpdateTimeTracker = new HashMap<>();

    private final ExternalStorageUserDataCleaner externalStorageUserDataCleaner = new ExternalStorageUserDataCleaner();

    public static Session getInstance() {
        return sSession;
    }

    /**
     * Replaces the singleton at once with a fresh, uninitialized instance. The next init therefore
     * runs the full load even when createNew is false.
     */
    public static void setSessionFactory(Factory factory) {
        Session.factory = factory;
        sSession = factory.newInstance();
    }

    /**
     * Same as init on the shared thread pool with no reservation.
     */
    @Deprecated
    public static void create(Context context, boolean createNew) {
        init(context, createNew, AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Synchronized on the class, so two callers cannot both start a load. Async tasks still finish
     * later and write into the captured session, not into whatever sSession is by then.
     */
    public synchronized static void init(
            final Context context, boolean createNew, final Executor executor, final GuestReservation guestReservation
    ) {
        final Session session;
        // Full load when a new session is requested or the current one was never initialized;
        // otherwise the else branch only replays the loaded callback.
        if (createNew || !sSession.hasInit) {
            if (createNew) {
                session = factory.newInstance();
            } else {
                session = sSession;
            }
            session.hasInit = true;

            // Published before any task runs, so the post* methods' this == sSession checks pass
            // for this session.
            sSession = session;
            session.mGuestReservation = guestReservation;

            // Non-tablet in-room devices start as failed. Trace: the flag is false, so the AND
            // below stays false, login is skipped and postSessionInitFailed fires.
            // mLoadedInitialUser never becomes true, so postDataLoaded never fires for that
            // session.
            if (!Utility.isTabletDevice(context) && GlobalSettings.getInstance().isInRoomDevice) {
                session.mLoadedSuccessfully = false;
            }

            // Languages load first because the home info and description tasks need languageId;
            // those two tasks are only queued after it is resolved.
            executor.execute(() -> {
                try {
                    PropertyLanguage.getInstance().load(context, GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getLanguages");

                    String languageId = PropertyLanguage.getInstance().getLanguageId(context);
                    session.mLoadedLanguages = true;
                    // A stored language id missing from the loaded list counts as a failed
                    // session.
                    session.mLoadedSuccessfully = session.mLoadedSuccessfully &&
                            PropertyLanguage.getInstance().findById(languageId) != null;

                    if (session.mLoadedSuccessfully) {
                        GuestUserInfo.getInstance().clearUser();
                        boolean loadedOk = session.performLogin(context, languageId);
                        // return code of performLogin is ignored for in-room devices.
                        loadedOk |= GlobalSettings.getInstance().isInRoomDevice;

                        session.mLoadedSuccessfully =
                                session.mLoadedSuccessfully && loadedOk;

                        // Set even when login failed; the login outcome lives in
                        // mLoadedSuccessfully, which listeners receive from postDataLoaded.
                        session.mLoadedInitialUser = true;
                    } else {
                        session.postSessionInitFailed();
                    }

                    // This task and the hotel task both call postDataLoaded; only the call made
                    // after all four flags are true reaches the listeners.
                    executor.execute(() -> {
                        try {
                            if (HomeInfo.getInstance().loadHomeInfo(context, languageId)) {
                                session.mLoadedHomeInfo = true;
                                session.postDataLoaded();
                            } else {
                                session.mLoadedHomeInfo = false;
                                session.mLoadedSuccessfully = false;
                                session.postSessionInitFailed();
                            }
                        } catch (Throwable t) {
                            IceLogger.e(TAG, "Failure", t);
                            session.mLoadedHomeInfo = false;
                            session.mLoadedSuccessfully = false;
                            session.postSessionInitFailed();
                        }
                    });

                    // On failure this clears mLoadedLanguages, which blocks postDataLoaded if it
                    // has not fired yet. Success posts nothing, and exceptions here are only
                    // logged.
                    executor.execute(() -> {
                        try {
                            if (!IceDescriptions.loadICEDescriptions(context, languageId)) {
                                session.mLoadedLanguages = false;
                                session.mLoadedSuccessfully = false;
                                session.postSessionInitFailed();
                            }
                        } catch (Throwable t) {
                            IceLogger.e(TAG, "Failure", t);
                        }
                    });
                } catch (Throwable t) {
                    IceLogger.e(TAG, "Failure", t);
                    session.mLoadedInitialUser = false;
                    session.mLoadedSuccessfully = false;
                    session.postSessionInitFailed();
                }
            });

            // Independent of languageId, so it runs alongside the language chain rather than after
            // it.
            executor.execute(() -> {
                try {
                    HotelInformation.getInstance().loadHotelInformation(context);
                    session.mLoadedHotelInformation = true;
                    session.postDataLoaded();
                } catch (Throwable t) {
                    IceLogger.e(TAG, "Failure", t);
                    session.mLoadedHotelInformation = false;
                    session.mLoadedSuccessfully = false;
                    session.postSessionInitFailed();
                }
            });
        } else {
            // Lets a listener registered after loading get onSessionCreated again, but only if
            // every load flag is already true.
            sSession.postDataLoaded();
        }

        // Runs for both branches on in-room devices. Wrapper init errors are swallowed, and the
        // chosen wrapper is discarded here.
        if (GlobalSettings.getInstance().isInRoomDevice) {
            Scheduler scheduler = Schedulers.from(executor);
            sSession.initDeviceSdkWrapper(context, scheduler)
                    .ignoreElement()
                    .onErrorComplete()
                    .subscribeOn(scheduler)
                    .subscribe();
        }
    }

    public void update(Context context, boolean forceUpdate, String sourceKey) {
        update(context, forceUpdate, sourceKey, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes login, messages and menus. A call that is debounced or not needed still posts the
     * current state.
     */
    public void update(
        Context context,
        boolean forceUpdate,
        String sourceKey,
        Executor executor
    ) {
        // Precondition: init must have run, otherwise the update is dropped after logging.
        if (!hasInit) {
            IceLogger.e(TAG, "Session has not init yet");
            return;
        }

        mLoadedSuccessfully = true;
        long currentTimeMs = System.currentTimeMillis();

        // The time tracker prevents duplicated update calls from the same source.
        {
            Long lastSourceUpdateTime = mUpdateTimeTracker.get(sourceKey);

            // Debounce per source: a key stored at 5000 ms makes a call at 5800 return, while a
            // call at 6000 proceeds. The stored time changes even when no fetch follows.
            if (lastSourceUpdateTime != null && currentTimeMs - lastSourceUpdateTime < 1000) {
                return;
            }

            mUpdateTimeTracker.put(sourceKey, currentTimeMs);
        }

        // With no stored time the default -1 makes the elapsed time about the full epoch millis,
        // so any realistic updateInterval forces a refresh.
        final long lastUpdateTimeMs = IceCache.get(context, "lastSessionUpdateMillis", -1L);

        final boolean requiresUpdate = forceUpdate
                || mMessages == null
                || mMenus == null
                || currentTimeMs - lastUpdateTimeMs >= GlobalSettings.getInstance().updateInterval
                || Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId);

        executor.execute(() -> {
            if (requiresUpdate) {
                // Reset states
                mLoadedUser = false;
                mLoadedMessages = false;
                mLoadedMenus = false;

                String locale = PropertyLanguage.getInstance().getLanguageId(context);

                mLoadedUser = performLogin(context, locale);
                // On a failed login, cached guest data is dropped. The in-room mobile key is
                // unregistered only if a guest id existed before.
                if (!mLoadedUser) {
                    String prevGuestId = GuestUserInfo.getInstance().guestUserId;

                    GuestUserInfo.getInstance().clearCachedData();
                    resetInRoomSettings(context, prevGuestId != null);
                }

                mLoadedSuccessfully = mLoadedSuccessfully && mLoadedUser;

                // Messages and menus are fetched in parallel; menus end by calling
                // postDataUpdated, which stays silent when mLoadedUser is false.
                updateMessages(context, executor);
                updateMenus(context, executor);

                // Written once both fetches are scheduled, not after they finish, so the interval
                // runs from the request time.
                IceCache.put(context, "lastSessionUpdateMillis", System.currentTimeMillis());
            } else {
                // Nothing stale: listeners get the existing data again with the unchanged flags.
                postDataUpdated(context);
                postMessagesUpdated(context);
            }
        });
    }

    /**
     * Returns true only when a non-empty guest id exists after loading. loadResponse only decides
     * whether the guest-change handling and the unavailable callback run.
     */
    public boolean performLogin(Context context, String languageId) {

        String existingUserId = GuestUserInfo.getInstance().guestUserId;

        boolean loadResponse;

        if (mGuestReservation != null) {
            loadResponse = GuestUserInfoStorage.loadGuestUserInfoByGNR(
                    mGuestReservation, GlobalSettings.getInstance().icsUrl, languageId
            );
        } else {
            loadResponse = GuestUserInfoStorage.loadGuestUserInfo(languageId);
        }

        if (loadResponse) {
            // Resets the read-message cache when the logged-in guest differs from the one it was
            // recorded for.
            checkUnreadMessagesCache(context);

            final GuestUserInfo guestUserInfo = GuestUserInfo.getInstance();

            IceLogger.d(
                    TAG,
                    "user: [" + guestUserInfo.guestUserId
                            + "] name: [" + guestUserInfo.guestName
                            + "] error: [" + guestUserInfo.errorMessage + "]");

            // A different guest replaced a known one: their cached data, settings and messages are
            // cleared at once, and cloud messaging registers again. A null previous id, as on
            // first login, skips this.
            if (existingUserId != null && !existingUserId.equals(guestUserInfo.guestUserId)) {
                guestUserInfo.clearCachedData();
                resetInRoomSettings(context, true);
                mLoadedMessages = true;
                mMessages = Collections.emptyList();
                postMessagesUpdated(context);

                CloudMessagingHelper.initCloudMessaging(
                        context, CloudMessagingHelper::registerWithIcs);
            }
        }

        // Cases: load ok with an empty id gives the callback and false; load failed with an empty
        // id gives false silently; load failed while an old id remains gives true.
        boolean result = true;
        if(Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId)) {
            if(loadResponse) {
                postGuestUserUnavailable();
            }
            result = false;
        }
        return result;
    }

    /**
     * Runs the message update on the executor; errors become completion, since the Completable
     * already reports failures to listeners.
     */
    public void updateMessages(Context context, final Executor executor) {

        Completable action = updateMessages(context);

        action
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .onErrorComplete()
                .subscribe();

    }

    /**
     * In-room devices skip this source. Otherwise, if an SDK is present, active reservations are
     * persisted before their messages are read. Only offer messages that are currently actual are
     * kept, wrapped as KcsMessage. Any error is logged and becomes an empty stream, so ICS
     * messages still arrive.
     */
    private Flowable<Message> fetchKcsMessages(Context context) {
        if (GlobalSettings.getInstance().isInRoomDevice) {
            return Flowable.empty();
        }

        IceAllatroGlue allatroGlue = IceApp.get(context).getIceAllatroGlue();
        return allatroGlue.maybeGetSdk()
                .toFlowable()
                .flatMap(mobileSdk -> mobileSdk
                        .getActiveReservationsList()
                        .flatMap(reservations -> allatroGlue.getMobileKeyStatePersister()
                                .persistReservations(reservations)
                                .toSingleDefault(reservations))
                        .flatMapPublisher(reservations -> {
                            // No reservations gives no messages rather than an error.
                            if (reservations.isEmpty()) {
                                return Flowable.empty();
                            }

                            // concatMapSingle asks for one reservation's messages at a time, in
                            // list order.
                            return Flowable.fromIterable(reservations)
                                    .concatMapSingle(reservation -> mobileSdk.getMessagesForReservation(reservation.getId()))
                                    .flatMapIterable(userMessagesGroups -> userMessagesGroups)
                                    .map(UserMessagesGroup::getParent)
                                    .filter(userMessage -> {
                                        if (userMessage instanceof OfferMessage) {
                                            OfferMessage offerMessage = (OfferMessage) userMessage;
                                            return offerMessage.isActual(Instant.now());
                                        } else {
                                            return false;
                                        }
                                    })
                                    .map(KcsMessage::new)
                                    .cast(Message.class);
                        })
                )
                .doOnError(throwable -> IceLogger.e(TAG, "Failed to fetch KCS messages", throwable))
                .onErrorResumeNext(Flowable.empty());
    }

    /**
     * The guestMessages setting selects one of two endpoints. A non-success response yields an
     * empty list, and an exception is logged and also yields nothing, so the merge never fails
     * from here.
     */
    private Flowable<Message> fetchIcsMessages(Context context) {
        return Single.fromCallable(() -> {
            List<Message> result = Collections.emptyList();

            JSONBuilder builder = new JSONBuilder();
            builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));

            ServiceResponse responseMessages;
            if (GlobalSettings.getInstance().guestMessages) {
                responseMessages = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getUserAllMessages", builder.toString());
            } else {
                responseMessages = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getUserMessageBank", builder.toString());
            }

            if (responseMessages.success()) {
                result = Message.parseJsonList(responseMessages.mResponse);
            }

            return result;
        })
                .flattenAsFlowable(list -> list)
                .doOnError(throwable -> IceLogger.e(TAG, "Failed to fetch ICS messages", throwable))
                .onErrorResumeNext(Flowable.empty());
    }

    /**
     * Merges both sources and sorts them. Both-null or same-reference dates compare equal, null
     * dates go first, and the rest run newest first. Example: times 10, null, 30 become null, 30,
     * 10.
     */
    public Completable updateMessages(Context context) {
        return Flowable.merge(fetchKcsMessages(context), fetchIcsMessages(context))
                .toSortedList((message1, message2) -> {
                    DateTime sendDateMessage1 = message1.sendDateTime;
                    DateTime sendDateMessage2 = message2.sendDateTime;

                    if (sendDateMessage1 == sendDateMessage2) {
                        return 0;
                    } else if (sendDateMessage1 == null) {
                        return -1;
                    } else if (sendDateMessage2 == null) {
                        return 1;
                    } else {
                        return sendDateMessage2.compareTo(sendDateMessage1);
                    }
                })
                .doOnSuccess(messages -> {
                    // Replaces the list completely, then refreshes the read cache before counting
                    // unread for listeners.
                    mMessages = messages;
                    mLoadedMessages = true;

                    checkUnreadMessagesCache(context);

                    postMessagesUpdated(context);
                })
                .doOnError(throwable -> {
                    IceLogger.e(TAG, "Failed to fetch messages", throwable);

                    // Keeps the previous list; the loaded flag reports true only if some list
                    // exists.
                    mLoadedMessages = mMessages != null;

                    checkUnreadMessagesCache(context);

                    postMessagesUpdated(context);
                })
                .ignoreElement();
    }

    /**
     * Fetches the guest's main menus for this device. A failed response keeps the old menus,
     * reports them loaded if any exist, and lowers the overall success flag. It always ends with
     * postDataUpdated.
     */
    protected void updateMenus(
            final Context context,
            final Executor executor
        ) {
        executor.execute(() -> {

            JSONBuilder jsonBuilder = new JSONBuilder();
                jsonBuilder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                jsonBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                jsonBuilder.addField("device", GlobalSettings.getInstance().deviceId);

            ServiceResponse responseMenus =
                    Utility.post(
                            GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getUserMainMenus",
                            jsonBuilder.toString());

            mLoadedSuccessfully = mLoadedSuccessfully && responseMenus.success();

            if (responseMenus.success()) {
                mMenus = CardMenu.parseJsonList(responseMenus.mResponse);
                mLoadedMenus = true;
            } else {
                mLoadedMenus = mMenus != null;
            }

            postDataUpdated(context);
        });
    }

    /**
     * A message counts as unread when its id has no entry in the read-cache preferences. A null
     * list gives 0. Reads mMessages once into a local so a concurrent swap does not split the
     * loop.
     */
    public int getMessageUnreadCount(Context context) {
        final String MESSAGE_CACHE_NAME = context.getString(R.string.messages_read_cache);
        SharedPreferences sp = context.getSharedPreferences(MESSAGE_CACHE_NAME, Context.MODE_PRIVATE);
        int unreadMessages = 0;
        List<Message> messages = mMessages;
        if (messages != null) {
            for (Message message : messages) {
                if (sp.getString(message.messageId, null) == null) {
                    unreadMessages++;
                }
            }
        }
        mUnreadMessageCount = unreadMessages;
        return unreadMessages;
    }

    /**
     * Fires only for the current session and only after some step lowered the success flag.
     * Several failing tasks can each fire it.
     */
    protected synchronized void postSessionInitFailed() {
        if (this == sSession && !mLoadedSuccessfully) {
            for (OnSessionCreatedListener listener : mOnSessionCreatedListeners) {
                listener.onSessionCreated(false);
            }
        }
    }

    /**
     * Called by the home info and hotel tasks; whichever runs after all four flags are true
     * delivers onSessionCreated with the success flag.
     */
    protected synchronized void postDataLoaded() {
        if (mLoadedHomeInfo && mLoadedHotelInformation && mLoadedLanguages &&
                mLoadedInitialUser && this == sSession) {
            for (OnSessionCreatedListener listener : mOnSessionCreatedListeners) {
                listener.onSessionCreated(mLoadedSuccessfully);
            }
        }
    }

    /**
     * Recomputes the unread count before each notification, so listeners always get it together
     * with mLoadedMessages.
     */
    protected synchronized void postMessagesUpdated(Context context) {
        if (this == sSession) {
            int unreadCount = getMessageUnreadCount(context);
            for (OnSessionUpdatedListener listener : mOnSessionUpdatedListeners) {
                listener.onMessagesUpdated(mLoadedMessages, unreadCount);
            }
        }
    }

    /**
     * Each listener gets the user, menus and session callbacks in that order with the same success
     * flag.
     */
    protected synchronized void postDataUpdated(Context context) {
        if (mLoadedUser && mLoadedMenus && this == sSession) {
            for (OnSessionUpdatedListener listener : mOnSessionUpdatedListeners) {
                listener.onUserUpdated(mLoadedSuccessfully);
                listener.onMenusUpdated(mLoadedSuccessfully);
                listener.onSessionUpdated(mLoadedSuccessfully);
            }
        }
    }

    /**
     * Raised by performLogin when the lookup succeeded but returned no guest id.
     */
    protected synchronized void postGuestUserUnavailable() {
        if (this == sSession) {
            for (OnSessionUpdatedListener listener : mOnSessionUpdatedListeners) {
                listener.onGuestUserUnavailable();
            }
        }
    }

    /**
     * The read marks share one preferences file with a "currentUser" entry. When the guest
     * changes, every read mark is wiped and the new guest id is recorded; commit writes it
     * synchronously. A null guest id leaves the entry absent, so the next call clears again.
     */
    protected void checkUnreadMessagesCache(Context context) {
        final String MESSAGE_CACHE_NAME = context.getString(R.string.messages_read_cache);
        SharedPreferences sp = context.getSharedPreferences(MESSAGE_CACHE_NAME, Context.MODE_PRIVATE);
        String currentUser = sp.getString("currentUser", null);
        String userId = GuestUserInfo.getInstance().guestUserId;

        if (currentUser == null || !currentUser.equals(userId)) {
            //Resets the cache so that it only works for the current user
            IceLogger.d(TAG, "Resetting Message Cache");
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.putString("currentUser", userId);
            editor.commit();
        }
    }

    /**
     * Only for in-room devices: resets the cached preferences to defaults and reloads descriptions
     * and locale when the language id differs before and after. It then asks the dock to reconnect
     * and, if requested, clears device user data.
     */
    protected void resetInRoomSettings(Context context, boolean unregisterMobileKey) {
        if (GlobalSettings.getInstance().isInRoomDevice) {
            String prevLanguage = PropertyLanguage.getInstance().getLanguageId(context);

            IceCache.put(context, "locationEnabled", true);
            IceCache.put(context, "distanceUnit", true);
            IceCache.put(context, "language", context.getString(R.string.language_default_guid));

            IceCache.put(
                    context,
                    "brightnessLevel",
                    GlobalSettings.getInstance().defaultBrightnessPercentLevel);

            IceCache.remove(context,
                    "time24Hour", "weatherUnit", "users_preferred_weather_unit");

            String currLanguage = PropertyLanguage.getInstance().getLanguageId(context);

            // Descriptions reload in the background, while the locale change and notification
            // happen right away on the calling thread.
            if (prevLanguage != null && !prevLanguage.equals(currLanguage)) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    try {
                        IceDescriptions.loadICEDescriptions(
                            context,
                            PropertyLanguage.getInstance().getLanguageId(context)
                        );
                    } catch (Throwable t) {
                        IceLogger.e(TAG, "Failure", t);
                    }
                });

                GlobalSettings.getInstance().setLocale(
                        PropertyLanguage.getInstance().getLanguageCode(context));
                PropertyLanguage.notifyLanguageChanged();
            }

            forceDockReconnect(context);

            // Clears wrapper user data and external storage together. mergeArrayDelayError lets
            // one failure not cancel the other, and every error is logged then swallowed.
            if (unregisterMobileKey) {
                initDeviceSdkWrapper(context, Schedulers.io())
                        .flatMapCompletable(wrapper -> wrapper
                                .isEnabled(context)
                                .observeOn(Schedulers.io())
                                .flatMapCompletable(isEnabled -> {
                                    if (isEnabled) {
                                        return Completable.mergeArrayDelayError(
                                                wrapper.clearUserData(context, false),
                                                Completable.fromAction(() -> externalStorageUserDataCleaner
                                                        .cleanUpExternalStorage(context))
                                        );
                                    } else {
                                        IceLogger.w(TAG, "Device SDK wrapper is disabled");
                                        return Completable.complete();
                                    }
                                })
                        )
                        .doOnError(t -> IceLogger.w(TAG, "clearUserData failure", t))
                        .onErrorComplete()
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
        }
    }

    /**
     * Starts the handling activity through an explicit component taken from the resolved activity.
     * With no resolver nothing happens; a failed start is only logged.
     */
    protected void forceDockReconnect(Context context) {
        Intent intent = new Intent("com.allatro.android.dpc.action.FORCE_BLUETOOTH_RECONNECT")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);

        if (info != null) {
            try {
                context.startActivity(
                        new Intent(intent).setComponent(new ComponentName(
                                info.activityInfo.packageName, info.activityInfo.name)));
            } catch (ActivityNotFoundException anfe) {
                IceLogger.w(TAG, "Vendor DPC app is not installed", anfe);
            }
        }
    }

    /**
     * Deferred, so the checks run at subscription. The Esper wrapper is chosen only on API 23+
     * with a non-empty token, and only when its init and enabled check give true. Errors count as
     * disabled, and any other case initializes and returns the no-op wrapper.
     */
    protected Single<DeviceSdkWrapper> initDeviceSdkWrapper(Context context, Scheduler scheduler) {
        DeviceSdkWrapper noOp = NoOpDeviceSdkWrapper.INSTANCE;

        return Single.defer(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !TextUtils.isEmpty(GlobalSettings.getInstance().esperSdkToken)) {
                return EsperDeviceSdkWrapper.INSTANCE.init(context)
                        .observeOn(scheduler)
                        .andThen(EsperDeviceSdkWrapper.INSTANCE.isEnabled(context))
                        .onErrorResumeNext(throwable -> {
                            IceLogger.w(TAG, "Esper Device SDK is disabled", throwable);
                            return Single.just(false);
                        })
                        .observeOn(scheduler)
                        .flatMap(enabled -> {
                            if (enabled) {
                                return Single.just(EsperDeviceSdkWrapper.INSTANCE);
                            } else {
                                return noOp.init(context)
                                        .toSingleDefault(noOp);
                            }
                        });
            } else {
                return noOp.init(context)
                        .toSingleDefault(noOp);
            }
        });
    }

    /**
     * Duplicate registrations are ignored, so a listener gets each callback once.
     */
    public static void addOnSessionCreatedListener(OnSessionCreatedListener listener) {
        List<OnSessionCreatedListener> list = mOnSessionCreatedListeners;

        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void addOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        List<OnSessionUpdatedListener> list = mOnSessionUpdatedListeners;

        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void removeOnSessionCreatedListener(OnSessionCreatedListener listener) {
        mOnSessionCreatedListeners.remove(listener);
    }

    public static void removeOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        mOnSessionUpdatedListeners.remove(listener);
    }

    /**
     * Returns the live shared list, so changes made through it affect notifications.
     */
    protected static List<OnSessionCreatedListener> getOnSessionCreatedListeners() {
        return mOnSessionCreatedListeners;
    }

    protected static List<OnSessionUpdatedListener> getOnSessionUpdatedListeners() {
        return mOnSessionUpdatedListeners;
    }

    public boolean hasInit() {
        return hasInit;
    }

    /**
     * Supplies the instances that init and setSessionFactory install as the singleton.
     */
    public interface Factory {
        Session newInstance();
    }
}
