package cc.sylerel.framework.plugin;

import android.app.Activity;

/** The user implementation that {@link AkUser} hands the game's login to. */
public interface IUser {
    /**
     * Implementations are made by class name, so they need a public no-argument constructor.
     */
    void login(Activity activity);
}
