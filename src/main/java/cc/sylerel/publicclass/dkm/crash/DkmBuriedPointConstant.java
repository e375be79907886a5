package cc.sylerel.publicclass.dkm.crash;

/** Marks of where the player got to, reported with a crash. */
public class DkmBuriedPointConstant {
    /** The login screen has been opened. */
    public static boolean DKM_OPEN_REGISTER_UI = false;
}
