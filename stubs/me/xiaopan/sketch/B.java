// Stand-in for the Sketch image loader (me.xiaopan.sketch), which no registry here serves.
// Only the members the app calls: here the listener type that a request's callback extends.
package me.xiaopan.sketch;

/** Listener: the base of a request's callbacks. */
public interface B {
}
