package net.jalvovia.response;

/**
 * Default response class.
 */
public class DefaultResponse extends ResponseBase {


}
