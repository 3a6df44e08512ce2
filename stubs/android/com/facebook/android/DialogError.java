// Stand-in for the old Facebook Android SDK's DialogError (the stand-in never raises one).
package com.facebook.android;

public class DialogError extends Throwable {
}
