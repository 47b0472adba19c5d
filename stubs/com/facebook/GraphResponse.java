// Stand-in for the Facebook SDK, a sign-in and ad service these machines lack; see login/LoginManager.
package com.facebook;

/**
 * The response that comes with a Graph request's answer; the app reads nothing from it.
 */
public final class GraphResponse {
    GraphResponse() {
    }
}
