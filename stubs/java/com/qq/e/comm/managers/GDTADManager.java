// STAND-IN for the vendor ad SDK (com.qq.e), not the vendor's code: written from the calls in com.fenvezo.polyunion.
package com.qq.e.comm.managers;

/** The code only tests that this class is present. */
public class GDTADManager {
}
