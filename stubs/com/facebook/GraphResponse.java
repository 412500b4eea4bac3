/* Stand-in for the Facebook SDK's GraphResponse (there is no Graph server here). */
package com.facebook;

public class GraphResponse {
}
