// Stand-in for pikolo's OnColorSelectionListener (com.madrapps.pikolo), not served.
package com.madrapps.pikolo.listeners;

public interface OnColorSelectionListener {
    void onColorSelected(int color);
}
