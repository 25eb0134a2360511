// Stand-in for Facebook ShareContent: what a share dialog would post.
package com.facebook.share.model;

public abstract class ShareContent {
}
