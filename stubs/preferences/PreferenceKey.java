// Stand-in for androidx.datastore's Preferences.Key: a preference's name.
package preferences;

public final class PreferenceKey {
    public final String name;

    public PreferenceKey(String name) {
        this.name = name;
    }
}
