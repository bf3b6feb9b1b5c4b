// Stand-in for Play services' BaseGmsClient, whose real getService() needs a live binding to Google Play services (host).
package client

abstract class ApiClient {
    abstract fun getService(): Any
}
