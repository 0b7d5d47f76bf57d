// Stand-in for the Dormakaba lock vendor's key creator (the vendor SDK is a device library no
// registry serves): keys open through the plain lock stand-in.
package com.allatro.mobilesdk.digitalkey.dormakaba

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.VendorKeyCreatorFactory

class DormakabaKeyCreatorFactory : VendorKeyCreatorFactory(AllatroLockType.DORMAKABA)
