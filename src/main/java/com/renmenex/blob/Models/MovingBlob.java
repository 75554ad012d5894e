/*
 * A big-map player with an id, skin, name, hat and two positions. update eases the drawn position
 * towards the target by a fixed fraction per call, so the glide speed depends on how often it is
 * called. Identity and hashing use only the id.
 */
package com.renmenex.blob.Models;

/**
 * A player on the big map. It glides from where it is drawn towards the last position the
 * server sent; two blobs are the same when their ids are.
 */
public class MovingBlob {
    public final int id;
    public final int skin;
    public String name;
    /**
     * The hat starts as NO_HAT until set.
     */
    public int hatId = HatType.NO_HAT.id;
    public float currentX, currentY;
    public float targetX, targetY;

    public MovingBlob(int id, int skin, short x, short y) {
        this.id = id;
        this.skin = skin;
        // Drawn and target positions start equal, so a new blob does not glide in.
        this.currentX = this.targetX = x;
        this.currentY = this.targetY = y;
    }

    /**
     * Moves a tenth of the way to the target.
     */
    public void update() {
        // From 0 towards 100 this gives 10, then 19, then 27.1. Each step closes a tenth of the
        // gap, so the target is approached but never reached exactly.
        currentX += (targetX - currentX) * 0.1f;
        currentY += (targetY - currentY) * 0.1f;
    }

    @Override
    public boolean equals(Object o) {
        // Other fields are ignored, so a blob with new coordinates still matches its older entry
        // in a collection.
        return o instanceof MovingBlob && ((MovingBlob) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
