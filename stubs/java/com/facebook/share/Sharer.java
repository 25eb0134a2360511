// Stand-in for Facebook Sharer.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
