// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.ads.nativ;

/** An express ad's size in dp; a width or height of 0 or less (-2 = auto) lets the view size itself. */
public class ADSize {
    final int widthDp;
    final int heightDp;

    public ADSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
