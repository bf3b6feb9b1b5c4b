// Stand-in for Play services' RemoteCall (play-services-base, not a dependency): one call on a connected client that completes a TaskCompletionSource.
package api

interface ClientOperation {
    fun execute(client: Any?, source: Any?)
}
