// Stand-in for the Facebook SDK 3 HttpMethod: the method a stand-in Request is sent with.
package com.facebook;

public enum HttpMethod
{
	POST
}
