/*
 * Immutable value for one onboarding entry's title, description and image resource id, with
 * equality and hashing over all three fields.
 */
package app.callbacks;

public final class OnboardingItem {
    public final int imageResId;
    public final String description;
    public final String title;

    public OnboardingItem(String title, int imageResId, String description) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OnboardingItem)) {
            return false;
        }
        OnboardingItem other = (OnboardingItem) o;
        // title and description must be non-null, since equals and hashCode call methods on them.
        if (!title.equals(other.title)) {
            return false;
        }
        if (!description.equals(other.description)) {
            return false;
        }
        return imageResId == other.imageResId;
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier hash. For example, title hash 1, description hash 2 and id 3 give
        // (1*31+2)*31+3 = 1026.
        return (title.hashCode() * 31 + description.hashCode()) * 31 + imageResId;
    }

    @Override
    public final String toString() {
        return "OnboardingItem(title=" + title + ", description=" + description + ", imageResId=" + imageResId + ")";
    }
}
