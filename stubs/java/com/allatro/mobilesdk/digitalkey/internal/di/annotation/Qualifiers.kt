// Stand-in (mobile-key SDK internals): which REST client a dependency is.
package com.allatro.mobilesdk.digitalkey.internal.di.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class KcsBase

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DigitalKey

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class KcsTicket
