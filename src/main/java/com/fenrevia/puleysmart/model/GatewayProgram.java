package com.fenrevia.puleysmart.model;

/**
 * Newest gateway firmware (getGatewayProgram); no screen reads its fields yet.
 */
public class GatewayProgram {
}
