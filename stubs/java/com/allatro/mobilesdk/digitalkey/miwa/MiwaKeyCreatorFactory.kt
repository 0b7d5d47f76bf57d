// Stand-in for the Miwa lock vendor's key creator (the vendor SDK is a device library no
// registry serves): keys open through the plain lock stand-in.
package com.allatro.mobilesdk.digitalkey.miwa

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.VendorKeyCreatorFactory

class MiwaKeyCreatorFactory : VendorKeyCreatorFactory(AllatroLockType.MIWA)
