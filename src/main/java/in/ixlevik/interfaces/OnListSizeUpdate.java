/*
 * Reports a list's new size as an int after the list changes.
 */
package in.ixlevik.interfaces;

public interface OnListSizeUpdate {
    void onListUpdate(int size);
}
