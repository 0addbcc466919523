package com.fenvezo.polyunion;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass so it can be registered separately from FenveZoFileProvider.
 */
public class SGFileProvider extends FileProvider {
}
