/*
 * A contract for items that report an index and a ready flag.
 */
package app.tutorial;

interface Selectable {
    int getIndex();

    boolean isReady();
}
