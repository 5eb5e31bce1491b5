package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (the real SDK isn't served by any registry here): a component
 * that Fabric.with starts.
 */
public abstract class Kit {
}
