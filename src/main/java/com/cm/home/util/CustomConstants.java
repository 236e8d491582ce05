/*
 * Shared constants: the app name, a preference key and a max image count.
 */
package com.cm.home.util;

public class CustomConstants {

    public static final String APPLICATION_NAME = "myApp";

    public static final String PREF_TEMP_IMAGES = "pref_temp_images";

    public static final int MAX_IMAGE_SIZE = 9;

}
