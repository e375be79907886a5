package cc.dkm;

import android.content.Context;

/**
 * Asks the device for its OAID (the advertising id of the device makers' alliance). The answer
 * comes through {@link AppIdsUpdater}; the returned code says whether one will come.
 */
public class OAIDUtil {

    /** The device offers no OAID service: the updater is not called. */
    public static final int NOT_SUPPORTED = 1;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    /** No OAID service is built into this SDK, so every device answers "not supported". */
    public static int getOAID(Context context, AppIdsUpdater updater) {
        return NOT_SUPPORTED;
    }
}
