// Made-up name for AndroidX core's Consumer (the real interface), here of a surface output's close event.
package consumers

typealias AtomicHolder = androidx.core.util.Consumer<camera.SurfaceProviderAdapter>
