/*
 * Sealed, so a when over it needs only the two objects below; each is a singleton that returns a
 * fixed relative asset path.
 */
package com.tornelia.icedroidplus.core.application

/**
 * The payment (MyCheck) environment that the credit-card form runs against: the page under
 * src/main/assets that the form loads from.
 */
sealed class MyCheckEnvironment {
    abstract fun assetLocation(): String
}

object MyCheckProductionEnvironment : MyCheckEnvironment() {
    override fun assetLocation() = "mycheck/production.html"
}

object MyCheckSandboxEnvironment : MyCheckEnvironment() {
    override fun assetLocation() = "mycheck/sandbox.html"
}
