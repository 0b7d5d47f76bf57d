// Stand-in for the Hafele lock vendor's key creator (the vendor SDK is a device library no
// registry serves): keys open through the plain lock stand-in.
package com.allatro.mobilesdk.digitalkey.hafele

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.VendorKeyCreatorFactory

class HafeleKeyCreatorFactory : VendorKeyCreatorFactory(AllatroLockType.HAFELE)
