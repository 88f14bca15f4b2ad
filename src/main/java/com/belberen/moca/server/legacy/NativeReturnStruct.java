package com.belberen.moca.server.legacy;

/**
 * What a call from native (C) code into the server returns
 * ({@link MocaServerAdapter}). Native libraries are not available to this
 * server, so none is made.
 */
public class NativeReturnStruct {
}
