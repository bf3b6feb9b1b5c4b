// Stand-in for ML Kit's MlKitException (not served).
package face

class MlKitException(message: String, val errorCode: Int) : Exception(message)
