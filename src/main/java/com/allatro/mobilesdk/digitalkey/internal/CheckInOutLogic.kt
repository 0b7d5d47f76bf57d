/*
 * Starts mobile check-in or check-out tasks on a remote client and tracks each one through a
 * persisted state, keyed by reservation and operation type. Starting reads that state first and
 * sends a request only when no task is already Started. It then saves the returned task id with a
 * start time in seconds. Listening observes the persisted state and, for a Started entry, polls
 * the task status with stepped delays. It maps remote states to TaskState, writes Completed or
 * Error back, stops at SUCCESS or ERROR and finally removes the entry.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.android.logger.Logger
import com.allatro.api.v1.TaskDetails
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType.CHECK_IN
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType.CHECK_OUT
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * This is the shape Flowable.repeatWhen expects: it receives a stream of completion signals and
 * returns a publisher whose emissions make repeatWhen subscribe to the source again.
 */
private typealias PollingTaskStatusFunction =
        io.reactivex.functions.Function<Flowable<Any>, Publisher<*>>

class CheckInOutLogic(
    private val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val kcsBaseClient: KcsBaseClient
) {

    // Timers run on the supplied scheduler, so its clock controls the polling pace. Apart from the
    // counter's upper bound, polling has no limit of its own here and ends when downstream
    // cancels.
    private class RepeatPollingFunction(
        private val scheduler: Scheduler,
        private val logger: Logger
    ) : PollingTaskStatusFunction {
        // Delays each re-subscription to the status call; the delay depends on the attempt number.
        override fun apply(flowable: Flowable<Any>): Flowable<Long> =
            flowable.zipWith(
                Flowable.range(0, Int.MAX_VALUE),
                BiFunction<Any, Int, Int> { _, attemptNumber -> attemptNumber }
            )
                .flatMap { attemptNumber ->
                    val waitTime = when (attemptNumber) {
                        // For example, the first repeat waits 3 s, then 1 s, 1 s, 5 s, 5 s and 5
                        // s, and every repeat from the seventh on waits 10 s. The seventh status
                        // call therefore starts about 20 s after the first one completes, plus
                        // call latencies.
                        0 -> 3L
                        1 -> 1L
                        2 -> 1L
                        3 -> 5L
                        4 -> 5L
                        5 -> 5L
                        else -> 10L
                    }
                    logger.debug("Wait $waitTime seconds before the next call of check-in/out status API")
                    // Each timer emits once and completes, and that single emission triggers the
                    // next status call.
                    Flowable.timer(waitTime, TimeUnit.SECONDS, scheduler)
                }
    }

    // Starts check-in without payment data; the request goes out only if no CHECK_IN task is
    // persisted as Started.
    fun internalStartMobileCheckIn(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler
    ): Completable = startTask(reservationId, logger, scheduler, CHECK_IN) {
        kcsBaseClient.startMobileCheckIn(reservationId)
    }

    // This overload passes the payment token fields to the client unchanged; otherwise it behaves
    // like the plain check-in start.
    fun internalStartMobileCheckIn(
        reservationId: String,
        creditCardToken: String,
        creditCardType: String,
        lastFourDigits: String,
        expirationMonth: Int,
        expirationYear: Int,
        logger: Logger,
        scheduler: Scheduler
    ): Completable = startTask(reservationId, logger, scheduler, CHECK_IN) {
        kcsBaseClient.startMobileCheckInWithPaymentToken(
            reservationId,
            creditCardToken,
            creditCardType,
            lastFourDigits,
            expirationMonth,
            expirationYear
        )
    }

    // The state is stored under CHECK_OUT, so check-in and check-out for one reservation are
    // tracked separately.
    fun internalStartMobileCheckOut(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler
    ): Completable = startTask(reservationId, logger, scheduler, CHECK_OUT) {
        kcsBaseClient.startMobileCheckOut(reservationId)
    }

    // The creator lambda is called only inside flatMapCompletable, so an existing Started state
    // means no request is made at all. An error from the state read or from the request reaches
    // the caller, and in that case nothing is saved.
    private fun startTask(
        reservationId: String,
        logger: Logger,
        scheduler: Scheduler,
        operationType: OperationType,
        asyncTaskCreator: () -> Single<TaskDetails>
    ): Completable = mobileCheckInCheckOutStatePersister.getTaskState(reservationId, operationType)
        .flatMapCompletable { persistedState ->
            if (persistedState is PersistedState.Started) {
                logger.info("Check-in/out operation is already started")
                Completable.complete()
            } else {
                asyncTaskCreator()
                    .doOnSuccess { taskDetails ->
                        logger.info("Check-in/out operation is started")
                        // The save runs in doOnSuccess, before the returned Completable completes.
                        // The stored start time is the scheduler's clock in seconds, which polling
                        // later subtracts from to measure duration.
                        mobileCheckInCheckOutStatePersister.saveTaskState(
                            reservationId,
                            PersistedState.Started(taskDetails.id, scheduler.now(TimeUnit.SECONDS)),
                            operationType
                        )
                    }
                    .ignoreElement()
            }
        }

    // Emits TaskState values and ends after the first SUCCESS or ERROR, which is itself emitted
    // because takeUntil passes on the matching item. flatMap merges, so a polling stream keeps
    // running beside later persisted emissions until takeUntil cancels everything.
    fun listenForCheckInCheckOutOperationState(
        reservationId: String,
        operationType: OperationType,
        log: Logger,
        scheduler: Scheduler
    ): Observable<TaskState> =
        mobileCheckInCheckOutStatePersister.observeTaskState(reservationId, operationType)
            .observeOn(scheduler)
            .flatMap { handleTaskStateChange(it, reservationId, operationType, scheduler, log) }
            .takeUntil(
                Predicate<TaskState> { it == TaskState.SUCCESS || it == TaskState.ERROR }
            )
            .doOnComplete { log.info("Stopped listening for check-in/out operation state") }
            .doAfterTerminate {
                // doAfterTerminate runs after completion or error but not after disposal; the
                // boolean from removeTaskState only selects the log message.
                if (mobileCheckInCheckOutStatePersister.removeTaskState(
                        reservationId,
                        operationType
                    )
                ) {
                    log.info("Check-in/out operation is finished, cleared persister for reservation $reservationId")
                } else {
                    log.info("Check-in/out operation is interrupted")
                }
            }

    // A failed status call is replaced by FAILURE through onErrorResumeNext. Network errors
    // therefore take the same path as a server-side failure, which persists Error and emits ERROR.
    private fun handleTaskStateChange(
        persistedState: PersistedState,
        reservationId: String,
        operationType: OperationType,
        scheduler: Scheduler,
        logger: Logger
    ): Observable<TaskState> {
        logger.debug("Got new persisted check-in/out operation state: $persistedState")
        // Completed maps to an empty stream, so on its own it emits nothing and does not end the
        // listener.
        return when (persistedState) {
            is PersistedState.NotStarted -> Observable.just(TaskState.NOT_STARTED)

            is PersistedState.Error -> Observable.just(TaskState.ERROR)

            is PersistedState.Started -> kcsBaseClient.getTaskStatus(persistedState.taskId).repeatWhen(RepeatPollingFunction(scheduler, logger))
                .map { taskDetails -> taskDetails.state }
                .onErrorResumeNext(Flowable.just(com.allatro.api.v1.TaskState.FAILURE))
                .map { kcsTaskState ->
                    when (kcsTaskState) {
                        com.allatro.api.v1.TaskState.PENDING,
                        com.allatro.api.v1.TaskState.RECEIVED,
                        com.allatro.api.v1.TaskState.RETRY,
                        com.allatro.api.v1.TaskState.STARTED -> {
                            // Seconds elapsed since the persisted start on the scheduler clock.
                            // For example, a start at 1000 and a now of 1075 give 75, which is
                            // above 60 but not above 300, so the result is
                            // IN_PROGRESS_FOR_LONG_TIME.
                            val operationDurationSeconds =
                                scheduler.now(TimeUnit.SECONDS) - persistedState.startTime

                            logger.info("Check-in/out operation duration: $operationDurationSeconds seconds")
                            // This ERROR is not saved to the persister. It ends the listener
                            // through takeUntil, and the termination handler then removes the
                            // persisted entry.
                            if (operationDurationSeconds > OPERATION_DURATION_FAIL_TIMEOUT_SECONDS) {
                                logger.info("Operation takes too much time - stop polling")
                                logger.forceLogUpload()
                                TaskState.ERROR
                            } else if (operationDurationSeconds > OPERATION_DURATION_WARNING_TIMEOUT_SECONDS) {
                                logger.info("Check-in/out operation is not finished yet and process takes much time")
                                TaskState.IN_PROGRESS_FOR_LONG_TIME
                            } else {
                                logger.info("Check-in/out operation is not finished yet")
                                TaskState.IN_PROGRESS
                            }
                        }

                        // Completed is saved before SUCCESS is emitted; termination of the
                        // listener then removes the entry.
                        com.allatro.api.v1.TaskState.SUCCESS -> {
                            logger.info("Check-in/out operation is finished successfully")
                            logger.forceLogUpload()
                            mobileCheckInCheckOutStatePersister.saveTaskState(
                                reservationId,
                                PersistedState.Completed,
                                operationType
                            )
                            TaskState.SUCCESS
                        }

                        // REVOKED is treated exactly like FAILURE: Error is persisted and ERROR
                        // ends the listener.
                        com.allatro.api.v1.TaskState.FAILURE,
                        com.allatro.api.v1.TaskState.REVOKED -> {
                            logger.info("Check-in/out operation failed")
                            logger.forceLogUpload()
                            mobileCheckInCheckOutStatePersister.saveTaskState(
                                reservationId,
                                PersistedState.Error,
                                operationType
                            )
                            TaskState.ERROR
                        }
                    }
                }.toObservable()

            is PersistedState.Completed -> Observable.empty()
        }

    }

    private companion object {
        /**
         * Both limits use strict greater-than, so exactly 60 s is still IN_PROGRESS and exactly
         * 300 s is still IN_PROGRESS_FOR_LONG_TIME.
         */
        const val OPERATION_DURATION_WARNING_TIMEOUT_SECONDS = 60L
        const val OPERATION_DURATION_FAIL_TIMEOUT_SECONDS = 300L
    }

}
