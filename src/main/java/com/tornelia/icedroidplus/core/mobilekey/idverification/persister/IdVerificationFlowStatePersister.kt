/*
 * Declares how the ID verification flow's current step is saved and read back asynchronously.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.persister

import io.reactivex.Single

interface IdVerificationFlowStatePersister {

    /**
     * Values are stored by ordinal, so their order must stay fixed.
     */
    enum class IdVerificationFlowState {
        TEMP,
        LANDING,
        STEPS,
        SCANNING_IN_PROGRESS,
        RESULT_SUCCESS,
        RESULT_FAIL
    }

    fun saveState(state: IdVerificationFlowState)

    fun getState(): Single<IdVerificationFlowState>
}
