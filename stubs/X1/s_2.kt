// R8 name for Play services' Task (the real class).
package X1

typealias s_2 = com.google.android.gms.tasks.Task<Any?>
