/*
 * Connects the app to the Allatro mobile SDK and creates its credentials provider, the SDK
 * instance, the persisters and the reservation database, each on first use.
 * initCredentialsProvider reads the stored SDK params. When they are non-empty, it builds a
 * credentials provider whose logout callback emits on the auth-needed signal, wipes the stored
 * credentials and resets the mobile key flow to LOGIN. getSdk can build the SDK only after a
 * provider of type AllatroBaseCredentialsProvider has been set. destroySdk tears the SDK down and
 * resets the same stored state, after which the next getSdk builds a fresh SDK.
 */
package com.tornelia.icedroidplus.core.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import androidx.room.Room;

import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.mobilekey.KeyValuePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersister;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageProcessor;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.impl.IdVerificationFlowStatePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl.IdVerificationBackendImpl;
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationDatabase;
import com.tornelia.icedroidplus.core.utility.Session;
import com.allatro.auth.CredentialsProviderFactory;
import com.allatro.auth.AllatroAuthConfiguration;
import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.CustomEnvironment;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.ProdEnvironment;
import com.allatro.mobilesdk.digitalkey.assaabloy.AssaAbloyKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.dormakaba.DormakabaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.hafele.HafeleKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.miwa.MiwaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.onity.OnityKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.allatro.mobilesdk.digitalkey.salto.SaltoKeyCreatorFactory;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;

import timber.log.Timber;

public class IceAllatroGlueImpl extends ContextWrapper implements IceAllatroGlue {
    /**
     * One logger instance is passed to both the credentials provider and the SDK builder, and
     * getLogger returns it.
     */
    private final IceAllatroLogger iceAllatroLogger = new IceAllatroLogger();
    /**
     * Stays null until the stored params load or a caller injects a provider; while it is null,
     * getSdk fails with IllegalStateException.
     */
    private AllatroSdkCredentialsProvider credentialsProvider;
    private MobileKeyFlowStatePersister mobileKeyFlowPersister;
    private AllatroSdkParamsPersister allatroSdkParamsPersister;
    private IdVerificationFlowStatePersister idValidationFlowStatePersister;
    private IdVerificationBackend idVerificationBackend;
    private PushMessageProcessor pushMessageProcessor;
    private ReservationDatabase reservationDatabase;
    /**
     * Guarded by synchronized(this) in getSdk and destroySdk. It is null before the first
     * successful build and again as soon as a destroy is subscribed.
     */
    private AllatroMobileSdkWithRx sdk;
    /**
     * A hot subject: only subscribers already present when the logout callback runs receive the
     * signal, and nothing is replayed to later ones.
     */
    private final PublishSubject<Object> logoutSignal = PublishSubject.create();

    public IceAllatroGlueImpl(Context base) {
        super(base);
    }

    @Override
    public void initCredentialsProvider() {
        // The params load asynchronously and the provider is created on the main thread. A load
        // error is only logged through Timber and leaves the provider unset.
        getAllatroSdkParamsPersister().getAllatroSdkParams()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(allatroSdkParams -> {
                // Empty params mean nothing has been stored yet, so no provider is built and
                // getSdk keeps failing until one is set.
                if(allatroSdkParams.isNotEmpty()) {
                    createCredentialsProvider("IceApp", allatroSdkParams);
                }
            }, Timber::e);
    }

    @Override
    public void setCredentialsProvider(AllatroSdkCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    private void createCredentialsProvider(String tag, AllatroSdkParams allatroSdkParams) {
        // The client secret is masked here while the other parameters are logged in full.
        IceLogger.d(tag, "createCredentialsProvider()" +
                "\noAuthClientID: " + allatroSdkParams.getOAuthClientId() +
                "\noAuthClientSecret: ***" +
                "\noAuthRedirectUrl: " + allatroSdkParams.getOAuthRedirectUrl() +
                "\nkcsBaseUrl: " + allatroSdkParams.getKcsBaseUrl() +
                "\nkcsAccountBaseUrl: " + allatroSdkParams.getKcsAccountBaseUrl());

        final String oAuthClientId = allatroSdkParams.getOAuthClientId();
        final String oAuthClientSecret = allatroSdkParams.getOAuthClientSecret();
        final String oAuthRedirectUrl = allatroSdkParams.getOAuthRedirectUrl();

        final CustomEnvironment apiEnvironment = new CustomEnvironment(allatroSdkParams.getKcsBaseUrl(), allatroSdkParams.getKcsAccountBaseUrl());

        final AllatroSdkCredentialsProvider allatroSdkCredentialsProvider = CredentialsProviderFactory.createProvider(
                this,
                () -> {
                    // Listeners are told first, then the base provider's credentials are wiped and
                    // the mobile key state cleared. LOGIN is saved only if that wipe completes; a
                    // failing wipe is swallowed by onErrorComplete, so LOGIN is then not saved.
                    logoutSignal.onNext(Boolean.TRUE);
                    if(getBaseCredentialsProvider() != null) {
                        getBaseCredentialsProvider().wipe();
                    }
                    getMobileKeyStatePersister().wipe()
                            .doOnComplete(() -> getMobileKeyStatePersister().saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN))
                            .onErrorComplete()
                            .subscribe();
                    return null;
                },
                new AllatroAuthConfiguration(oAuthClientId, oAuthClientSecret, oAuthRedirectUrl, apiEnvironment),
                IceLogger.isLoggingEnabled,
                iceAllatroLogger
        );
        // This replaces any earlier provider, but an SDK that is already cached keeps the provider
        // it was built with, because getSdk builds only while sdk is null.
        setCredentialsProvider(allatroSdkCredentialsProvider);
        updateFcmToken();
    }

    @Override
    public void updateFcmToken() {
        // Starts cloud messaging and registers each token passed to the callback through
        // CloudMessagingHelper.registerWithKcs, with this wrapper as the context.
        CloudMessagingHelper.initCloudMessaging(this, token -> CloudMessagingHelper.registerWithKcs(this, token));
    }

    private AllatroBaseCredentialsProvider getBaseCredentialsProvider() {
        // Returns null both when no provider is set (instanceof is false for null) and when an
        // injected provider has a different type; callers treat both cases the same way.
        if(getCredentialsProvider() instanceof AllatroBaseCredentialsProvider) {
            return (AllatroBaseCredentialsProvider) getCredentialsProvider();
        }
        return null;
    }

    @Override
    public Observable<Object> getAuthNeededSignal() {
        // The subject is handed out as a plain Observable, so callers subscribe to logout events
        // rather than emit them.
        return logoutSignal;
    }

    @Override
    public Single<AllatroMobileSdkWithRx> getSdk() {
        // Deferred, so the provider is read at subscription time and not when getSdk is called.
        // Without a AllatroBaseCredentialsProvider, subscribers get an IllegalStateException.
        return Single.defer(() -> {
            final AllatroBaseCredentialsProvider baseCredentialsProvider = getBaseCredentialsProvider();
            if(baseCredentialsProvider == null) {
                return Single.error(new IllegalStateException("Credentials provider is not set"));
            }
            // The null check runs inside the lock, so concurrent first subscribers build the SDK
            // only once.
            synchronized (this) {
                if (sdk == null) {
                    try {
                        // blockingGet makes the subscribing thread wait, while holding the lock,
                        // until the build finishes. Six key creator factories are registered, and
                        // the current cloud messaging token is passed in.
                        sdk = AllatroMobileSdkWithRx.Companion.build(
                                getApplicationContext(),
                                baseCredentialsProvider.getAuthConfig().getApiEnvironment(),
                                baseCredentialsProvider,
                                getPackageName(),
                                Arrays.asList(new AssaAbloyKeyCreatorFactory(), new DormakabaKeyCreatorFactory(), new SaltoKeyCreatorFactory(), new HafeleKeyCreatorFactory(), new MiwaKeyCreatorFactory(), new OnityKeyCreatorFactory()),
                                IceLogger.isLoggingEnabled,
                                iceAllatroLogger,
                                CloudMessagingHelper.getCloudMessagingToken(getApplicationContext()),
                                true).blockingGet();
                        iceAllatroLogger.debug("SDK was created");
                    } catch(Throwable t) {
                        // A failed build leaves sdk null, so the next subscription tries again.
                        return Single.error(t);
                    }
                }
            }
             return Single.just(sdk);

        });
    }

    @Override
    public Maybe<AllatroMobileSdkWithRx> maybeGetSdk() {
        // Missing-provider and build errors become an empty Maybe, so callers can skip SDK work
        // without handling errors.
        return getSdk()
                .toMaybe()
                .onErrorComplete();
    }

    @Override
    public IceAllatroLogger getLogger() {
        return iceAllatroLogger;
    }

    @Override
    public AllatroSdkCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    @Override
    public MobileKeyFlowStatePersister getMobileKeyStatePersister() {
        if (mobileKeyFlowPersister == null) {
            // Shares the ICEMobileKeyPrefs file with the ID verification persister and uses three
            // DAOs of the single reservation database.
            mobileKeyFlowPersister = new MobileKeyFlowStatePersisterImpl(
                    new KeyValuePersisterImpl(getSharedPreferences("ICEMobileKeyPrefs", Context.MODE_PRIVATE)),
                    getReservationDatabase().reservationDao(),
                    getReservationDatabase().reservationMetaDao(),
                    getReservationDatabase().reservationNotificationsDao()
            );
        }
        return mobileKeyFlowPersister;
    }

    @Override
    public AllatroSdkParamsPersister getAllatroSdkParamsPersister() {
        if (allatroSdkParamsPersister == null) {
            // A separate preferences file, ICESdkParamsPrefs, which is where
            // initCredentialsProvider reads the params from.
            allatroSdkParamsPersister = new AllatroSdkParamsPersisterImpl(
                    new KeyValuePersisterImpl(getSharedPreferences("ICESdkParamsPrefs", Context.MODE_PRIVATE))
            );
        }
        return allatroSdkParamsPersister;
    }

    @Override
    public Single<MyCheckEnvironment> getMyCheckEnvironment() {
       // The provider is checked at subscription time. Production is returned only when a base
       // provider exists and its API environment's host matches the production environment; with
       // no provider or any other host, the result is sandbox.
       return Single.fromCallable(() -> {
           final AllatroBaseCredentialsProvider baseCredentialsProvider = getBaseCredentialsProvider();
           if(baseCredentialsProvider != null && baseCredentialsProvider.getAuthConfig().getApiEnvironment().hostMatches(ProdEnvironment.INSTANCE)) {
               return MyCheckProductionEnvironment.INSTANCE;
           }
           return MyCheckSandboxEnvironment.INSTANCE;
       });
    }

    @Override
    public IdVerificationFlowStatePersister getIdVerificationStatePersister() {
        if (idValidationFlowStatePersister == null) {
            // Uses the same ICEMobileKeyPrefs file as the mobile key flow persister.
            idValidationFlowStatePersister = new IdVerificationFlowStatePersisterImpl(
                    new KeyValuePersisterImpl(getSharedPreferences("ICEMobileKeyPrefs", Context.MODE_PRIVATE))
            );
        }
        return idValidationFlowStatePersister;
    }

    @Override
    public IdVerificationBackend getIdVerificationBackend() {
        if (idVerificationBackend == null) {
            idVerificationBackend = new IdVerificationBackendImpl(getApplicationContext());
        }
        return idVerificationBackend;
    }

    @Override
    public PushMessageProcessor getPushMessageProcessor() {
        if (pushMessageProcessor == null) {
            // Receives this glue and the notifications DAO of the shared reservation database.
            pushMessageProcessor = new PushMessageProcessor(
                    getApplicationContext(),
                    this,
                    getReservationDatabase().reservationNotificationsDao()
            );
        }
        return pushMessageProcessor;
    }

    /**
     * Synchronized so only one Room instance is built. fallbackToDestructiveMigration makes Room
     * recreate the tables, dropping stored reservations, when no migration exists for a schema
     * change.
     */
    private synchronized ReservationDatabase getReservationDatabase() {
        if(reservationDatabase == null) {
            reservationDatabase = Room.databaseBuilder(getApplicationContext(),
                    ReservationDatabase.class, "reservations.db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return reservationDatabase;
    }

    @Override
    public Completable destroySdk() {
        // Nothing runs until subscription; with no SDK cached, the Completable fails with
        // IllegalStateException.
        return Completable.fromAction(() -> {
             synchronized (this) {
                 if(sdk == null) {
                     throw(new IllegalStateException("SDK has not been init yet"));
                 }
                 // The provider is captured before teardown so the wipe in doOnComplete uses the
                 // provider present at this moment.
                 final AllatroBaseCredentialsProvider baseCredentialsProvider = getBaseCredentialsProvider();
                 // sdk is cleared as soon as destroy is subscribed, so a later getSdk builds a new
                 // SDK even if destroy fails.
                 final Completable sdkCleanupCompletable = sdk.destroy()
                         .doOnSubscribe(disposable -> sdk = null)
                         .doOnComplete(() -> {
                            if(baseCredentialsProvider != null) {
                                baseCredentialsProvider.wipe();
                            }
                         });
                 // mergeArrayDelayError runs the SDK teardown and the state wipe together and
                 // reports an error only after both have finished. Saving LOGIN and refreshing
                 // session messages happen only if both succeed. blockingAwait holds the lock
                 // until the end and rethrows any error to the subscriber.
                 Completable.mergeArrayDelayError(sdkCleanupCompletable, getMobileKeyStatePersister().wipe())
                         .doOnComplete(() -> getMobileKeyStatePersister().saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN))
                         .doOnComplete(() -> Session.getInstance().updateMessages(getApplicationContext(), AsyncTask.THREAD_POOL_EXECUTOR))
                         .blockingAwait();
             }
        });
    }
}
