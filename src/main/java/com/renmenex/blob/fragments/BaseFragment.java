package com.renmenex.blob.fragments;

import androidx.fragment.app.Fragment;

import com.renmenex.blob.callbacks.Finishable;
import com.renmenex.blob.callbacks.Resettable;

/**
 * Extends Fragment and implements Finishable & Resettable interfaces.
 */
abstract public class BaseFragment extends Fragment implements Finishable, Resettable {
    /**
     * Function to reset the fragment and close it.
     */
    @Override
    public void reset() {
        // Subclasses get reset behaviour by implementing close alone, unless they override reset
        // itself.
        this.close();
    }

    @Override
    public abstract void close();
}
