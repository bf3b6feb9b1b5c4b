// Obfuscated name for Kotlin's Function1 (a one-argument function).
package p3

typealias l_2 = (Any?) -> Any?
