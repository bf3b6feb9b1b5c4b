// Stand-in for Play Core's ReviewException / InstallException: an ApiException carrying the error code.
package errors

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

class TaskException(status: Status) : ApiException(status) {
    constructor(errorCode: Int) : this(Status(errorCode, "Install Error($errorCode)"))
}
