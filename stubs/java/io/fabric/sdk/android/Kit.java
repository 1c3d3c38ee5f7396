// Stand-in for Fabric's kit type (a crash-reporting service that is not rebuilt).
package io.fabric.sdk.android;

public abstract class Kit {
}
