/*
 * Declares one no-argument, no-result callback that implementing classes must supply.
 */
package metu.mobi.aareminder.pro.interfaces;

public interface OnBackPressed {
    void onBackPressed();
}
