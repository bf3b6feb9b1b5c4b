// Stand-ins for Play services measurement's phenotype flags (library internal): flag holders with their default values, and the supplier singletons whose get() hands out a holder.
package com.google.android.gms.internal.measurement

/** One flag; a() gives its current value (the default unless set). */
class Flag(@JvmField var value: Any?) {
    fun a(): Any? = value
}

/** A supplier singleton: get() loads and returns its flag holder. */
class FlagTable(private val holder: Any) {
    fun get(): Any = holder
}

object h3_2 {
    @JvmField val F = Flag(0L)
    @JvmField val C = Flag(0L)
    @JvmField val y = Flag(0L)
    @JvmField val X = Flag(0L)
    @JvmField val e = Flag(0L)
    @JvmField val L = Flag(0L)
    @JvmField val M = Flag(0L)
    @JvmField val a = Flag(0L)
    @JvmField val d0 = Flag(0L)
    @JvmField val R = Flag(0L)
    @JvmField val Z = Flag(0L)
    @JvmField val V = Flag(0L)
    @JvmField val S = Flag(0L)
    @JvmField val Y = Flag(0L)
    @JvmField val g = Flag(null)
    @JvmField val G = Flag(null)
    @JvmField val j = Flag(null)
    @JvmField val f = Flag(null)
    @JvmField val c = Flag(false)
}

object i4 {
    @JvmField val a = Flag(false)
    @JvmField val f = Flag(null)
    @JvmField val c = Flag(0.0)
}

object o4 {
    @JvmField val b = Flag(false)
    @JvmField val c = Flag(false)
    @JvmField val f = Flag(false)
    @JvmField val i = Flag(false)
    @JvmField val j = Flag(false)
    @JvmField val k = Flag(false)
}

object F3_2 { @JvmField val c = Flag(false) }
object n3 { @JvmField val b = Flag(false) }
object R3 { @JvmField val a = Flag(false) }
object s3_2 { @JvmField val a = Flag(false) }
object u4 { @JvmField val a = Flag(false) }
object v4 { @JvmField val b = Flag(false); @JvmField val c = Flag(false) }
object W3 { @JvmField val a = Flag(false) }
object X3 { @JvmField val b = Flag(false) }
object y3_2 { @JvmField val c = Flag(false) }
object z3_2 { @JvmField val a = Flag(false) }

object f3_2 { @JvmField val j = FlagTable(h3_2) }
object g4 { @JvmField val j = FlagTable(i4) }
object D3 { @JvmField val j = FlagTable(F3_2) }
object l3_2 { @JvmField val j = FlagTable(n3) }
object P3 { @JvmField val j = FlagTable(R3) }
object q3_2 { @JvmField val j = FlagTable(s3_2) }
object s4 { @JvmField val j = FlagTable(u4) }
object t4 { @JvmField val j = FlagTable(v4) }
object U3 { @JvmField val j = FlagTable(W3) }
object V3 { @JvmField val j = FlagTable(X3) }
object w3_2 { @JvmField val j = FlagTable(y3_2) }
object x3_2 { @JvmField val j = FlagTable(z3_2) }

object m4 {
    @JvmField val j = FlagTable(o4)

    /** Loads the holder; the receiver calls it before reading its flag. */
    fun a(): Any = j.get()
}
