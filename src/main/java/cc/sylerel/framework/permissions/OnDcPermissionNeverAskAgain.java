package cc.sylerel.framework.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method {@link DcPermissionCheck} calls when a request of this code ends denied for good (never ask again). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnDcPermissionNeverAskAgain {
    /**
     * The request code answered; it must equal the one given to addRequestCode.
     */
    int value();
}
