package com.quareto.sociax.api;

/**
 * The message API of the social server; the chat screen holds it but calls none of it.
 */
public class ApiMessage {
}
