/*
 * Base type that ties one authenticator to each session; subclasses supply it, and the final field
 * never changes afterwards.
 */
package com.uber.sdk.rides.client;

import com.uber.sdk.core.auth.Authenticator;

import javax.annotation.Nonnull;

/**
 * An Uber API session.
 */
public abstract class Session<T extends Authenticator> {

    public final T authenticator;

    public Session(@Nonnull T authenticator) {
        this.authenticator = authenticator;
    }
}
