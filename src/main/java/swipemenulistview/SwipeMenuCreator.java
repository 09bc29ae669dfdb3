/*
 * Single-method callback: implementations receive a SwipeMenu through create and return nothing.
 */
package swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
