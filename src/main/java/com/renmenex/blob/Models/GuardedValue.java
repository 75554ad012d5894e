/*
 * Keeps a value beside the hash it had when last written. Every read and write takes the object's
 * lock and rechecks that hash before doing anything else. The pause before the process ends is on
 * by default.
 */
package com.renmenex.blob.Models;

import java.io.Serializable;

// Holds a value together with its hash code; a mismatch means the value was altered
// from outside, and the process is killed.
public class GuardedValue<T> implements Comparable<GuardedValue<T>>, Serializable {
    volatile T value;
    volatile int hash;

    /**
     * Defaults to true; only the two-argument constructor can turn the pause off.
     */
    private boolean delayOnTamper = true;

    public GuardedValue(T value) {
        set(value);
    }

    public  GuardedValue(T value, boolean delayOnTamper){
        this(value);
        this.delayOnTamper = delayOnTamper;
    }


    private synchronized void onTampered(T value, int hash){
        String details = value.toString()+"-"+ hash;
        if(delayOnTamper) {
            try {
                // An interrupt cuts the pause short, and the process still ends.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    @Override
    public int compareTo(GuardedValue<T> o) {
        // Reports only equality: unequal values give -1 whichever side is compared, so no sort
        // order follows from it.
        return get().equals(o.get()) ? 0 : -1;
    }


    public T get(){
        synchronized (this){
            if(value.hashCode() == hash)
                return value;
            else {
                onTampered(value, hash);
                return null;
            }
        }
    }


    public void set(T newValue){
        synchronized (this){
            // The first write, made by the constructor, skips the check because no value exists
            // yet; newValue must be non-null, since its hashCode is taken.
            if(value == null){
                value = newValue;
                hash = value.hashCode();
            }
            else if (value.hashCode() == hash){
                value = newValue;
                hash = value.hashCode();
            }
            else {
                // The current value failed its check, so the new value is never stored.
                onTampered(newValue, hash);
            }
        }
    }
}
