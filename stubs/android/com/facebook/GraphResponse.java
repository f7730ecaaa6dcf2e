// Stand-in for the Facebook SDK's GraphResponse (answer of the stand-in Graph API; callers read nothing from it).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
