package com.facebook;

/**
 * Stand-in for a Graph API response; the answered object reaches the callback on its own.
 */
public class GraphResponse {
}
