// Stand-in for the device's OAID service (the advertising id of the device makers' alliance): a device
// that has one answers its id through the updater. This one answers an id of its own for this device,
// made once and kept in the app's preferences.
package cc.dkm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OAIDUtil {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    /** Answers the device's id through the updater; the returned 0 says that it has answered. */
    public static int getOAID(Context context, AppIdsUpdater updater) {
        SharedPreferences sp = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        String id = sp.getString("oaid", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("oaid", id).apply();
        }
        updater.OnIdsAvalid(id);
        return 0;
    }
}
