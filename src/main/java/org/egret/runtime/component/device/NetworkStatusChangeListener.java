/*
 * Callback receiving a text network state and whether any connection exists.
 */
package org.egret.runtime.component.device;

interface NetworkStatusChangeListener {
    void onChanged(String state, boolean networkEnable);
}
