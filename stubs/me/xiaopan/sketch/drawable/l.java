// Stand-in for Sketch's image attributes (me.xiaopan.sketch.drawable), which no registry here
// serves: what is known of an image before it is decoded.
package me.xiaopan.sketch.drawable;

public class l {
}
