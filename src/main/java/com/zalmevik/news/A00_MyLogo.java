/*
 * Declares an ActivityGroup subclass that adds no members or behaviour.
 */
package com.zalmevik.news;

import android.app.ActivityGroup;

public class A00_MyLogo extends ActivityGroup {
}
