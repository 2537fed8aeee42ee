/*
 * Marker interface with no methods, implemented by HttpResponse and ResponseBase.
 */
package net.jalvovia.response;

public interface HttpResource {
}
