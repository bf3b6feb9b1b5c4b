// Stand-ins for Play services measurement internals that DelegateWrapper uses (consent codes, log-level switch map, session manager, event logger).
package app.dranelio

import android.os.Bundle

interface EventReporter {
    fun report(origin: String?, name: String?, bundle: Bundle?)
}

enum class ConsentStatus(@JvmField val code: Char) { UNINITIALIZED('-'), POLICY('+'), DENIED('0'), GRANTED('1') }

object ConsentSettings {
    fun statusFromCode(code: Char): ConsentStatus =
        ConsentStatus.values().firstOrNull { it.code == code } ?: ConsentStatus.UNINITIALIZED
}

/** Switch map from the log-level enum's ordinal (see enums.EnumIndex) to DelegateWrapper.logEvent's cases. */
object LogLevelSwitch {
    // VERBOSE -> 4, DEBUG -> 1, INFO -> 5 (else), WARN -> 3, ERROR -> 2
    @JvmField val levels = intArrayOf(4, 1, 5, 3, 2)
}

class EventDispatcher {
    @JvmField val dispatched = ArrayList<Pair<String, Bundle?>>()

    fun dispatchEvent(origin: String, name: String, params: Bundle?, a: Boolean, b: Boolean, timestamp: Long) {
        dispatched.add(name to params)
    }
}

/** Session manager: its stored preferences and the events it logs; everything runs on the caller's thread. */
class SessionComponent(@JvmField val hub: Any) {
    private val prefs = Prefs()
    private val events = Events()

    fun checkOnWorkerThread() {}

    fun checkInitialized() {}

    fun prefs() = prefs

    fun logger() = (hub as MeasurementHub).logger

    fun events() = events

    class Pref<T>(private var value: T) {
        fun get(): T = value
        fun set(newValue: T) { value = newValue }
    }

    class Prefs {
        @JvmField val startPending = Pref(false)
        @JvmField val lastActivity = Pref(0L)
        @JvmField val sessionId = Pref(0L)
        @JvmField val referrer = Pref<String?>(null)
        @JvmField var sessionTimeout = 1800000L

        fun isSessionExpired(now: Long) = now - lastActivity.get() > sessionTimeout
    }

    class Events {
        @JvmField val userProperties = LinkedHashMap<String, Any?>()
        @JvmField val logged = ArrayList<Pair<String, Bundle>>()

        fun setUserProperty(timestamp: Long, value: Any?, origin: String, name: String) {
            userProperties[name] = value
        }

        fun logEvent(origin: String, name: String, params: Bundle, timestamp: Long) {
            logged.add(name to params)
        }
    }
}
