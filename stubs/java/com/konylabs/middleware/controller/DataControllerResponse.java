package com.konylabs.middleware.controller;

/**
 * Stand-in for Kony Fabric: the response of the operation; the post-processors use none of it.
 */
public class DataControllerResponse {
}
