/*
 * Application subclass with no members; the platform default behavior applies.
 */
package com.fenrivel.smokingmanagement;

import android.app.Application;

public class SmokingManagementApplication extends Application {
}
