// Stand-in for com.facebook.GraphResponse (Facebook Android SDK 4.38): the response a GraphRequest
// callback receives alongside the parsed JSON.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
