/*
 * Defines one permission name as a string constant in a nested permission class.
 */
package com.zalmevik.news;

public final class Manifest {

    public static final class permission {
        /**
         * 百度应用接口所需权限
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
