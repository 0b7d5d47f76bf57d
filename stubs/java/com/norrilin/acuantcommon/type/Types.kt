// Stand-in of the ID SDK's enums (the SDK is not served by any registry).
package com.norrilin.acuantcommon.type

enum class ProcessingMode { Default, Authentication, DataCapture }

enum class CardSide { Front, Back }
