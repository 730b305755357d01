// Stand-in for the Sketch image loader (me.xiaopan.sketch), which no registry here serves.
// Only the members the app calls: here the request type a callback receives.
package me.xiaopan.sketch;

/** Request: one image load. */
public class o {
}
