/*
 * Stateless HttpResource base extended by DefaultResponse and IntPair.
 */
package net.jalvovia.response;

public class ResponseBase implements HttpResource {

    public ResponseBase() {
    }
}
