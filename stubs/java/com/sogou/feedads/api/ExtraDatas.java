// STAND-IN for the vendor SDK (not the vendor's code): written from the calls in this project only.
package com.sogou.feedads.api;

/** Extra data the host may pass with a request; the stand-in reads none. */
public class ExtraDatas {
}
