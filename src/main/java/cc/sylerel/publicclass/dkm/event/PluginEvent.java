package cc.sylerel.publicclass.dkm.event;

/** Keys of the plugin download and install events. */
public class PluginEvent {
    /**
     * These four names are fixed. currentPlugins below can change and starts empty.
     */
    public static final String current_plugins = "current_plugins";
    public static final String plugin_download_success = "plugin_download_success";
    public static final String plugin_check_md5 = "plugin_check_md5";
    public static final String plugin_install = "plugin_install";

    /** The plugins in use, as the events report them. */
    public static String currentPlugins = "";
}
