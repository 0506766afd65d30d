/*
 * Exposes a member reference's class name, member name and descriptor as strings.
 */
package com.minezo.iwss.jscan.runtime;

public interface RuntimeClassRef {

    String getClassName();

    String getRefDesc();

    String getRefName();
}
