/*
 * Holds the app's custom permission names as string constants, each prefixed with the app's
 * package so they stay distinct from other apps' permissions.
 */
package com.zenrolia.android.worker;

public final class Manifest {
    public static final class permission {
        public static final String worker = "getui.permission.GetuiService.com.zenrolia.android.worker";
        /** 当前应用broadcast权限 */
        public static final String MESSAGE = "com.zenrolia.android.worker.push.permission.MESSAGE";
        /** 小米自定义当前应用的接受权限 */
        public static final String MIPUSH_RECEIVE = "com.zenrolia.android.worker.permission.MIPUSH_RECEIVE";

        /** 小米自定义当前应用的消息权限 */
        public static final String C2D_MESSAGE = "com.zenrolia.android.worker.permission.C2D_MESSAGE";

    }
}
