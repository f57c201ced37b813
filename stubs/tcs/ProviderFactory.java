// Stand-in for the host app's SDK: the host's database providers and preference stores by name (service 9).
package tcs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProviderFactory {

    private final Context context;
    private final Map<String, ProviderClient> providers = new HashMap<>();

    public ProviderFactory(Context context) {
        this.context = context;
    }

    /** The provider's database, opened once and kept until close(). */
    public synchronized ProviderClient getProvider(String name) {
        ProviderClient provider = providers.get(name);
        if (provider == null) {
            provider = new ProviderClient(context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null));
            providers.put(name, provider);
        }
        return provider;
    }

    public PreferenceStore getPreferences(String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public synchronized void close() {
        for (ProviderClient provider : providers.values()) {
            provider.getDatabase().close();
        }
        providers.clear();
    }
}
