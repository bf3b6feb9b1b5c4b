// Stand-in for NotificationCompat.Builder.limitCharSequenceLength (library internal): texts are cut to 5120 characters.
package app.notify;

final class CharSequenceCompat {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    static CharSequence toCharSequence(String text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }
}
