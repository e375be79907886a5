/*
 * Helps request runtime permissions with a builder, plus static lookups on permission state. with
 * stores the activity and permisson computes the denied subset. It also records the full requested
 * array, and callback sets the listener. request either passes the full array to
 * PermissionFragmentActivity.request or, when nothing is denied, calls permissionGranted at once.
 * The activity and array live in static fields, so the latest builder or setter overwrites them
 * for every instance and for getActivity and getPermissions. The remaining methods classify
 * permissions by grant and rationale state, find annotated handler methods by request code, and
 * format permission lists.
 */
package cc.sylerel.framework.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import cc.sylerel.framework.util.AKLogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DmPermissionsUtil {
    /**
     * Holds every permission from the last getPermissionList call, granted or not.
     */
    private static String[] mPermissions;

    /**
     * Only the permissions not yet granted; request uses it just to decide whether anything must
     * be asked.
     */
    private List<String> pers;

    private PermissionCallback callback;
    private static Activity mActivity;


    public DmPermissionsUtil(Activity activity) {
        DmPermissionsUtil.mActivity = activity;
    }

    /**
     * Must run before request. Without it pers stays null and request goes straight to
     * permissionGranted.
     */
    public DmPermissionsUtil permisson(String... permissions) {
        pers = getPermissionList(mActivity, permissions);
        return this;
    }

    public DmPermissionsUtil callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // Example: asking for CAMERA and RECORD_AUDIO with CAMERA already granted gives pers =
        // [RECORD_AUDIO], yet the call below passes both from mPermissions.
        if (pers != null && pers.size() > 0) {
            if (mPermissions != null && mPermissions.length > 0) {
                PermissionFragmentActivity.request(mActivity, mPermissions, callback);
            }
        } else {
            // callback is used without a null check, so it must be set. Below API 23 the denied
            // list is always empty, so every request ends here.
            callback.permissionGranted();
        }

    }

    public static DmPermissionsUtil with(Activity activity) {
        return new DmPermissionsUtil(activity);
    }


    /**
     * 查找被拒绝过、但未勾选不再询问的权限
     *
     * @param activity 有Activity上下文的类
     * @param permssions 请求的权限数组
     * @return 权限列表
     */
    public static List<String> findDeniedPermissionWithoutNeverAskAgain(Activity activity, String... permssions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permssions) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                // The rationale is shown only for a permission the user denied without choosing
                // never ask again, so this keeps just those.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    needRequestPermissionList.add(perm);
                }
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 查找未授予且已勾选不再询问的权限
     *
     * @param activity 有Activity上下文的类
     * @param permssions 请求的权限数组
     * @return 权限列表
     */
    public static List<String> findNeverAskAgainPermissions(Activity activity, String... permssions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permssions) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is also false for a permission never requested before, so
                // this list includes those as well as never-ask-again ones.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                    needRequestPermissionList.add(perm);
                }
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 请求的权限中是否有已勾选不再询问的
     *
     * @param activity 有Activity上下文的类
     * @param perms 请求的权限列表
     */
    public static boolean hasNeverAskAgainPermission(Activity activity, List<String> perms) {
        // Below API 23 permissions are granted at install time, so this returns false for any
        // input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查找带有指定注解且请求码相同的方法
     *
     * @param injectTarget 要查找的类
     * @param annotation 注解类型
     * @param requestCode 请求码
     * @return 找到的方法，没有则返回null
     */
    public static <A extends Annotation> Method findMethodWithRequestCode(Class injectTarget, Class<A> annotation, int requestCode) {
        // Only methods declared on the class itself are searched, not inherited ones. Their order
        // is unspecified, so if two share a request code, which one is returned is not defined.
        Method[] methods = injectTarget.getDeclaredMethods();
        Method foundMethod = null;
        for (Method method : methods) {
            if (method.getAnnotation(annotation) != null) {
                boolean equalRequestCodeFromAnnotation = isEqualRequestCodeFromAnnotation(method, annotation, requestCode);
                if (equalRequestCodeFromAnnotation) {
                    foundMethod = method;
                    break;
                }
            }
        }
        return foundMethod;
    }
    public static boolean  isEqualRequestCodeFromAnnotation(Method method, Class annotation, int requestCode) {
        boolean result = false;
        // Only these three annotation types are compared; any other annotation class gives false.
        if (annotation.equals(OnDcPermissionDenied.class)) {
            int value = method.getAnnotation(OnDcPermissionDenied.class).value();
            result = requestCode == value;
        } else if (annotation.equals(OnDcPermissionGranted.class)) {
            int value = method.getAnnotation(OnDcPermissionGranted.class).value();
            result = requestCode == value;
        } else if (annotation.equals(OnDcPermissionNeverAskAgain.class)) {
            int value = method.getAnnotation(OnDcPermissionNeverAskAgain.class).value();
            result = requestCode == value;
        }
        return result;
    }

    /**
     * 查找未授予的权限（仅在 Android 6.0 及以上检查）
     * @param context 上下文
     * @param permsissions 请求的权限数组
     * @return 未授予的权限列表
     */
    public static List<String> findDeniedPermissions(Context context, String... permsissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        // Below API 23 the list stays empty, so every permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permsissions) {
                if (ActivityCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(perm);
                }
            }
        }
        return needRequestPermissionList;
    }


    /**
     * 获取没有的权限集合
     * @param perms 请求的权限数组
     * @return 权限列表
     */
    public static List<String> getPermissionList(Context context, String... perms) {
        // Side effect: overwrites the static array that request later passes on, even when called
        // outside the builder.
        mPermissions = perms;
        List<String> pers = findDeniedPermissions(context, perms);
        AKLogUtil.d(" 权限管理 pers = " + pers);
        return pers;
    }


    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Activity getActivity(Object reference) {
        // Only the support library Fragment is recognised; any other object, including null,
        // yields null.
        if (reference instanceof Fragment) {
            return ((Fragment) reference).getActivity();
        } else if (reference instanceof Activity) {
            return (Activity) reference;
        } else {
            return null;
        }
    }

    public static  Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static String[] getPermissions() {
        return mPermissions;
    }

    public static String toString(String[] permissions) {
        String ret = "";
        // Null or empty input gives "".
        if (permissions != null && permissions.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String permission : permissions) {
                // Example: ["android.permission.CAMERA", "android.permission.RECORD_AUDIO"] builds
                // "CAMERA,RECORD_AUDIO," before the trailing comma is removed below.
                sb.append(permission.replaceFirst("android.permission.", "")).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            ret = sb.toString();
        }
        return ret;
    }

    public static String toString(List<String> list) {
        String str = "";
        if (list != null && !list.isEmpty()) {
            // Converts to an array and reuses the array formatter, so both overloads produce the
            // same format.
            str = toString(list.toArray(new String[list.size()]));
        }
        return str;
    }
}
