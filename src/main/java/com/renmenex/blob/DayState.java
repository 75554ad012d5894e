/*
 * Styling states for one daily reward tile; the constructor discards its id.
 */
package com.renmenex.blob;

enum DayState {
    TODO(0),
    CURRENT(1),
    DONE(2);

    DayState(int id) {}
}
