package com.jalsalio.auth.oauth;

/**
 * Listener of a browser sign-in, told the redirect URL that carries the provider's answer.
 */
public interface AuthConfig extends com.jalsalio.auth.AuthCallback.AuthConfig {
}
