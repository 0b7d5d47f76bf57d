/*
 * Gathers in one interface the mobile-key SDK handle and the objects around it: the credentials
 * provider, logger, flow-state persisters, ID verification backend and push processor. The SDK and
 * the payment environment come back as RxJava types, so callers subscribe rather than block.
 * getSdk yields a Single, maybeGetSdk a Maybe that may complete empty, and destroySdk a
 * Completable that signals when teardown ends.
 */
package com.tornelia.icedroidplus.core.application;

import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersister;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageProcessor;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Glue between the app and the mobile-key SDK, held by IceApp.
 */
public interface IceAllatroGlue {
    void initCredentialsProvider();

    void setCredentialsProvider(AllatroSdkCredentialsProvider credentialsProvider);

    void updateFcmToken();

    Observable<Object> getAuthNeededSignal();

    Single<AllatroMobileSdkWithRx> getSdk();

    Maybe<AllatroMobileSdkWithRx> maybeGetSdk();

    IceAllatroLogger getLogger();

    AllatroSdkCredentialsProvider getCredentialsProvider();

    MobileKeyFlowStatePersister getMobileKeyStatePersister();

    AllatroSdkParamsPersister getAllatroSdkParamsPersister();

    Single<MyCheckEnvironment> getMyCheckEnvironment();

    IdVerificationFlowStatePersister getIdVerificationStatePersister();

    IdVerificationBackend getIdVerificationBackend();

    PushMessageProcessor getPushMessageProcessor();

    Completable destroySdk();
}
