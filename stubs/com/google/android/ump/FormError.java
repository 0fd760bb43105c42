// Stand-in for the Google UMP consent service: consent is known at once and no form is needed.
package com.google.android.ump;

public final class FormError {
    public int getErrorCode() { return 0; }
    public String getMessage() { return ""; }
}
