/*
 * Provides view helpers for transitions alongside a flag supplier, a clock and a ViewModel
 * factory, all in one class whose behaviour in get() depends on the type passed in. The alpha and
 * matrix helpers call AlphaUtils or MatrixUtils first. After a NoSuchMethodError they clear a
 * shared companion flag, so later calls on any instance skip that call. The frame and visibility
 * helpers look up a hidden View member through reflection and record that the lookup happened even
 * when it fails. get() reads one value from a holder picked by type, and now() reports elapsed
 * time since boot.
 */
package app.dranelio

import android.graphics.Matrix
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.View

import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProviderFactory
import androidx.lifecycle.ViewModel
import clock.Clock

import viewmodel.CreationExtras
import viewapi.AlphaUtils
import viewapi.MatrixUtils
import compat.SoftwareKeyboardControllerApi30
import app.tasks.FactoryDefaults

import com.google.android.gms.internal.measurement.D3
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.V3
import com.google.android.gms.internal.measurement.X3
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.g4
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.i4
import com.google.android.gms.internal.measurement.m4
import com.google.android.gms.internal.measurement.o4
import com.google.android.gms.internal.measurement.t4
import com.google.android.gms.internal.measurement.v4
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.z3_2

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import kotlin.jvm.internal.ClassReference

open class TransitionViewUtils(
    val type: Int,
) : FlagSupplier,
    ViewModelProviderFactory,
    Clock {
    constructor(view: View) : this(29) {
        // This constructor always sets type to 29, which get() sends to its else branch. SDK 30
        // and up gets SoftwareKeyboardControllerApi30; older devices get
        // SoftwareKeyboardControllerLegacy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftwareKeyboardControllerApi30(view)
        } else {
            SoftwareKeyboardControllerLegacy(view)
        }
    }

    /**
     * Once sTransitionAlphaAvailable is false, this returns the plain view.alpha without trying
     * AlphaUtils again.
     */
    fun getTransitionAlpha(view: View): Float {
        if (sTransitionAlphaAvailable) {
            try {
                return AlphaUtils.getAlpha(view)
            } catch (e: NoSuchMethodError) {
                // The flag lives in the companion object, so this failure switches every instance
                // to the fallback.
                sTransitionAlphaAvailable = false
            }
        }
        return view.alpha
    }

    // Calls the hidden View.setFrame through reflection, looked up once.
    fun setLeftTopRightBottom(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // A failed lookup still sets the fetched flag, which leaves sSetFrameMethod null, so every
        // later call does nothing instead of retrying.
        if (!sSetFrameMethodFetched) {
            try {
                sSetFrameMethod =
                    View::class.java.getDeclaredMethod(
                        "setFrame",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                sSetFrameMethod!!.isAccessible = true
            } catch (e: NoSuchMethodException) {
                Log.i("ViewUtilsApi19", "Failed to retrieve setFrame method", e)
            }
            sSetFrameMethodFetched = true
        }
        if (sSetFrameMethod != null) {
            try {
                // An IllegalAccessException is swallowed and leaves the frame unchanged. An
                // exception thrown inside setFrame is rethrown as a RuntimeException that carries
                // only its cause.
                sSetFrameMethod!!.invoke(view, left, top, right, bottom)
            } catch (ignored: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e.cause)
            }
        }
    }

    /**
     * Like getTransitionAlpha, a NoSuchMethodError disables AlphaUtils for all later calls and
     * falls through to setting view.alpha directly.
     */
    fun setTransitionAlpha(
        view: View?,
        alpha: Float,
    ) {
        if (sTransitionAlphaAvailable) {
            try {
                AlphaUtils.setAlpha(view, alpha)
                return
            } catch (e: NoSuchMethodError) {
                sTransitionAlphaAvailable = false
            }
        }
        // Only this fallback path dereferences view with !!, so a null view throws
        // NullPointerException here but is passed through as is to AlphaUtils.
        view!!.alpha = alpha
    }

    // Writes the visibility bits straight into the private mViewFlags field.
    fun setTransitionVisibility(
        view: View,
        visibility: Int,
    ) {
        // Same fetch-once pattern as setFrame: if the field is missing, this method becomes a
        // no-op for good.
        if (!sViewFlagsFetched) {
            try {
                sViewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                sViewFlagsField!!.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }
            sViewFlagsFetched = true
        }
        if (sViewFlagsField != null) {
            try {
                val flags = sViewFlagsField!!.getInt(view)
                // Clears the two visibility bits (values 4 and 8) and ORs in the new value. For
                // example, flags 0x1D masked with ~0xC gives 0x11, and OR View.INVISIBLE (4) gives
                // 0x15. Any other flag bits are kept.
                sViewFlagsField!!.setInt(view, flags and 0x0000000C.inv() or visibility)
            } catch (ignored: IllegalAccessException) {
            }
        }
    }

    /**
     * There is no fallback here: after a failure the matrix is simply left untouched.
     */
    fun transformMatrixToGlobal(
        view: View,
        matrix: Matrix,
    ) {
        if (sMatrixToGlobalAvailable) {
            try {
                MatrixUtils.transformToGlobal(view, matrix)
            } catch (e: NoSuchMethodError) {
                sMatrixToGlobalAvailable = false
            }
        }
    }

    /**
     * Mirrors transformMatrixToGlobal with its own availability flag, so one direction can fail
     * without disabling the other.
     */
    fun transformMatrixToLocal(
        view: View,
        matrix: Matrix,
    ) {
        if (sMatrixToLocalAvailable) {
            try {
                MatrixUtils.transformToLocal(view, matrix)
            } catch (e: NoSuchMethodError) {
                sMatrixToLocalAvailable = false
            }
        }
    }

    // Returns the flag value selected by [type].
    override fun get(): Any? =
        when (type) {
            // Each branch first calls get() on the holder's j member and then reads and casts one
            // value. A value of another type throws ClassCastException.
            0 -> {
                f3_2.j.get()
                h3_2.F.a() as Long
            }
            1 -> {
                f3_2.j.get()
                h3_2.C.a() as Long
            }
            2 -> {
                f3_2.j.get()
                h3_2.y.a() as Long
            }
            3 -> {
                f3_2.j.get()
                h3_2.X.a() as Long
            }
            4 -> {
                g4.j.get()
                i4.a.a() as Boolean
            }
            5 -> {
                g4.j.get()
                i4.f.a() as String?
            }
            6 -> {
                f3_2.j.get()
                h3_2.e.a() as Long
            }
            7 -> {
                g4.j.get()
                i4.c.a() as Double
            }
            8 -> {
                f3_2.j.get()
                h3_2.L.a() as Long
            }
            9 -> {
                f3_2.j.get()
                h3_2.M.a() as Long
            }
            10 -> {
                f3_2.j.get()
                h3_2.g.a() as String?
            }
            11 -> {
                f3_2.j.get()
                h3_2.G.a() as String?
            }
            12 -> {
                f3_2.j.get()
                h3_2.j.a() as String?
            }
            13 -> {
                m4.j.get()
                o4.c.a() as Boolean
            }
            14 -> {
                f3_2.j.get()
                h3_2.f.a() as String?
            }
            15 -> {
                f3_2.j.get()
                h3_2.c.a() as Boolean
            }
            16 -> {
                m4.j.get()
                o4.b.a() as Boolean
            }
            17 -> {
                D3.j.get()
                F3_2.c.a() as Boolean
            }
            // Types 18 and 22 narrow the Long with toInt(), which keeps only the low 32 bits. For
            // example, 4294967297L becomes 1.
            18 -> {
                f3_2.j.get()
                (h3_2.R.a() as Long).toInt()
            }
            19 -> {
                x3_2.j.get()
                z3_2.a.a() as Boolean
            }
            20 -> {
                t4.j.get()
                v4.b.a() as Boolean
            }
            21 -> {
                t4.j.get()
                v4.c.a() as Boolean
            }
            22 -> {
                f3_2.j.get()
                (h3_2.Z.a() as Long).toInt()
            }
            else -> {
                // Any type outside 0–22 lands here, including 29 from the View constructor.
                V3.j.get()
                X3.b.a() as Boolean
            }
        }

    /**
     * elapsedRealtime counts milliseconds since boot, including deep sleep, and does not jump when
     * the wall clock is changed.
     */
    override fun now(): Long = SystemClock.elapsedRealtime()

    /**
     * The single-argument form always throws, so callers must use one of the overloads that take
     * CreationExtras.
     */
    override fun create(modelClass: Class<*>): ViewModel {
        throw UnsupportedOperationException(
            "`Factory.create(String, CreationExtras)` is not implemented. " +
                "You may need to override the method and provide a custom implementation. " +
                "Note that using `Factory.create(String)` is not supported and " +
                "considered an error.",
        )
    }

    /**
     * Hands the Kotlin class reference and extras to FactoryDefaults.create together with this
     * factory.
     */
    override fun create(
        modelClass: ClassReference,
        extras: CreationExtras,
    ): ViewModel = FactoryDefaults.create(this, modelClass, extras)

    /**
     * This returns a new SavedStateHandlesVM for any modelClass and ignores extras.
     */
    override fun create(
        modelClass: Class<*>,
        extras: CreationExtras,
    ): ViewModel = SavedStateHandlesVM()

    companion object {
        @JvmField
        var sTransitionAlphaAvailable = true

        @JvmField
        var sSetFrameMethod: Method? = null

        @JvmField
        var sSetFrameMethodFetched = false

        @JvmField
        var sViewFlagsField: Field? = null

        @JvmField
        var sViewFlagsFetched = false

        @JvmField
        var sMatrixToGlobalAvailable = true

        @JvmField
        var sMatrixToLocalAvailable = true
    }
}
