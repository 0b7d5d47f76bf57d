/*
 * Stores the ID verification flow state as its enum ordinal in a key-value store and maps it back
 * on read.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.persister.impl

import com.tornelia.icedroidplus.core.mobilekey.KeyValuePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister.IdVerificationFlowState
import io.reactivex.Single

class IdVerificationFlowStatePersisterImpl(private val keyValuePersister: KeyValuePersister) :
    IdVerificationFlowStatePersister {

    companion object {
        private const val PREF_ID_VALIDATION_FLOW_STATE = "id_validation_flow_state"
    }

    override fun saveState(state: IdVerificationFlowState) {
        // For example, saving STEPS stores 2 under this key.
        keyValuePersister.putInt(PREF_ID_VALIDATION_FLOW_STATE, state.ordinal)
    }

    override fun getState(): Single<IdVerificationFlowState> {
        // fromCallable defers the read until subscription. With no stored value, the default
        // ordinal yields LANDING. A stored integer outside the enum's range makes values()[it]
        // throw, which reaches subscribers as an error.
        return Single.fromCallable {
            keyValuePersister.getInt(
                PREF_ID_VALIDATION_FLOW_STATE,
                IdVerificationFlowState.LANDING.ordinal
            )
        }.map { IdVerificationFlowState.values()[it] }
    }
}
