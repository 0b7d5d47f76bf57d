// Stand-in for the AssaAbloy lock vendor's key creator (the vendor SDK is a device library no
// registry serves): keys open through the plain lock stand-in.
package com.allatro.mobilesdk.digitalkey.assaabloy

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.VendorKeyCreatorFactory

class AssaAbloyKeyCreatorFactory : VendorKeyCreatorFactory(AllatroLockType.ASSA_ABLOY)
