/*
 * Implements several callback and factory interfaces in one class, where the type value chooses
 * the branch inside most methods. execute() and removeListener() talk to a location service proxy:
 * they write a callback stub that wraps a TaskCompletionSource into a parcel and send it as a
 * one-way transaction, or they complete the source directly. removeListener() takes the client's
 * listener map lock before removing and clearing a holder. selectModule() prefers a local module
 * version over a remote one, and get() reads one flag value picked by type. The companion object
 * holds shared instances for types 8 through 12.
 */
package app.flags

import com.google.android.gms.dynamite.DynamiteModule
import loader.LoaderViewModel
import models.FragmentManagerViewModel
import viewmodel.CreationExtras
import location.ListenerHolder
import location.ListenerRemover
import location.ListenerRequest
import location.LocationClient
import location.LocationRequestWrapper
import location.LocationServiceProxy
import location.ParcelUtils
import location.ProxyBinder
import location.ResultCallbackStub
import location.StatusCallbackStub
import location.TaskCallbackStub
import androidx.collection.SimpleArrayMap
import app.dranelio.FlagSupplier
import app.tasks.FactoryDefaults
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import function.Mapper
import api.ClientOperation
import api.ListenerKey
import client.ApiClient

import android.content.Context
import android.os.IInterface
import android.os.Parcel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviderFactory

import com.google.android.gms.internal.measurement.P3
import com.google.android.gms.internal.measurement.R3
import com.google.android.gms.internal.measurement.U3
import com.google.android.gms.internal.measurement.W3
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.m4
import com.google.android.gms.internal.measurement.n3
import com.google.android.gms.internal.measurement.o4
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.s4
import com.google.android.gms.internal.measurement.u4
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.location.zzo

import kotlin.jvm.internal.ClassReference

class ConfigFactory(
    val type: Int,
) : Mapper,
    ViewModelProviderFactory,
    DynamiteModule.VersionPolicy,
    Continuation<Any?, Any?>,
    ClientOperation,
    ListenerRemover,
    FlagSupplier {
    override fun execute(
        client: Any?,
        source: Any?,
    ) {
        val taskSource = source as TaskCompletionSource<Boolean>
        // A client that is not a LocationClient, or a source that is not a TaskCompletionSource, fails here
        // with ClassCastException before any transaction is sent.
        val apiClient: ApiClient = client as LocationClient
        when (type) {
            // Type 10 sends transaction code 67 with a ResultCallbackStub; every other type sends
            // code 95 with a TaskCallbackStub. Neither branch completes taskSource here: it is
            // only handed to the callback stub.
            10 -> {
                val proxy: ProxyBinder = apiClient.getService() as LocationServiceProxy
                val callback: IInterface = ResultCallbackStub(null, taskSource)
                val parcel: Parcel = proxy.obtainParcel()
                val loaded = ParcelUtils.loaded
                // The callback binder is the only value this method adds to the parcel returned by
                // obtainParcel.
                parcel.writeStrongBinder(callback.asBinder())
                proxy.transactOneway(67, parcel)
            }
            else -> {
                val proxy: ProxyBinder = apiClient.getService() as LocationServiceProxy
                val callback: IInterface = TaskCallbackStub(3, taskSource)
                val parcel: Parcel = proxy.obtainParcel()
                val loaded = ParcelUtils.loaded
                parcel.writeStrongBinder(callback.asBinder())
                proxy.transactOneway(95, parcel)
            }
        }
    }

    override fun create(modelClass: Class<*>): ViewModel =
        when (type) {
            // Type 5 gets FragmentManagerViewModel(true). Every other type, including the shared
            // 8–12 instances, gets LoaderViewModel.
            5 -> FragmentManagerViewModel(true)
            else -> LoaderViewModel()
        }

    /**
     * Identity mapping: returns its argument unchanged, including null.
     */
    override fun map(obj: Any?): Any? = obj

    // Drops the registered listener and, if asked, unregisters it at the location service too.
    override fun removeListener(
        client: LocationClient,
        key: ListenerKey,
        notifyService: Boolean,
        source: TaskCompletionSource<Boolean>,
    ) {
        val registry: SimpleArrayMap<ListenerKey, ListenerHolder> = client.listeners
        // Removal and clearing happen while holding the map's monitor, so two concurrent removals
        // of the same key cannot both see a non-null holder. That holds only if other code locks
        // the same map.
        synchronized(registry) {
            val holder = client.listeners.remove(key)
            // An unknown or already-removed key completes the source with false and sends nothing.
            // Removing the same key twice gives true or a service result the first time and false
            // the second time.
            if (holder == null) {
                source.setResult(false)
            } else {
                // The holder's listener is cleared before any service call, so local delivery
                // stops even if the service request never completes.
                holder.transport.listenerHolder().clear()
                if (notifyService) {
                    // With the feature, a ListenerRequest goes out as transaction 89 with a
                    // StatusCallbackStub. Without it, a LocationRequestWrapper is sent with a
                    // ResultCallbackStub. In both cases the stub, not this method, completes
                    // source.
                    if (client.hasFeature(zzo.zzj)) {
                        val proxy: ProxyBinder = client.getService() as LocationServiceProxy
                        val identityHashCode = System.identityHashCode(holder)
                        // 18 is the length of "ILocationListener@", so the builder is sized
                        // exactly. For example, hash 12345 gives capacity 23 and tag
                        // "ILocationListener@12345".
                        val capacity = identityHashCode.toString().length + 18
                        val tag =
                            StringBuilder(capacity)
                                .append("ILocationListener@")
                                .append(identityHashCode)
                                .toString()
                        // The tag embeds this holder's identity hash, which links the request to
                        // the removed holder.
                        val request = ListenerRequest(1, null, holder, null, tag)
                        val callback = StatusCallbackStub(true, source)
                        val parcel: Parcel = proxy.obtainParcel()
                        ParcelUtils.writeParcelable(parcel, request)
                        parcel.writeStrongBinder(callback)
                        proxy.transactOneway(89, parcel)
                    } else {
                        val service = client.getService() as LocationServiceProxy
                        val callback = ResultCallbackStub(true, source)
                        service.send(LocationRequestWrapper(2, null, holder, null, null, callback, null))
                    }
                } else {
                    // Without notifyService the source completes with true at once, after the
                    // local clear only.
                    source.setResult(true)
                }
            }
        }
    }

    override fun create(
        modelClass: ClassReference,
        extras: CreationExtras,
    ): ViewModel = FactoryDefaults.create(this, modelClass, extras)

    /**
     * For example, local version 3 gives selection -1 and no remote query. Local 0 with remote 5
     * gives remoteVersion 5 and selection 1.
     */
    override fun selectModule(
        context: Context,
        moduleId: String,
        versions: DynamiteModule.VersionPolicy.IVersions,
    ): DynamiteModule.VersionPolicy.SelectionResult {
        val result = DynamiteModule.VersionPolicy.SelectionResult()
        result.localVersion = versions.zza(context, moduleId)
        // A nonzero local version wins outright with selection -1, and the remote version is never
        // queried. If both versions are 0, selection keeps its DynamiteModule.VersionPolicy.SelectionResult default.
        if (result.localVersion != 0) {
            result.selection = -1
        } else {
            result.remoteVersion = versions.zzb(context, moduleId, true)
            if (result.remoteVersion != 0) {
                result.selection = 1
            }
        }
        return result
    }

    /**
     * Both branches call the single-argument create, so extras are ignored and the type 5 choice
     * is made there.
     */
    override fun create(
        modelClass: Class<*>,
        extras: CreationExtras,
    ): ViewModel =
        when (type) {
            5 -> create(modelClass)
            else -> create(modelClass)
        }

    /**
     * then always returns null, whatever the task.
     */
    override fun then(task: Task<Any?>): Any? = null

    // Returns the flag value selected by [type].
    override fun get(): Any? =
        when (type) {
            // Types 22, 26 and 27 narrow their Long with toInt(), keeping only the low 32 bits.
            // The other branches return the cast value as is, and a value of another type throws
            // ClassCastException.
            15 -> {
                f3_2.j.get()
                h3_2.a.a() as Long
            }
            16 -> {
                m4.j.get()
                o4.j.a() as Boolean
            }
            17 -> {
                m4.j.get()
                o4.i.a() as Boolean
            }
            18 -> {
                m4.j.get()
                o4.k.a() as Boolean
            }
            19 -> {
                s4.j.get()
                u4.a.a() as Boolean
            }
            20 -> {
                w3_2.j.get()
                y3_2.c.a() as Boolean
            }
            21 -> {
                U3.j.get()
                W3.a.a() as Boolean
            }
            22 -> {
                f3_2.j.get()
                (h3_2.V.a() as Long).toInt()
            }
            23 -> {
                q3_2.j.get()
                s3_2.a.a() as Boolean
            }
            24 -> {
                P3.j.get()
                R3.a.a() as Boolean
            }
            25 -> {
                m4.j.get()
                o4.f.a() as Boolean
            }
            26 -> {
                f3_2.j.get()
                (h3_2.S.a() as Long).toInt()
            }
            27 -> {
                f3_2.j.get()
                (h3_2.Y.a() as Long).toInt()
            }
            28 -> {
                f3_2.j.get()
                h3_2.d0.a() as Long
            }
            else -> {
                // Any type outside 15–28 lands here, including the shared instances for types
                // 8–12.
                l3_2.j.get()
                n3.b.a() as Boolean
            }
        }

    /**
     * The five INSTANCE_ objects are built once when the companion object initialises and are
     * shared by every caller. sInstance starts as null and is a mutable static field, visible from
     * Java.
     */
    companion object {
        @JvmField
        var sInstance: ConfigFactory? = null

        @JvmField
        val INSTANCE_8 = ConfigFactory(8)

        @JvmField
        val INSTANCE_9 = ConfigFactory(9)

        @JvmField
        val INSTANCE_10 = ConfigFactory(10)

        @JvmField
        val INSTANCE_11 = ConfigFactory(11)

        @JvmField
        val INSTANCE_12 = ConfigFactory(12)
    }
}
