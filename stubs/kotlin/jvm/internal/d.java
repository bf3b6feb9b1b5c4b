// Stand-in for the Kotlin stdlib's ClassReference (the KClass of a Java class) under its R8 name.
package kotlin.jvm.internal;

public final class d {
    private final Class<?> jClass;

    public d(Class<?> jClass) {
        this.jClass = jClass;
    }

    public Class<?> getJClass() {
        return jClass;
    }
}
