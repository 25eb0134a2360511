// Stand-in for Fabric Kit: a part that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
