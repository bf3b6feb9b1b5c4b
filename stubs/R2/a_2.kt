// Stand-in for ML Kit's MlKitException under its R8 name (not served).
package R2

class a_2(message: String, val errorCode: Int) : Exception(message)
