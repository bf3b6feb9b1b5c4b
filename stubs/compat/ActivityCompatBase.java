// Made-up name for AndroidX ContextCompat (its statics reached through this subclass).
package compat;

import androidx.core.content.ContextCompat;

public class ActivityCompatBase extends ContextCompat {
    protected ActivityCompatBase() {
    }
}
