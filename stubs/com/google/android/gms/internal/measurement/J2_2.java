// Stand-in for an R8 string-concatenation outline in Play services measurement (library internal).
package com.google.android.gms.internal.measurement;

public final class J2_2 {
    public static String g(StringBuilder builder, String middle, String end) {
        builder.append(middle);
        builder.append(end);
        return builder.toString();
    }
}
