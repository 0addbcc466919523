/*
 * Supplies an OAID string on demand through its single getter.
 */
package com.fenvezo.union;

public interface OaidProvider {
    String getOaid();
}
