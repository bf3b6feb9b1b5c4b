// Stand-in for androidx.core's NotificationCompat.Style as the merged styles extend it (apply takes the builder internals directly).
package app.tasks;

public abstract class NotificationStyle {
    public abstract void apply(StyleBuilderContext styleBuilderContext);

    public abstract String getClassName();
}
