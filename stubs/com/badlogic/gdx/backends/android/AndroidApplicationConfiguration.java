// Stand-in for the libGDX Android backend's AndroidApplicationConfiguration (the backend needs EGL, which this host lacks).
package com.badlogic.gdx.backends.android;

/**
 * Has none of the fields libGDX's configuration class offers, such as useAccelerometer.
 */
public class AndroidApplicationConfiguration {
}
