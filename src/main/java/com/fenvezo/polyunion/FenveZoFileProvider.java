/*
 * Subclass of the support-library FileProvider that adds no behavior.
 */
package com.fenvezo.polyunion;

import android.support.v4.content.FileProvider;

public class FenveZoFileProvider extends FileProvider {
}
