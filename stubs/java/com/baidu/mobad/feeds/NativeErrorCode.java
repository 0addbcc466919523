// STAND-IN for the vendor ad SDK, written from this project's call sites: not the vendor's code.
package com.baidu.mobad.feeds;

/** The stand-in reports failures through onLoadFail, so it names no error code. */
public enum NativeErrorCode {
}
