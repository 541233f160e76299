/* Stand-in for ExoPlayer 2 (r2.1 API), which no registry here serves: only what VideoViewActivity calls. */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
